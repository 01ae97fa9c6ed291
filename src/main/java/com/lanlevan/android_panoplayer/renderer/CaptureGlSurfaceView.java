/*
 * Sets up a second EGL context and a window surface on a Surface the caller passes in, so that
 * frames can be drawn into a recordable target as well as onto the screen. The constructors
 * install capture factories on the base view; the view's context factory also supplies the share
 * context for the second context. initEglSurface builds the display, config, context and surface
 * and makes them current. After that, makeMediaContextCurrent rebinds them,
 * presentationTimeANDROID stamps the next frame, and swapMediaBuffers submits it. All of these
 * calls use the handles that the most recent initGlesContext stored in the fields.
 */
package com.lanlevan.android_panoplayer.renderer;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

public class CaptureGlSurfaceView extends DetuGLSurfaceView {
    private static final String TAG = CaptureGlSurfaceView.class.getSimpleName();
    // EGL_RECORDABLE_ANDROID: the surface can feed a video encoder
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private CaptureContextFactory contextFactory;
    /**
     * Display, config, context and surface fields are written only by initGlesContext and read by
     * every later media call.
     */
    private EGLConfig mEglConfig;
    private EGLContext mEglContext;
    private EGLDisplay mEglDisplay;
    private EGLSurface mEglSurface;
    private CaptureWindowSurfaceFactory surfaceFactory;
    private EGLSurface mediaEglSurface;

    public CaptureGlSurfaceView(Context context) {
        super(context);
        init();
    }

    public CaptureGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The factories are installed from both constructors, so the base view creates its own context
     * and surface through them; contextFactory must exist before initGlesContext, which reads its
     * context.
     */
    private void init() {
        surfaceFactory= new CaptureWindowSurfaceFactory();
        this.setEGLWindowSurfaceFactory(surfaceFactory);
        contextFactory = new CaptureContextFactory();
        this.setEGLContextFactory(contextFactory);
    }


    /**
     * 将媒体EGL context设置为当前EGL context
     */
    public void makeMediaContextCurrent() {
        // Rebinds the handles from the last initGlesContext; a failure is only logged, and the
        // caller gets no result.
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            Log.e(TAG, "eglMakeCurrent,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
        }
    }

    /**
     * 初始化EGL Context
     */
    public boolean initEglSurface(Surface surface) {
        return initGlesContext( surface);
    }

    /**
     * Returns false if getting the display, initializing, creating the context or surface, or
     * making it current fails. It throws when no config matches. Fields set before a failure keep
     * their values, and the media context and surface of an earlier call are destroyed first.
     */
    protected boolean initGlesContext(Surface surface) {
        if (mEglSurface != null && EGL14.EGL_NO_SURFACE != mEglSurface) {
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            mEglSurface = EGL14.EGL_NO_SURFACE;
        }
        if (mEglContext != null && EGL14.EGL_NO_CONTEXT != mEglContext) {
            EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            mEglContext = EGL14.EGL_NO_CONTEXT;
        }
        // The display is fetched again on every call, even after an earlier successful init.
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (EGL14.EGL_NO_DISPLAY == mEglDisplay) {
            Log.e(TAG, "eglGetDisplay,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return false;
        }
        int[] version = new int[2];
        // The major version is written to version[0] and the minor version to version[1].
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            Log.e(TAG, "eglInitialize,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return false;
        }
        int[] configAttribs = {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_DEPTH_SIZE, 0,// 深度测试
                EGL14.EGL_STENCIL_SIZE, 0,
                EGL14.EGL_NONE};
        // Only the first matching config is asked for, so configs holds at most one entry.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // The return value is ignored; the match count in numConfigs alone decides whether the
        // method goes on or throws.
        EGL14.eglChooseConfig(mEglDisplay, configAttribs, 0, configs, 0, configs.length, numConfigs, 0);
        if (numConfigs[0] <= 0) {
            throw new RuntimeException("eglChooseConfig,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
        }
        mEglConfig = configs[0];
        int[] surfaceAttribs = {EGL14.EGL_NONE};

        int[] contextAttribs = new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE,
        };
        // Passing the screen context as the share context lets this context use GL objects, such
        // as textures, created by the screen renderer.
        mEglContext = EGL14.eglCreateContext(
                mEglDisplay,
                mEglConfig,
                contextFactory.getEglContext(),
                contextAttribs,
                0);
        if (EGL14.EGL_NO_CONTEXT == mEglContext) {
            Log.e(TAG, "eglCreateContext,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return false;
        }
        int[] values = new int[1];
        // The client version is read only so it can be logged.
        EGL14.eglQueryContext(mEglDisplay, mEglContext, EGL14.EGL_CONTEXT_CLIENT_VERSION, values, 0);
        Log.d(TAG, "mediaWapper,EGLContext created, client version " + values[0]);
        // The surface takes the same config as the context; surfaceAttribs is empty apart from its
        // terminator.
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, mEglConfig, surface, surfaceAttribs, 0);
        if (null == mEglSurface || EGL14.EGL_NO_SURFACE == mEglSurface) {
            Log.e(TAG, "eglCreateWindowSurface,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return false;
        }
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            Log.e(TAG, "eglMakeCurrent,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return false;
        }
        return true;
    }


    /**
     * Sets the timestamp, in nanoseconds, that is attached to the next swap of mEglSurface, so
     * call it before swapMediaBuffers for each frame.
     */
    public void presentationTimeANDROID(long timestampNsec) {
        EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, timestampNsec);
    }

    /**
     * 交换视屏缓冲区
     */
    public void swapMediaBuffers() {
        // The result of the swap is ignored, so a failed swap gives no sign here.
        EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
    }



    /**
     * Returns the factory's context, the same one used as the share context when the media context
     * is created.
     */
    public EGLContext getScreenContext() {
        return contextFactory.getEglContext();
    }


}
