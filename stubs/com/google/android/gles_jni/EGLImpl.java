// Stand-in for the framework's native EGL binding (EGLContext.getEGL()): plain Java, one display
// with one ES 2 config and no real surfaces. Its config attributes are unknown, so callers keep
// their defaults.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class EGLImpl implements EGL10 {
    private static final EGLConfig CONFIG = new EGLConfig() { };
    private final EGLDisplay display = new EGLDisplayImpl(1);
    private long lastHandle = 1;
    /**
     * One current display, context and surface pair is held for the whole object, not per thread
     * as in EGL, and eglMakeCurrent never checks or rejects its arguments.
     */
    private EGLDisplay currentDisplay = EGL_NO_DISPLAY;
    private EGLContext currentContext = EGL_NO_CONTEXT;
    private EGLSurface currentDraw = EGL_NO_SURFACE;
    private EGLSurface currentRead = EGL_NO_SURFACE;

    public synchronized EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }

    /** Reports EGL 1.4. */
    public boolean eglInitialize(EGLDisplay d, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    /** Whatever is asked for, the one config matches. */
    public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        return eglGetConfigs(d, configs, size, count);
    }

    /** With no array, counts the configs (one); otherwise fills the array's first slot if it has room. */
    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] count) {
        int n = configs == null ? 1 : Math.min(size, 1);
        if (configs != null && n > 0) configs[0] = CONFIG;
        if (count != null && count.length > 0) count[0] = n;
        return true;
    }

    /**
     * Fails for every attribute and leaves value untouched, where real EGL writes the config's
     * value into value[0].
     */
    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) { return false; }

    public synchronized EGLContext eglCreateContext(EGLDisplay d, EGLConfig config, EGLContext share, int[] attribs) {
        return new EGLContextImpl(++lastHandle);
    }

    public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig config, Object window, int[] attribs) {
        return new EGLSurfaceImpl(++lastHandle);
    }

    public synchronized EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig config, int[] attribs) {
        return new EGLSurfaceImpl(++lastHandle);
    }

    public synchronized EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig config, Object pixmap, int[] attribs) {
        return new EGLSurfaceImpl(++lastHandle);
    }

    public synchronized boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext context) {
        currentDisplay = d;
        currentDraw = draw;
        currentRead = read;
        currentContext = context;
        return true;
    }

    public synchronized EGLContext eglGetCurrentContext() { return currentContext; }
    public synchronized EGLDisplay eglGetCurrentDisplay() { return currentDisplay; }
    public synchronized EGLSurface eglGetCurrentSurface(int readDraw) { return readDraw == EGL_READ ? currentRead : currentDraw; }

    public String eglQueryString(EGLDisplay d, int name) {
        switch (name) {
            case EGL_VENDOR: return "stub";
            case EGL_VERSION: return "1.4";
            default: return "";
        }
    }

    /**
     * Always EGL_SUCCESS, even after a call here returned false, where real EGL reports the last
     * call's error.
     */
    public int eglGetError() { return EGL_SUCCESS; }
    public boolean eglQueryContext(EGLDisplay d, EGLContext context, int attribute, int[] value) { return false; }
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface surface, int attribute, int[] value) { return false; }
    public boolean eglDestroyContext(EGLDisplay d, EGLContext context) { return true; }
    public boolean eglDestroySurface(EGLDisplay d, EGLSurface surface) { return true; }
    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface surface) { return true; }
    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface surface, Object pixmap) { return true; }
    public boolean eglTerminate(EGLDisplay d) { return true; }
    public boolean eglReleaseThread() { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
