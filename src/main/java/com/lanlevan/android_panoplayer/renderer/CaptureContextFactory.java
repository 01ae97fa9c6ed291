/*
 * Creates an ES 2 context that shares with no other context and keeps its handle, so the screen
 * context can be read later through getEglContext. The render thread of DetuGLSurfaceView calls
 * createContext once and calls destroyContext when the thread ends.
 */
package com.lanlevan.android_panoplayer.renderer;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * Makes the screen context of a CaptureGlSurfaceView and keeps it, so the media context can share
 * its textures. OpenGL ES 2, like the media context: both are made on ES 2 configs.
 */
public class CaptureContextFactory implements DetuGLSurfaceView.EGLContextFactory {
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;

    @Override
    public EGLContext createContext(EGLDisplay display, EGLConfig config) {
        int[] attribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, attribs, 0);
        return eglContext;
    }

    @Override
    public void destroyContext(EGLDisplay display, EGLContext context) {
        EGL14.eglDestroyContext(display, context);
        // Only the stored context is forgotten; destroying a different one leaves getEglContext on
        // the live screen context.
        if (context == eglContext) {
            eglContext = EGL14.EGL_NO_CONTEXT;
        }
    }

    /**
     * The screen context; EGL_NO_CONTEXT before the surface exists and after it is gone.
     */
    public EGLContext getEglContext() {
        return eglContext;
    }
}
