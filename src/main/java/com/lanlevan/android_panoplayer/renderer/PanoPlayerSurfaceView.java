/*
 * Wraps a GL surface view in a RelativeLayout and chooses at construction between a
 * gesture-capable GLSurfaceWidget and the recording-capable CaptureGlSurfaceView. Both views
 * render through the same PanoPlayerImpl, which is built with this layout. Zoom, gesture, gyro and
 * click calls are forwarded only when the widget is the one in use. Pause and resume only notify a
 * registered GLSurfaceViewEvent.
 */
package com.lanlevan.android_panoplayer.renderer;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.core.DLog;
import com.player.panoplayer.GLGesture;
import com.player.panoplayer.GLSurfaceWidget;
import com.player.panoplayer.utils.ResourceUtil;

public class PanoPlayerSurfaceView extends  RelativeLayout {
    private PanoPlayerImpl renderer;
    /**
     * These fields are set only when init builds the GLSurfaceWidget path.
     */
    ContextFactory contextFactory;
    ConfigChooser configChooser;
    protected SurfaceView surfaceView;
    /**
     * The version passed to init; only a value of 1 means the capture view.
     */
    protected int surfaceViewVersion;

    public interface  GLSurfaceViewEvent {
        void onGLSurfaceViewResume();
        void onGLSurfaceViewPause();
    }
    private GLSurfaceViewEvent event;
    public PanoPlayerSurfaceView(Context context){
        super(context);
        // Version 0 selects the GLSurfaceWidget path.
        init(0);
    }


    public PanoPlayerSurfaceView(Context context, int version) {
        super(context);
        init(version);
    }


    public PanoPlayerSurfaceView(Context context ,AttributeSet attrs)
    {
        super(context,attrs);
        // The value that ResourceUtil.getR returns for this name becomes the version, so the
        // capture view is used only when that value is 1.
        init(ResourceUtil.getR(getContext(), "PanoPlayerSurfaceView_version"));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation; nothing in the layout changes.
        DLog.e("orientation", "orientation"+newConfig.orientation);

    }

    public   SurfaceView getGLSurfaceView()
    {
        return surfaceView;
    }

    public  PanoPlayerImpl getRender()
    {
        return renderer;
    }
    /**
     * Only version 1 selects CaptureGlSurfaceView; any other value, including 0, selects
     * GLSurfaceWidget. contextFactory and configChooser are set only on the second path, so their
     * getters return null for version 1.
     */
    private void init(int version)
    {
        // Clears any earlier child, so after init the layout holds exactly one surface view.
        this.removeAllViews();
        surfaceViewVersion=version;
        // The renderer is created before either view, because both views need it in setRenderer.
        renderer=new PanoPlayerImpl(this,getContext());
        if(version!=1) {
            GLSurfaceView  view=new GLSurfaceWidget(getContext());
            // Keeping the EGL context across pause means GL resources do not have to be rebuilt on
            // resume.
            view.setPreserveEGLContextOnPause(true);
            view.setEGLContextClientVersion(2);//设置使用OPENGL ES2.0
            contextFactory=new ContextFactory();
            view.setEGLContextFactory(contextFactory);
            configChooser=new ConfigChooser(5, 6, 5, 0, 0, 0);
            view.setEGLConfigChooser(configChooser);
            // GLSurfaceView requires the context factory and config chooser to be set before
            // setRenderer, which starts the render thread; moving this call earlier would throw.
            view.setRenderer(renderer);//为GLSurfaceView设置渲染器

           surfaceView=view;
        }else {
            CaptureGlSurfaceView view=new CaptureGlSurfaceView(getContext());
            // The capture view already installed its own factories in its constructor, so only the
            // renderer is set here.
            view.setRenderer(renderer);
            surfaceView=view;
        }
        // The surface view fills the whole layout.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        addView(surfaceView,params);
    }

    /**
     * Zoom, gesture and gyro calls act only on GLSurfaceWidget. On the capture view the setters do
     * nothing and the getters return false.
     */
    public  void setZoomEnable(boolean enable){
        if(surfaceView!=null && surfaceView  instanceof GLSurfaceWidget) {
            ((GLSurfaceWidget)surfaceView).setZoomEnable(enable);

        }
    }

    public   boolean  getZoomEnable() {
        if(surfaceView!=null && surfaceView  instanceof GLSurfaceWidget) {
           return ((GLSurfaceWidget)surfaceView).getZoomEnable();

        }
        return false;
    }


    public  void setGestureEnable(boolean enable){
        if(surfaceView!=null && surfaceView  instanceof GLSurfaceWidget) {
            ((GLSurfaceWidget)surfaceView).setGestureEnable(enable);

        }
    }


    /**
     * Click listeners are attached only to the widget; on the capture view they are silently
     * dropped.
     */
    public  void setOnClickPanoViewListener(final GLGesture.ClickPanoViewListener listener){
        if(surfaceView!=null && surfaceView  instanceof GLSurfaceWidget) {
            ((GLSurfaceWidget)surfaceView).setOnClickPanoViewListener(listener);

        }
    }

    public  void setOnLongClickPanoViewListener(final GLGesture.LongClickPanoViewListener listener){
        if(surfaceView!=null && surfaceView  instanceof GLSurfaceWidget) {
            ((GLSurfaceWidget)surfaceView).setOnLongClickPanoViewListener(listener);

        }
    }

    public   boolean  getGestureEnable() {
        if(surfaceView!=null && surfaceView  instanceof GLSurfaceWidget) {
            return ((GLSurfaceWidget)surfaceView).getGestureEnable();

        }
        return false;
    }


    public  void setGyroEnable(boolean enable){
        if(surfaceView!=null && surfaceView  instanceof GLSurfaceWidget) {
            ((GLSurfaceWidget)surfaceView).setGyroEnable(enable);

        }
    }


    public   boolean  getGyroEnable() {
        if(surfaceView!=null && surfaceView  instanceof GLSurfaceWidget) {
           return ((GLSurfaceWidget)surfaceView).getGyroEnable();

        }
        return false;
    }

    public  void setGyroModeShouldMove(boolean shouldMove){
        if(surfaceView!=null && surfaceView  instanceof GLSurfaceWidget) {
            ((GLSurfaceWidget)surfaceView).setGyroModeShouldMove(shouldMove);

        }
    }

    public boolean  getGyroModeShouldMove() {
        if(surfaceView!=null && surfaceView  instanceof GLSurfaceWidget) {
            return ((GLSurfaceWidget)surfaceView).getGyroModeShouldMove();

        }
        return false;
    }

    /**
     * Returns null when the capture view was chosen.
     */
    public  ConfigChooser getConfigChooser() {
        return configChooser;
    }

    public ContextFactory getContextFactory() {

        return contextFactory;
    }

    public   void setGLSurfaceViewEvent(GLSurfaceViewEvent event){
        this.event=event;
    }

    /**
     * Does not pause the GL view itself; it only forwards the event to the listener, if one is
     * set.
     */
    public  void onPause()
    {
        if(event != null) {
            event.onGLSurfaceViewPause();
        }
    }

    public  void onResume()
    {
        if(event != null) {
            event.onGLSurfaceViewResume();
        }
    }

    /**
     * Only GLSurfaceWidget gets a teardown call; the capture view is left as is.
     */
    public  void onDestroy(){
        if(surfaceView!=null && surfaceView instanceof GLSurfaceWidget) {
            ((GLSurfaceWidget)surfaceView).onDestroy();
        }
    }

    /**
     * init always assigns surfaceView, so this returns the inner view's holder once construction
     * has finished.
     */
    public SurfaceHolder getHolder() {
      return   surfaceView.getHolder();
    }
    /**
     * Returns the layout itself, which also holds the surface view as its child.
     */
    public   RelativeLayout   getHotLayout() {
       return this;
    }
}
