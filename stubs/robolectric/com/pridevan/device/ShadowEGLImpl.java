// Stand-in for the GPU's EGL driver, which has no native code under Robolectric (see README):
// it hands out display, context and surface handles and succeeds; nothing is drawn. It counts
// the buffers swapped, the one thing a screen would show of a frame.
package com.pridevan.device;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "com.google.android.gles_jni.EGLImpl", isInAndroidSdk = false)
public class ShadowEGLImpl {
    public static final AtomicInteger swaps = new AtomicInteger();
    private static final AtomicLong handles = new AtomicLong();

    @Implementation
    protected static void _nativeClassInit() {
    }

    @Implementation
    protected long _eglGetDisplay(Object nativeDisplay) {
        return 1;
    }

    @Implementation
    protected boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        // Always reports EGL 1.4, whatever the display.
        majorMinor[0] = 1;
        majorMinor[1] = 4;
        return true;
    }

    @Implementation
    protected boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs,
            int configSize, int[] numConfig) throws ClassNotFoundException {
        // Attributes and configSize are ignored: the first slot always gets one config with handle
        // 1, and numConfig reports 1.
        configs[0] = ReflectionHelpers.callConstructor(
                Class.forName("com.google.android.gles_jni.EGLConfigImpl").asSubclass(EGLConfig.class),
                ClassParameter.from(long.class, 1L));
        numConfig[0] = 1;
        return true;
    }

    @Implementation
    protected int eglGetError() {
        return 0x3000; // EGL_SUCCESS
    }

    @Implementation
    protected long _eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attributes) {
        // Contexts and both kinds of surface share one counter, so handles run 1, 2, 3 and never
        // repeat while the class stays loaded.
        return handles.incrementAndGet();
    }

    @Implementation
    protected long _eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) {
        return handles.incrementAndGet();
    }

    @Implementation
    protected long _eglCreateWindowSurfaceTexture(EGLDisplay display, EGLConfig config, Object window, int[] attributes) {
        return handles.incrementAndGet();
    }

    @Implementation
    protected boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return true;
    }

    @Implementation
    protected boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        // Only this call changes swaps; the destroy and terminate calls below succeed without
        // checking their handles.
        swaps.incrementAndGet();
        return true;
    }

    @Implementation
    protected boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Implementation
    protected boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Implementation
    protected boolean eglTerminate(EGLDisplay display) {
        return true;
    }
}
