/*
 * Creates the window surface for the view's screen and keeps the display and config it was given.
 * It can later create a second surface on a media Surface with that same config. Destroying the
 * screen surface also destroys the media surface.
 */
package com.lanlevan.android_panoplayer.renderer;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

public class CaptureWindowSurfaceFactory implements  DetuGLSurfaceView.EGLWindowSurfaceFactory {
    private EGLDisplay display;
    private EGLConfig eglConfig;
    private EGLSurface  screenEglSurface;
    private EGLSurface  mediaEglSurface;

    /**
     * Called for the screen surface; it records display and eglConfig, which the Surface overload
     * depends on.
     */
    @Override
    public EGLSurface createWindowSurface(EGLDisplay display, EGLConfig eglConfig, Object native_window) {
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        this.display=display;
        this.eglConfig=eglConfig;
        screenEglSurface=EGL14.eglCreateWindowSurface(display, eglConfig, native_window, surfaceAttribs, 0);
        return screenEglSurface;
    }


    /**
     * Must run after the screen surface exists, since it reuses the display and config stored
     * then.
     */
    public EGLSurface createWindowSurface(Surface surface) {
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        // The surface is created once: later calls return the first surface even when a different
        // Surface is passed, until destroySurface clears it.
        if(mediaEglSurface==null) {
            mediaEglSurface = EGL14.eglCreateWindowSurface(display, eglConfig, surface, surfaceAttribs, 0);
        }
        return mediaEglSurface;
    }



    @Override
    public void destroySurface(EGLDisplay display, EGLSurface surface) {
        EGL14.eglDestroySurface(display, surface);
        // The media surface is torn down along with the screen surface, and the field is set to
        // null so that the next createWindowSurface(Surface) builds a new one.
        if(mediaEglSurface!=null) {
            EGL14.eglDestroySurface(display,mediaEglSurface);
            mediaEglSurface = null;
        }
    }

    public EGLDisplay getMediaDisplay() {
        return display;
    }

    public  EGLSurface  getScreenEglSurface() {
        return screenEglSurface;
    }


}
