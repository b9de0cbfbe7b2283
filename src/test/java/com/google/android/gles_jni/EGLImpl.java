/*
 * Implements EGL10 so that getting a display, initializing, terminating and choosing a config all
 * succeed, while every call that would create, bind or swap a surface or context returns false or
 * null. eglGetError reports success, so error checks after these calls pass.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Test-only stand-in for Android's native EGL, which Robolectric lacks (javax.microedition
 * classes are loaded outside its sandbox, so a shadow can't reach it). It answers the check that
 * libGDX's AndroidGraphics makes for OpenGL ES 2.0 with one config; no surface is ever made, so
 * GL never starts.
 */
public class EGLImpl implements EGL10 {
    /**
     * Reports one matching config through num[0] but leaves configs unfilled, so a caller that
     * reads configs[0] gets whatever the array already held.
     */
    public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] num) {
        num[0] = 1;
        return true;
    }

    /**
     * Returns a new empty display on each call, so two calls never give the same object.
     */
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return new EGLDisplay() { };
    }

    /**
     * Succeeds without writing the version array, so a caller that reads it sees its own initial
     * values.
     */
    public boolean eglInitialize(EGLDisplay d, int[] version) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay d) {
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
    /**
     * Null contexts and surfaces here keep any GL context from being made current.
     */
    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
    public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
    public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return false; }
    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int size, int[] num) { return false; }
    public EGLContext eglGetCurrentContext() { return null; }
    public EGLDisplay eglGetCurrentDisplay() { return null; }
    public EGLSurface eglGetCurrentSurface(int which) { return null; }
    /**
     * Always EGL_SUCCESS, even after the calls around it return false or null.
     */
    public int eglGetError() { return EGL_SUCCESS; }
    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return false; }
    public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
    public String eglQueryString(EGLDisplay d, int name) { return null; }
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
    /**
     * Thread release and the wait calls succeed as no-ops.
     */
    public boolean eglReleaseThread() { return true; }
    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
