// Stand-in for the GPU's GL driver (see README): the GL class only needs its native class set-up
// to pass.
package com.pridevan.device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gles_jni.GLImpl", isInAndroidSdk = false)
public class ShadowGLImpl {
    @Implementation
    protected static void _nativeClassInit() {
    }
}
