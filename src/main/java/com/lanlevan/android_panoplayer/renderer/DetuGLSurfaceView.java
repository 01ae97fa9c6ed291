/*
 * Runs one render thread that owns the EGL display, config, context and window surface. The
 * SurfaceHolder callbacks and onPause/onResume only set fields under the thread's monitor and
 * notify it. The loop waits while it has no surface and either lacks a holder or is paused, and it
 * makes the context and surface when a holder arrives. It then calls onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame outside the lock and swaps. surfaceDestroyed blocks until the
 * loop has destroyed the EGL surface, and onDetachedFromWindow asks the loop to end, which frees
 * the context and terminates the display.
 */
package com.lanlevan.android_panoplayer.renderer;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView with its own render thread on EGL14, so the owner can choose how the window
 * surface and the context are made (and make more surfaces on the same display and config). The
 * thread calls a GLSurfaceView.Renderer continuously while the view has a surface and is not
 * paused; the renderer gets null for its GL10 and EGLConfig arguments and uses GLES directly.
 */
public class DetuGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = DetuGLSurfaceView.class.getSimpleName();
    // EGL_RECORDABLE_ANDROID: lets a video encoder surface use the same config
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public interface EGLWindowSurfaceFactory {
        EGLSurface createWindowSurface(EGLDisplay display, EGLConfig eglConfig, Object native_window);

        void destroySurface(EGLDisplay display, EGLSurface surface);
    }

    public interface EGLContextFactory {
        EGLContext createContext(EGLDisplay display, EGLConfig config);

        void destroyContext(EGLDisplay display, EGLContext context);
    }

    /**
     * By default this makes a window surface with no attributes; the render thread reads this
     * field each time it makes or destroys a surface.
     */
    EGLWindowSurfaceFactory windowSurfaceFactory = new EGLWindowSurfaceFactory() {
        @Override
        public EGLSurface createWindowSurface(EGLDisplay display, EGLConfig eglConfig, Object native_window) {
            return EGL14.eglCreateWindowSurface(display, eglConfig, native_window, new int[]{EGL14.EGL_NONE}, 0);
        }

        @Override
        public void destroySurface(EGLDisplay display, EGLSurface surface) {
            EGL14.eglDestroySurface(display, surface);
        }
    };
    /**
     * By default this makes an ES 2 context that shares with none, created once per render thread
     * and destroyed when the thread ends.
     */
    EGLContextFactory contextFactory = new EGLContextFactory() {
        @Override
        public EGLContext createContext(EGLDisplay display, EGLConfig config) {
            return EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        }

        @Override
        public void destroyContext(EGLDisplay display, EGLContext context) {
            EGL14.eglDestroyContext(display, context);
        }
    };
    GLSurfaceView.Renderer renderer;
    private RenderThread renderThread;

    public DetuGLSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public DetuGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Like the factories of GLSurfaceView, these must be set before setRenderer.
     */
    public void setEGLWindowSurfaceFactory(EGLWindowSurfaceFactory factory) {
        windowSurfaceFactory = factory;
    }

    public void setEGLContextFactory(EGLContextFactory factory) {
        contextFactory = factory;
    }

    /**
     * Starts the render thread; it waits for the surface.
     */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        if (renderThread != null) {
            throw new IllegalStateException("setRenderer has already been called");
        }
        this.renderer = renderer;
        // Surface callbacks that came before this call were dropped, so it must run before the
        // surface is created for the thread to get a holder.
        renderThread = new RenderThread();
        renderThread.start();
    }

    public void onPause() {
        if (renderThread != null) {
            renderThread.setPaused(true);
        }
    }

    public void onResume() {
        if (renderThread != null) {
            renderThread.setPaused(false);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (renderThread != null) {
            // Width 0 only records the holder; the size arrives with the surfaceChanged that
            // follows.
            renderThread.setSurface(holder, 0, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderThread != null) {
            // The holder is the same one, so the loop keeps its EGL surface and only calls
            // onSurfaceChanged with the new size.
            renderThread.setSurface(holder, width, height);
        }
    }

    /**
     * Waits until the thread has let go of the surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderThread != null) {
            // A null holder makes the loop destroy the EGL surface, and setSurface blocks until
            // that is done.
            renderThread.setSurface(null, 0, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (renderThread != null) {
            // This does not wait; the thread releases EGL on its own after this returns.
            renderThread.exit();
        }
        super.onDetachedFromWindow();
    }

    private class RenderThread extends Thread {
        private SurfaceHolder holder;
        private int width;
        private int height;
        private boolean sizeChanged;
        private boolean paused;
        private boolean exit;
        // the surface the EGL surface was made for; guarded by this
        private SurfaceHolder usedHolder;

        RenderThread() {
            super("DetuGLThread");
        }

        /**
         * Called on the UI thread. A size is kept only with a holder and a positive width, so the
         * 0 from surfaceCreated leaves the last size and sizeChanged untouched.
         */
        synchronized void setSurface(SurfaceHolder holder, int width, int height) {
            this.holder = holder;
            if (holder != null && width > 0) {
                this.width = width;
                this.height = height;
                sizeChanged = true;
            }
            notifyAll();
            // This blocks only when releasing, until run has cleared usedHolder. isAlive stops it
            // waiting on a thread that has already finished, and an interrupt returns early.
            while (holder == null && usedHolder != null && isAlive()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        /**
         * Pausing keeps the EGL surface and context; the loop only stops drawing until it is
         * resumed.
         */
        synchronized void setPaused(boolean paused) {
            this.paused = paused;
            notifyAll();
        }

        /**
         * Clearing holder as well makes the loop tear down a live surface first, before it sees
         * exit and breaks.
         */
        synchronized void exit() {
            exit = true;
            holder = null;
            notifyAll();
        }

        @Override
        public void run() {
            EGLDisplay display = null;
            EGLConfig config = null;
            EGLContext context = null;
            EGLSurface surface = null;
            try {
                while (true) {
                    boolean created = false;
                    boolean changed;
                    int w;
                    int h;
                    synchronized (this) {
                        // The thread sleeps here only when no EGL surface exists; with a surface,
                        // the checks below handle a pause or a holder change.
                        while (!exit && (holder == null || paused) && surface == null) {
                            wait();
                        }
                        // For example, surfaceDestroyed sets holder to null, which differs from
                        // usedHolder, so this branch runs and its notifyAll releases the waiting
                        // setSurface.
                        if (surface != null && (exit || holder != usedHolder)) {
                            // the surface is going: give it back before the view's callback returns
                            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                            windowSurfaceFactory.destroySurface(display, surface);
                            surface = null;
                            usedHolder = null;
                            notifyAll();
                            // Loops back so that a new holder, if one is already set, gets a fresh
                            // surface on the next pass.
                            continue;
                        }
                        if (exit) {
                            break;
                        }
                        // While paused with a surface, the thread waits here and keeps the
                        // surface; any notify re-runs every check above.
                        if (paused) {
                            wait();
                            continue;
                        }
                        if (surface == null) {
                            // Display, config and context are made once per thread and kept when a
                            // surface is lost, so GL objects survive recreation. created stays
                            // false afterwards, and onSurfaceCreated runs only once.
                            if (display == null) {
                                display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                                int[] version = new int[2];
                                // Writes the major and minor version into version[0] and
                                // version[1].
                                EGL14.eglInitialize(display, version, 0, version, 1);
                                config = chooseConfig(display);
                                context = contextFactory.createContext(display, config);
                                created = true;
                            }
                            surface = windowSurfaceFactory.createWindowSurface(display, config, holder.getSurface());
                            usedHolder = holder;
                            // On failure the holder is left unused, so surfaceDestroyed won't
                            // block. The thread waits for the next notify (a new holder, size or
                            // pause) and then tries again.
                            if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
                                Log.e(TAG, "createWindowSurface failed: " + EGL14.eglGetError());
                                surface = null;
                                usedHolder = null;
                                wait();
                                continue;
                            }
                            EGL14.eglMakeCurrent(display, surface, surface, context);
                            // Every new surface reports its size, so onSurfaceChanged also follows
                            // a recreated surface.
                            sizeChanged = true;
                        }
                        // The size is copied under the lock so the renderer calls below run
                        // unlocked and don't hold up the UI thread's callbacks.
                        changed = sizeChanged;
                        sizeChanged = false;
                        w = width;
                        h = height;
                    }
                    if (created) {
                        // Each pass calls onSurfaceCreated once per thread, onSurfaceChanged after
                        // any new surface or size, then onDrawFrame and a swap, all with the
                        // context current.
                        renderer.onSurfaceCreated(null, null);
                    }
                    if (changed) {
                        renderer.onSurfaceChanged(null, w, h);
                    }
                    renderer.onDrawFrame(null);
                    EGL14.eglSwapBuffers(display, surface);
                }
            } catch (InterruptedException e) {
                // ends the thread
            } finally {
                // Runs on exit, on interrupt, or when EGL or the renderer throws. The context is
                // unbound before it is destroyed, and then the display is terminated.
                if (display != null) {
                    if (context != null) {
                        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                        contextFactory.destroyContext(display, context);
                    }
                    EGL14.eglTerminate(display);
                }
                // Clearing usedHolder releases any setSurface still waiting for a surface this
                // thread can no longer give back.
                synchronized (this) {
                    usedHolder = null;
                    notifyAll();
                }
            }
        }

        private EGLConfig chooseConfig(EGLDisplay display) {
            int[] attribs = {
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL_RECORDABLE_ANDROID, 1,
                    EGL14.EGL_NONE};
            // Asks for a single config, the first EGL ranks among recordable ones with at least 8
            // bits per colour; if none is found, the exception leaves run through the finally
            // block.
            EGLConfig[] configs = new EGLConfig[1];
            int[] num = new int[1];
            EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, num, 0);
            if (num[0] <= 0) {
                throw new IllegalStateException("eglChooseConfig failed: " + EGL14.eglGetError());
            }
            return configs[0];
        }
    }
}
