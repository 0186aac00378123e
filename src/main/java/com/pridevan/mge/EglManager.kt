/*
 * Manages one EGL display, config and OpenGL ES 2 context, and lets callers create window surfaces
 * on a SurfaceTexture, make them current and swap their buffers. Subclasses supply the GL thread's
 * handler and posting. makeCurrent and createWindowSurface build the display and context lazily
 * through ensureEglReady. makeCurrent drops the context or display on matching EGL errors, so the
 * next call rebuilds them. Each new context is announced to weakly held listeners, and workers are
 * attached and detached on the GL thread.
 */
package com.pridevan.mge

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.GLUtils
import android.os.Handler
import android.view.Choreographer
import util.log.DebugLog
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGL11
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

/**
 * doFrame from Choreographer.FrameCallback is not defined here, so each concrete subclass must
 * implement it.
 */
abstract class EglManager: Choreographer.FrameCallback {

    private val egl = EGLContext.getEGL() as EGL10
    /**
     * The NO_DISPLAY and NO_CONTEXT sentinels mean "not built yet". isEglReady and ensureEglReady
     * test for them, and the release methods restore them.
     */
    private var display = EGL10.EGL_NO_DISPLAY
    private var context = EGL10.EGL_NO_CONTEXT
    private var config: EGLConfig? = null
    /**
     * Within this class it is changed only inside runOnGlThread blocks. The worker helpers below
     * iterate it without switching threads.
     */
    protected val workers = mutableListOf<Worker>()
    /**
     * WeakReference keeps listeners collectable. The concurrent queue lets createGlContext remove
     * dead entries while iterating it.
     */
    private val contextListeners = ConcurrentLinkedQueue<WeakReference<EglContextListener>>()

    abstract fun getHandler(): Handler?

    abstract fun isOnGlThread(): Boolean

    /**
     * The work runs inline on the GL thread and is deferred otherwise, so attachWorker and
     * detachWorker may return before they take effect.
     */
    fun runOnGlThread(callback: () -> Unit) {
        if (isOnGlThread()) {
            callback()
        }else{
            postToGlThread(callback)
        }
    }

    abstract fun postToGlThread(callback: () -> Unit)

    fun attachWorker(worker: Worker) {
        runOnGlThread {
            // attach runs before the add, so a worker whose attach throws is never listed.
            worker.attach()
            workers.add(worker)
        }
    }

    fun detachWorker(worker: Worker) {
        runOnGlThread {
            worker.detach()
            workers.remove(worker)
        }
    }

    /**
     * attachWorker does not call init, so a worker gets init only when a subclass calls this
     * helper.
     */
    protected fun initWorkers() {
        this.workers.forEach{worker -> worker.init()}
    }

    open fun resumeWorkers() {
        DebugLog.debug("MaphiManager onResume")
        this.workers.forEach{worker -> worker.onResume()}
    }

    open fun pauseWorkers() {
        this.workers.forEach{worker -> worker.onPause()}
    }

    /**
     * Checks only the sentinels; it does not check whether a surface is current.
     */
    fun isEglReady(): Boolean {
        return display != EGL10.EGL_NO_DISPLAY && context != EGL10.EGL_NO_CONTEXT
    }


    /**
     * A new display cannot use a context from an earlier display, so that context is destroyed
     * before a new one is made. The second check covers a context that makeCurrent dropped while
     * the display survived.
     */
    private fun ensureEglReady() {
        if (display == EGL10.EGL_NO_DISPLAY) {
            initDisplay()
            config = chooseConfig(egl, display)
            releaseContext()
            createGlContext()
        }

        if (context == EGL10.EGL_NO_CONTEXT) {
            createGlContext()
        }
    }

    private fun initDisplay() {
        DebugLog.debug("initGlDisplay")
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        val version = intArrayOf(0, 0)
        // eglInitialize writes the major and minor version into the array; the result is not read.
        egl.eglInitialize(display, version)
    }

    private fun createGlContext() {
        DebugLog.debug("initGlContext")
        config = chooseConfig(egl, display)
        val contextAttr = intArrayOf(
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
            EGL10.EGL_NONE
        )
        // No share context is passed, so GL objects from an earlier context are not carried over;
        // listeners are notified right after.
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttr)
        MaphiAPI.resetMaphiRenderer()
        // notify live listeners and drop the ones that were collected
        contextListeners.forEach{weakRef ->
            weakRef.get()?.onContextCreated() ?: contextListeners.remove(weakRef)
        }
    }

    private fun releaseContext() {
        DebugLog.debug("releaseGlContext")
        egl.eglDestroyContext(display, context)
        context = EGL10.EGL_NO_CONTEXT
    }

    private fun releaseDisplay() {
        DebugLog.debug("releaseGlDisplay")
        egl.eglTerminate(display)
        display = EGL10.EGL_NO_DISPLAY
    }

    fun releaseSurface(eglSurface: EGLSurface) {
        DebugLog.debug("releaseGlSurface")
        if (!egl.eglDestroySurface(display, eglSurface)) {
            DebugLog.warn(GLUtils.getEGLErrorString(egl.eglGetError()))
        }
    }

    /**
     * Returns false on failure. After BAD_CONTEXT or CONTEXT_LOST the context is cleared, and
     * after BAD_DISPLAY the display is terminated. In both cases the next call rebuilds them
     * through ensureEglReady. Other errors leave the state as it is.
     */
    fun makeCurrent(eglSurface: EGLSurface): Boolean {
        ensureEglReady()
        val notError: Boolean = egl.eglMakeCurrent(display, eglSurface, eglSurface, context)
        if (!notError) {
            when (egl.eglGetError()) {
                EGL10.EGL_BAD_CONTEXT -> releaseContext()
                EGL11.EGL_CONTEXT_LOST -> releaseContext()
                EGL10.EGL_BAD_DISPLAY -> releaseDisplay()
            }
        }
        return notError
    }

    fun createWindowSurface(surfaceTexture: SurfaceTexture): EGLSurface {
        ensureEglReady()
        DebugLog.debug("initGlSurface")
        // On failure this logs the error and returns EGL_NO_SURFACE, which the caller must check.
        val eglSurface = egl.eglCreateWindowSurface(display, config, surfaceTexture, null)
        if (eglSurface === EGL10.EGL_NO_SURFACE) {
            DebugLog.error("initGlSurface failed with message ${GLUtils.getEGLErrorString(egl.eglGetError())}")
        }
        return eglSurface
    }

    private fun chooseConfig(egl10: EGL10, eglDisplay: EGLDisplay): EGLConfig {
        // Requests an ES 2 renderable config with 8-bit RGBA and no depth or stencil buffer.
        val attribList = intArrayOf(EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL10.EGL_RED_SIZE, 8,
            EGL10.EGL_GREEN_SIZE, 8,
            EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_ALPHA_SIZE, 8,
            EGL10.EGL_DEPTH_SIZE, 0,
            EGL10.EGL_STENCIL_SIZE, 0,
            EGL10.EGL_NONE,)
        val numConfig = intArrayOf(0)
        val configs = arrayOfNulls<EGLConfig>(1)
        if (!egl10.eglChooseConfig(eglDisplay, attribList, configs, 1, numConfig)) {
            val error = egl10.eglGetError()
            throw IllegalArgumentException("eglChooseConfig failed " + GLUtils.getEGLErrorString(error))
        }
        // If the call succeeds but matches nothing, numConfig stays 0 and configs[0] stays null,
        // so !! throws.
        return configs[0]!!
    }

    /**
     * The caller must keep the returned reference for detachContextListener, because the queue
     * removes entries by WeakReference identity.
     */
    fun attachContextListener(listener: EglContextListener): WeakReference<EglContextListener> {
        DebugLog.debug("attach eglContextListener ${contextListeners.size}")
        val listenerRef = WeakReference(listener)
        this.contextListeners.add(listenerRef)
        return listenerRef
    }

    fun detachContextListener(listener: WeakReference<EglContextListener>) {
        DebugLog.debug("detach eglContextListener ${contextListeners.size}")
        this.contextListeners.remove(listener)
    }

    /**
     * Returns false on failure, without reading the error or releasing any state.
     */
    fun swapBuffers(eglSurface: EGLSurface): Boolean = egl.eglSwapBuffers(display, eglSurface)

    interface EglContextListener{
        fun onContextCreated()
    }

    interface Worker{
        fun init()
        fun attach()
        fun detach()
        fun onPause()
        fun onResume()
    }
}
