// Stand-in for the framework's EGLContextImpl, whose GL binding (GLImpl) needs native code: a
// plain-Java context whose GL is a StubGL.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Drops its handle, so contexts compare by identity, unlike the framework's class, whose equality
 * compares handles.
 */
public final class EGLContextImpl extends EGLContext {
    private final StubGL gl = new StubGL();

    /** EGL10's static EGL_NO_CONTEXT is built with handle 0. */
    public EGLContextImpl(long handle) {
    }

    @Override
    public GL getGL() {
        return gl;
    }
}
