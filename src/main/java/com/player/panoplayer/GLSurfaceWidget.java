/*
 * GLSurfaceView for the panorama player that asks for an OpenGL ES 3 context and keeps it across
 * pause. setRenderer requires a PanoPlayer, gives it the view's context and attaches a new
 * GLGesture as the touch listener. The remaining methods pass settings through to that GLGesture.
 * Before setRenderer runs, the setters do nothing and the getters return false.
 */
package com.player.panoplayer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * OpenGL Surface View
 *
 */

public class GLSurfaceWidget extends GLSurfaceView {

    private PanoPlayer mPanoPlayer;
    GLGesture glGesture;

    public GLSurfaceWidget(Context context) {
        super(context);
        init();
    }

    public GLSurfaceWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init() {
        // Must come before setRenderer, because GLSurfaceView rejects it once the render thread
        // exists; both constructors call this first.
        setEGLContextClientVersion(3);

        //如果设置为true，那么在两次onPause和onResume之间，surface所占有的内存不会被释放。
        // 但由于内存一般都比较吃紧，所以通常还是设为false，这样会提高内存利用率。
        setPreserveEGLContextOnPause(true);

    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        // The renderer must be a PanoPlayer, or the cast throws after the render thread has
        // already started.
        mPanoPlayer = (PanoPlayer) renderer;
        mPanoPlayer.setContext(getContext());
        // GLGesture registers itself with the player in its constructor, so the player's data
        // requests come back to this gesture object.
        glGesture = new GLGesture(getContext(), mPanoPlayer);
        setOnTouchListener(glGesture);
    }


    //////////////////////////////////////////////////////
    // GLSurfaceView do not proxy that functions
    /////////////////////////////////////////////////////
    public void setZoomEnable(boolean isZoomEnable) {
        if (null != glGesture) {
            glGesture.setZoomEnable(isZoomEnable);
        }
    }

    public boolean getZoomEnable() {
        if (null != glGesture) {
            return glGesture.getZoomEnable();
        }
        return false;
    }

    public void setOnClickPanoViewListener(GLGesture.ClickPanoViewListener listener) {
        if (null != glGesture) {
            glGesture.setOnClickPanoViewListener(listener);
        }
    }

    public void setOnLongClickPanoViewListener(GLGesture.LongClickPanoViewListener listener) {
        if (null != glGesture) {
            glGesture.setOnLongClickPanoViewListener(listener);
        }
    }

    /**
     * 手势使能
     * @param isEnable
     */
    public void setGestureEnable(boolean isEnable) {
        if (null != glGesture) {
            glGesture.setGestureEnable(isEnable);
        }
    }

    /**
     * 手势是否可用
     * @return
     */
    public boolean getGestureEnable(){
        if (null != glGesture) {
            return glGesture.getGestureEnable();
        }
        return false;
    }

    /**
     * 设置陀螺仪模式，开启 true， 关闭 false
     */
    public void setGyroEnable(boolean isEnable) {
        if (null != glGesture) {
            glGesture.setGyroEnable(isEnable);
        }
    }

    /**
     * 陀螺仪可用
     * @return
     */
    public boolean getGyroEnable() {
        if (null != glGesture) {
            return glGesture.getGyroEnable();
        }
        return false;
    }

    public void setGyroModeShouldMove(boolean isEnable) {
        if (null!= glGesture) {
            glGesture.setGyroModeShouldMove(isEnable);
        }
    }

    public boolean getGyroModeShouldMove() {
        if (null!= glGesture) {
            return glGesture.getGyroModeShouldMove();
        }
        return false;
    }


    /**
     * Forwards to GLSurfaceView, which pauses and resumes its render thread; the host calls these
     * from its own lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Closes the player only if setRenderer has run.
     */
    public void onDestroy()
    {
        if (mPanoPlayer != null)
        {
            mPanoPlayer.close();
        }
    }
}
