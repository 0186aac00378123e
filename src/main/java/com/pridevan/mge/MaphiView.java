/*
 * Links a TextureView to the manager's GL thread. When Android supplies a SurfaceTexture, the view
 * registers itself as a worker; attach then makes an EGL surface, and init creates the native
 * window, replays queued actions and asks for a frame. From then on, postAction calls and touches
 * reach the window on the GL thread only, and drawFrame is asked each frame whether it drew.
 * detach tears everything down in a fixed order.
 */
package com.pridevan.mge;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLSurface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Shows one native MaphiWindow on an EGL window surface made from this view's SurfaceTexture. The
 * window and the surface live on the MaphiManager's GL thread; every call into them runs there.
 */
public abstract class MaphiView extends TextureView
        implements TextureView.SurfaceTextureListener, EglManager.Worker, EglManager.EglContextListener {
    /**
     * manager() reads this, and getInstance is null until initialize, so ViewCompanion.initialize
     * must run before any view gets a surface or posts an action.
     */
    public static final ViewCompanion Companion = new ViewCompanion();
    private static File baseDirectory;
    private static boolean prepared;

    /**
     * Volatile because setMaphiInteractive may run on any thread while onTouchEvent reads it on
     * the main thread.
     */
    private volatile boolean maphiInteractive = true;
    /**
     * Set on the main thread when Android supplies the texture; attach and init read them on the
     * GL thread.
     */
    private SurfaceTexture surfaceTexture;
    private int surfaceWidth;
    private int surfaceHeight;

    // Touched on the GL thread only.
    private final List<Function1<? super MaphiAPI.MaphiWindow, Unit>> pendingActions = new ArrayList<>();
    private EGLSurface eglSurface;
    private MaphiAPI.MaphiWindow window;
    private WeakReference<EglManager.EglContextListener> contextListener;
    /**
     * paused makes drawFrame skip drawing; redraw forces one draw after a new context even when
     * update reports nothing changed.
     */
    private boolean paused;
    private boolean redraw;

    public MaphiView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setSurfaceTextureListener(this);
    }

    /** The app's files folder, set by Companion.initialize. */
    public static File baseDirectory() {
        return baseDirectory;
    }

    /** Loads the native library once. */
    public static synchronized void prepare() {
        if (!prepared) {
            System.loadLibrary("MaphiAlgebraViewer");
            prepared = true;
        }
    }

    private static MaphiManager manager() {
        return Companion.getInstance();
    }

    public boolean isMaphiInteractive() {
        return maphiInteractive;
    }

    public void setMaphiInteractive(boolean interactive) {
        maphiInteractive = interactive;
    }

    public abstract MaphiAPI.AndroidState getOrCreateMaphiState();

    public abstract MaphiAPI.AnyArguments getMaphiArguments();

    /** Called on the GL thread once the window is gone. */
    public void release() {
    }

    /** Runs the action on the GL thread with this view's window, once the window exists. */
    public void postAction(Function1<? super MaphiAPI.MaphiWindow, Unit> action) {
        // Runs on the GL thread, so the null check and the queue need no lock. Before the window
        // exists the action waits for init; afterwards it runs at once and a frame is requested so
        // its effect gets drawn.
        manager().postToGlThread(() -> {
            if (window == null) {
                pendingActions.add(action);
            } else {
                action.invoke(window);
                manager().requestFrame();
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        surfaceWidth = width;
        surfaceHeight = height;
        manager().attachWorker(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // A change that comes before the window exists is replayed by init after the first size:
        // 400x300 then 800x600 leaves the window at 800x600.
        postAction(window -> {
            window.surfaceChanged(scale(), width, height);
            return Unit.INSTANCE;
        });
    }

    /** The texture is released in detach, once the GL thread is done with it. */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the texture itself.
        manager().detachWorker(this);
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void attach() {
        eglSurface = manager().createWindowSurface(surfaceTexture);
        contextListener = manager().attachContextListener(this);
        init();
    }

    /** Starts the window, unless it runs already or the surface can't be made current yet. */
    @Override
    public void init() {
        // The window check makes a repeated init a no-op; a surface that can't be made current
        // leaves actions queued for a later init.
        if (window != null || eglSurface == null || !manager().makeCurrent(eglSurface)) {
            return;
        }
        window = new MaphiAPI.MaphiWindow();
        window.init(getOrCreateMaphiState(), getMaphiArguments());
        // The size goes in before the queued actions run, so they see a window that already knows
        // its size and density.
        window.surfaceChanged(scale(), surfaceWidth, surfaceHeight);
        for (Function1<? super MaphiAPI.MaphiWindow, Unit> action : pendingActions) {
            action.invoke(window);
        }
        pendingActions.clear();
        manager().requestFrame();
    }

    @Override
    public void detach() {
        // Order: the context listener is dropped, the window is torn down and the release hook
        // runs, then the EGL surface is released, and the texture goes last, since the EGL surface
        // was made from it.
        manager().detachContextListener(contextListener);
        if (window != null) {
            window.destruct();
            window.deallocate();
            window = null;
        }
        release();
        if (eglSurface != null) {
            manager().releaseSurface(eglSurface);
            eglSurface = null;
        }
        // Actions still queued are dropped, so a later attach doesn't replay them.
        pendingActions.clear();
        surfaceTexture.release();
    }

    @Override
    public void onPause() {
        paused = true;
    }

    @Override
    public void onResume() {
        paused = false;
        // Frames stopped while paused, because drawFrame returned false, so a new one must be
        // asked for.
        manager().requestFrame();
    }

    /** A new context has none of the old one's drawing, so the next frame draws again. */
    @Override
    public void onContextCreated() {
        redraw = true;
    }

    /**
     * Draws the window when it changed; says whether another frame is wanted, which a surface
     * that could not be made current (EglManager rebuilds what was lost) also asks for.
     */
    boolean drawFrame() {
        // Example: just after onContextCreated, update reports no change but redraw is set, so the
        // window draws, swaps and returns true. On the next frame both are false, so it returns
        // false and, if no other view wants one, frames stop.
        if (paused || window == null) {
            return false;
        }
        if (!manager().makeCurrent(eglSurface)) {
            return true;
        }
        if (!window.update() && !redraw) {
            return false;
        }
        redraw = false;
        window.draw();
        manager().swapBuffers(eglSurface);
        return true;
    }

    private float scale() {
        return getResources().getDisplayMetrics().density;
    }

    /** Each pointer's id and position go to the window, only while the view is interactive. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!maphiInteractive) {
            return false;
        }
        // Values are copied now because Android may recycle the MotionEvent after this returns,
        // while the lambda runs later on the GL thread.
        int action = event.getActionMasked();
        int count = event.getPointerCount();
        int actionIndex = event.getActionIndex();
        int[] ids = new int[count];
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }
        postAction(window -> {
            // Down and up report only the pointer at actionIndex; move and cancel report every
            // pointer.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    window.pointerDown(ids[actionIndex], xs[actionIndex], ys[actionIndex]);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    window.pointerUp(ids[actionIndex], xs[actionIndex], ys[actionIndex]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < count; i++) {
                        window.pointerMove(ids[i], xs[i], ys[i]);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    for (int i = 0; i < count; i++) {
                        window.pointerCancel(ids[i], xs[i], ys[i]);
                    }
                    break;
                default:
                    break;
            }
            return Unit.INSTANCE;
        });
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /** Makes the MaphiManager singleton once and hands it out. */
    public static final class ViewCompanion {
        private MaphiManager instance;

        private ViewCompanion() {
        }

        /**
         * forceSameThread makes the engine keep all of its work on the GL thread, where the first
         * task that the manager runs tells it so.
         */
        public synchronized void initialize(Context context, boolean forceSameThread) {
            if (instance != null) {
                return;
            }
            // The files folder and the native library are ready before the manager exists, so no
            // manager task runs without them.
            baseDirectory = context.getFilesDir();
            prepare();
            instance = new MaphiManager();
            if (forceSameThread) {
                instance.postToGlThread(() -> {
                    MaphiAPI.debugForceAlwaysSameThread();
                    return Unit.INSTANCE;
                });
            }
        }

        public synchronized MaphiManager getInstance() {
            return instance;
        }
    }
}
