// Stand-in for the device's GL driver: a GL10 and libGDX GL20 that draws nothing and answers the
// queries libGDX makes (version, limits, shader and link status, fresh object ids).
package com.google.android.gles_jni;

import com.badlogic.gdx.graphics.GL20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One object serves as both the renderer's GL10 and Gdx.gl20. Every glGen and glCreate call hands
 * out the next id; all drawing and state calls do nothing.
 */
public final class StubGL implements GL10, GL20 {
    /**
     * One counter serves textures, buffers, framebuffers, renderbuffers, programs, shaders and
     * locations, so no two of them ever share a number. In GL each object type has its own names,
     * so a texture and a buffer may both be 1.
     */
    private int lastId;

    private int nextId() {
        return ++lastId;
    }

    /** Fills n ids from the buffer's position on, leaving the position as it was. */
    private void fill(int n, IntBuffer ids) {
        for (int i = 0; i < n; i++) ids.put(ids.position() + i, nextId());
    }

    /** Writes v at the buffer's position, as the native calls do. */
    private static void answer(IntBuffer params, int v) {
        params.put(params.position(), v);
    }

    /**
     * Fixed limits, where a driver reports its own. Any other name writes a single 0, even one
     * such as GL_VIEWPORT for which GL writes four values.
     */
    private static int integer(int pname) {
        switch (pname) {
            case GL20.GL_MAX_TEXTURE_SIZE: return 4096;
            case GL20.GL_MAX_TEXTURE_IMAGE_UNITS: return 8;
            case GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS: return 16;
            case GL20.GL_MAX_VERTEX_ATTRIBS: return 16;
            case GL20.GL_MAX_VERTEX_UNIFORM_VECTORS: return 256;
            case GL20.GL_MAX_FRAGMENT_UNIFORM_VECTORS: return 256;
            case GL20.GL_MAX_RENDERBUFFER_SIZE: return 4096;
            default: return 0;
        }
    }

    public String glGetString(int name) {
        switch (name) {
            case GL20.GL_VERSION: return "OpenGL ES 2.0";
            case GL20.GL_VENDOR: return "stub";
            case GL20.GL_RENDERER: return "StubGL";
            case GL20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
            default: return "";
        }
    }

    /**
     * Always GL_NO_ERROR, even after a call GL would reject, such as an unknown enum or a negative
     * count.
     */
    public int glGetError() { return GL20.GL_NO_ERROR; }
    public void glGetIntegerv(int pname, IntBuffer params) { answer(params, integer(pname)); }
    public void glGetIntegerv(int pname, int[] params, int offset) { params[offset] = integer(pname); }
    /**
     * Reports every shader as compiled, whatever its source, where GL reports compile errors.
     * Other names such as GL_SHADER_TYPE answer 0, where GL gives the shader's real value.
     */
    public void glGetShaderiv(int shader, int pname, IntBuffer params) { answer(params, pname == GL20.GL_COMPILE_STATUS ? 1 : 0); }
    // Linked and valid, with no active attributes or uniforms to list.
    public void glGetProgramiv(int program, int pname, IntBuffer params) {
        answer(params, pname == GL20.GL_LINK_STATUS || pname == GL20.GL_VALIDATE_STATUS ? 1 : 0);
    }
    public String glGetShaderInfoLog(int shader) { return ""; }
    public String glGetProgramInfoLog(int program) { return ""; }
    public String glGetActiveAttrib(int program, int index, IntBuffer size, IntBuffer type) { return active(size, type); }
    public String glGetActiveUniform(int program, int index, IntBuffer size, IntBuffer type) { return active(size, type); }

    private static String active(IntBuffer size, IntBuffer type) {
        answer(size, 0);
        answer(type, 0);
        return "";
    }

    // Locations are ids too, so no lookup ever answers -1 (not found).
    public int glGetAttribLocation(int program, String name) { return nextId(); }
    /**
     * Each call takes a fresh number, so asking twice for the same name gives two locations, where
     * GL gives the same one. The numbers also grow past the 16 that GL_MAX_VERTEX_ATTRIBS reports
     * here, which a real attribute location never does.
     */
    public int glGetUniformLocation(int program, String name) { return nextId(); }
    /**
     * Complete even with nothing attached, where GL reports a missing attachment.
     */
    public int glCheckFramebufferStatus(int target) { return GL20.GL_FRAMEBUFFER_COMPLETE; }
    public int glCreateProgram() { return nextId(); }
    public int glCreateShader(int type) { return nextId(); }
    public int glGenTexture() { return nextId(); }
    public int glGenBuffer() { return nextId(); }
    public int glGenFramebuffer() { return nextId(); }
    public int glGenRenderbuffer() { return nextId(); }
    public void glGenTextures(int n, IntBuffer textures) { fill(n, textures); }
    public void glGenTextures(int n, int[] textures, int offset) { for (int i = 0; i < n; i++) textures[offset + i] = nextId(); }
    public void glGenBuffers(int n, IntBuffer buffers) { fill(n, buffers); }
    public void glGenFramebuffers(int n, IntBuffer framebuffers) { fill(n, framebuffers); }
    public void glGenRenderbuffers(int n, IntBuffer renderbuffers) { fill(n, renderbuffers); }

    // Everything else draws nothing, sets nothing and answers false.
    public boolean glIsBuffer(int a) { return false; }
    /**
     * Stays false after glEnable, where GL answers true. The glIs calls around it also answer
     * false for ids this object handed out. GL answers true for a created program or shader, and
     * for a texture, buffer or framebuffer once it has been bound.
     */
    public boolean glIsEnabled(int a) { return false; }
    public boolean glIsFramebuffer(int a) { return false; }
    public boolean glIsProgram(int a) { return false; }
    public boolean glIsRenderbuffer(int a) { return false; }
    public boolean glIsShader(int a) { return false; }
    public boolean glIsTexture(int a) { return false; }
    public void glActiveTexture(int a) { }
    public void glAlphaFunc(int a, float b) { }
    public void glAlphaFuncx(int a, int b) { }
    public void glBindTexture(int a, int b) { }
    public void glBlendFunc(int a, int b) { }
    public void glClear(int a) { }
    public void glClearColor(float a, float b, float c, float d) { }
    public void glClearColorx(int a, int b, int c, int d) { }
    public void glClearDepthf(float a) { }
    public void glClearDepthx(int a) { }
    public void glClearStencil(int a) { }
    public void glClientActiveTexture(int a) { }
    public void glColor4f(float a, float b, float c, float d) { }
    public void glColor4x(int a, int b, int c, int d) { }
    public void glColorMask(boolean a, boolean b, boolean c, boolean d) { }
    public void glColorPointer(int a, int b, int c, Buffer d) { }
    public void glCompressedTexImage2D(int a, int b, int c, int d, int e, int f, int g, Buffer h) { }
    public void glCompressedTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) { }
    public void glCopyTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h) { }
    public void glCopyTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h) { }
    public void glCullFace(int a) { }
    public void glDeleteTextures(int a, int[] b, int c) { }
    public void glDeleteTextures(int a, IntBuffer b) { }
    public void glDepthFunc(int a) { }
    public void glDepthMask(boolean a) { }
    public void glDepthRangef(float a, float b) { }
    public void glDepthRangex(int a, int b) { }
    public void glDisable(int a) { }
    public void glDisableClientState(int a) { }
    public void glDrawArrays(int a, int b, int c) { }
    public void glDrawElements(int a, int b, int c, Buffer d) { }
    public void glEnable(int a) { }
    public void glEnableClientState(int a) { }
    public void glFinish() { }
    public void glFlush() { }
    public void glFogf(int a, float b) { }
    public void glFogfv(int a, float[] b, int c) { }
    public void glFogfv(int a, FloatBuffer b) { }
    public void glFogx(int a, int b) { }
    public void glFogxv(int a, int[] b, int c) { }
    public void glFogxv(int a, IntBuffer b) { }
    public void glFrontFace(int a) { }
    public void glFrustumf(float a, float b, float c, float d, float e, float f) { }
    public void glFrustumx(int a, int b, int c, int d, int e, int f) { }
    public void glHint(int a, int b) { }
    public void glLightModelf(int a, float b) { }
    public void glLightModelfv(int a, float[] b, int c) { }
    public void glLightModelfv(int a, FloatBuffer b) { }
    public void glLightModelx(int a, int b) { }
    public void glLightModelxv(int a, int[] b, int c) { }
    public void glLightModelxv(int a, IntBuffer b) { }
    public void glLightf(int a, int b, float c) { }
    public void glLightfv(int a, int b, float[] c, int d) { }
    public void glLightfv(int a, int b, FloatBuffer c) { }
    public void glLightx(int a, int b, int c) { }
    public void glLightxv(int a, int b, int[] c, int d) { }
    public void glLightxv(int a, int b, IntBuffer c) { }
    public void glLineWidth(float a) { }
    public void glLineWidthx(int a) { }
    public void glLoadIdentity() { }
    public void glLoadMatrixf(float[] a, int b) { }
    public void glLoadMatrixf(FloatBuffer a) { }
    public void glLoadMatrixx(int[] a, int b) { }
    public void glLoadMatrixx(IntBuffer a) { }
    public void glLogicOp(int a) { }
    public void glMaterialf(int a, int b, float c) { }
    public void glMaterialfv(int a, int b, float[] c, int d) { }
    public void glMaterialfv(int a, int b, FloatBuffer c) { }
    public void glMaterialx(int a, int b, int c) { }
    public void glMaterialxv(int a, int b, int[] c, int d) { }
    public void glMaterialxv(int a, int b, IntBuffer c) { }
    public void glMatrixMode(int a) { }
    public void glMultMatrixf(float[] a, int b) { }
    public void glMultMatrixf(FloatBuffer a) { }
    public void glMultMatrixx(int[] a, int b) { }
    public void glMultMatrixx(IntBuffer a) { }
    public void glMultiTexCoord4f(int a, float b, float c, float d, float e) { }
    public void glMultiTexCoord4x(int a, int b, int c, int d, int e) { }
    public void glNormal3f(float a, float b, float c) { }
    public void glNormal3x(int a, int b, int c) { }
    public void glNormalPointer(int a, int b, Buffer c) { }
    public void glOrthof(float a, float b, float c, float d, float e, float f) { }
    public void glOrthox(int a, int b, int c, int d, int e, int f) { }
    public void glPixelStorei(int a, int b) { }
    public void glPointSize(float a) { }
    public void glPointSizex(int a) { }
    public void glPolygonOffset(float a, float b) { }
    public void glPolygonOffsetx(int a, int b) { }
    public void glPopMatrix() { }
    public void glPushMatrix() { }
    /**
     * Leaves the buffer as it was, where GL writes the pixels read back.
     */
    public void glReadPixels(int a, int b, int c, int d, int e, int f, Buffer g) { }
    public void glRotatef(float a, float b, float c, float d) { }
    public void glRotatex(int a, int b, int c, int d) { }
    public void glSampleCoverage(float a, boolean b) { }
    public void glSampleCoveragex(int a, boolean b) { }
    public void glScalef(float a, float b, float c) { }
    public void glScalex(int a, int b, int c) { }
    public void glScissor(int a, int b, int c, int d) { }
    public void glShadeModel(int a) { }
    public void glStencilFunc(int a, int b, int c) { }
    public void glStencilMask(int a) { }
    public void glStencilOp(int a, int b, int c) { }
    public void glTexCoordPointer(int a, int b, int c, Buffer d) { }
    public void glTexEnvf(int a, int b, float c) { }
    public void glTexEnvfv(int a, int b, float[] c, int d) { }
    public void glTexEnvfv(int a, int b, FloatBuffer c) { }
    public void glTexEnvx(int a, int b, int c) { }
    public void glTexEnvxv(int a, int b, int[] c, int d) { }
    public void glTexEnvxv(int a, int b, IntBuffer c) { }
    public void glTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) { }
    public void glTexParameterf(int a, int b, float c) { }
    public void glTexParameterx(int a, int b, int c) { }
    public void glTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) { }
    public void glTranslatef(float a, float b, float c) { }
    public void glTranslatex(int a, int b, int c) { }
    public void glVertexPointer(int a, int b, int c, Buffer d) { }
    public void glViewport(int a, int b, int c, int d) { }
    /**
     * Deleting frees nothing and ids are never handed out again, where GL may reuse a deleted
     * name.
     */
    public void glDeleteTexture(int a) { }
    public void glAttachShader(int a, int b) { }
    public void glBindAttribLocation(int a, int b, String c) { }
    public void glBindBuffer(int a, int b) { }
    public void glBindFramebuffer(int a, int b) { }
    public void glBindRenderbuffer(int a, int b) { }
    public void glBlendColor(float a, float b, float c, float d) { }
    public void glBlendEquation(int a) { }
    public void glBlendEquationSeparate(int a, int b) { }
    public void glBlendFuncSeparate(int a, int b, int c, int d) { }
    public void glBufferData(int a, int b, Buffer c, int d) { }
    public void glBufferSubData(int a, int b, int c, Buffer d) { }
    public void glCompileShader(int a) { }
    public void glDeleteBuffer(int a) { }
    public void glDeleteBuffers(int a, IntBuffer b) { }
    public void glDeleteFramebuffer(int a) { }
    public void glDeleteFramebuffers(int a, IntBuffer b) { }
    public void glDeleteProgram(int a) { }
    public void glDeleteRenderbuffer(int a) { }
    public void glDeleteRenderbuffers(int a, IntBuffer b) { }
    public void glDeleteShader(int a) { }
    public void glDetachShader(int a, int b) { }
    public void glDisableVertexAttribArray(int a) { }
    public void glDrawElements(int a, int b, int c, int d) { }
    public void glEnableVertexAttribArray(int a) { }
    public void glFramebufferRenderbuffer(int a, int b, int c, int d) { }
    public void glFramebufferTexture2D(int a, int b, int c, int d, int e) { }
    public void glGenerateMipmap(int a) { }
    public void glGetAttachedShaders(int a, int b, Buffer c, IntBuffer d) { }
    /**
     * This call and the glGet calls below through glGetVertexAttribPointerv write nothing, so
     * their buffers keep whatever they held, where GL fills them.
     */
    public void glGetBooleanv(int a, Buffer b) { }
    public void glGetBufferParameteriv(int a, int b, IntBuffer c) { }
    public void glGetFloatv(int a, FloatBuffer b) { }
    public void glGetFramebufferAttachmentParameteriv(int a, int b, int c, IntBuffer d) { }
    public void glGetRenderbufferParameteriv(int a, int b, IntBuffer c) { }
    public void glGetShaderPrecisionFormat(int a, int b, IntBuffer c, IntBuffer d) { }
    public void glGetTexParameterfv(int a, int b, FloatBuffer c) { }
    public void glGetTexParameteriv(int a, int b, IntBuffer c) { }
    public void glGetUniformfv(int a, int b, FloatBuffer c) { }
    public void glGetUniformiv(int a, int b, IntBuffer c) { }
    public void glGetVertexAttribfv(int a, int b, FloatBuffer c) { }
    public void glGetVertexAttribiv(int a, int b, IntBuffer c) { }
    public void glGetVertexAttribPointerv(int a, int b, Buffer c) { }
    public void glLinkProgram(int a) { }
    public void glReleaseShaderCompiler() { }
    public void glRenderbufferStorage(int a, int b, int c, int d) { }
    public void glShaderBinary(int a, IntBuffer b, int c, Buffer d, int e) { }
    public void glShaderSource(int a, String b) { }
    public void glStencilFuncSeparate(int a, int b, int c, int d) { }
    public void glStencilMaskSeparate(int a, int b) { }
    public void glStencilOpSeparate(int a, int b, int c, int d) { }
    public void glTexParameterfv(int a, int b, FloatBuffer c) { }
    public void glTexParameteri(int a, int b, int c) { }
    public void glTexParameteriv(int a, int b, IntBuffer c) { }
    public void glUniform1f(int a, float b) { }
    public void glUniform1fv(int a, int b, FloatBuffer c) { }
    public void glUniform1fv(int a, int b, float[] c, int d) { }
    public void glUniform1i(int a, int b) { }
    public void glUniform1iv(int a, int b, IntBuffer c) { }
    public void glUniform1iv(int a, int b, int[] c, int d) { }
    public void glUniform2f(int a, float b, float c) { }
    public void glUniform2fv(int a, int b, FloatBuffer c) { }
    public void glUniform2fv(int a, int b, float[] c, int d) { }
    public void glUniform2i(int a, int b, int c) { }
    public void glUniform2iv(int a, int b, IntBuffer c) { }
    public void glUniform2iv(int a, int b, int[] c, int d) { }
    public void glUniform3f(int a, float b, float c, float d) { }
    public void glUniform3fv(int a, int b, FloatBuffer c) { }
    public void glUniform3fv(int a, int b, float[] c, int d) { }
    public void glUniform3i(int a, int b, int c, int d) { }
    public void glUniform3iv(int a, int b, IntBuffer c) { }
    public void glUniform3iv(int a, int b, int[] c, int d) { }
    public void glUniform4f(int a, float b, float c, float d, float e) { }
    public void glUniform4fv(int a, int b, FloatBuffer c) { }
    public void glUniform4fv(int a, int b, float[] c, int d) { }
    public void glUniform4i(int a, int b, int c, int d, int e) { }
    public void glUniform4iv(int a, int b, IntBuffer c) { }
    public void glUniform4iv(int a, int b, int[] c, int d) { }
    public void glUniformMatrix2fv(int a, int b, boolean c, FloatBuffer d) { }
    public void glUniformMatrix2fv(int a, int b, boolean c, float[] d, int e) { }
    public void glUniformMatrix3fv(int a, int b, boolean c, FloatBuffer d) { }
    public void glUniformMatrix3fv(int a, int b, boolean c, float[] d, int e) { }
    public void glUniformMatrix4fv(int a, int b, boolean c, FloatBuffer d) { }
    public void glUniformMatrix4fv(int a, int b, boolean c, float[] d, int e) { }
    public void glUseProgram(int a) { }
    public void glValidateProgram(int a) { }
    public void glVertexAttrib1f(int a, float b) { }
    public void glVertexAttrib1fv(int a, FloatBuffer b) { }
    public void glVertexAttrib2f(int a, float b, float c) { }
    public void glVertexAttrib2fv(int a, FloatBuffer b) { }
    public void glVertexAttrib3f(int a, float b, float c, float d) { }
    public void glVertexAttrib3fv(int a, FloatBuffer b) { }
    public void glVertexAttrib4f(int a, float b, float c, float d, float e) { }
    public void glVertexAttrib4fv(int a, FloatBuffer b) { }
    public void glVertexAttribPointer(int a, int b, int c, boolean d, int e, Buffer f) { }
    public void glVertexAttribPointer(int a, int b, int c, boolean d, int e, int f) { }
}
