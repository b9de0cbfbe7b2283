package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Test-only stand-in for Android's EGL context (EGL10.EGL_NO_CONTEXT is one): the real one
 * makes a native GL binding, which Robolectric lacks. Here it has no GL.
 */
public class EGLContextImpl extends EGLContext {
    public EGLContextImpl(long context) {
    }

    public GL getGL() {
        return null;
    }
}
