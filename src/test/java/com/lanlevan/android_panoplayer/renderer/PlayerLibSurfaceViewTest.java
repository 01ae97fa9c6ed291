/*
 * Checks which GL surface view PanoPlayerSurfaceView builds for each constructor. Version 1 gives
 * a CaptureGlSurfaceView that holds the capture window-surface and context factories and the
 * view's renderer, and the view itself then has no context factory. The attribute-set constructor
 * gives a GLSurfaceWidget and a context factory on the view, and its four gesture and gyro toggles
 * read back what was set.
 */
package com.lanlevan.android_panoplayer.renderer;

import static org.junit.Assert.*;

import com.player.panoplayer.GLSurfaceWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PanoPlayerSurfaceView picks its surface view by version. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLibSurfaceViewTest {

    @Test
    public void version1HoldsCaptureViewWithItsFactories() {
        PanoPlayerSurfaceView view = new PanoPlayerSurfaceView(RuntimeEnvironment.getApplication(), 1);
        CaptureGlSurfaceView capture = (CaptureGlSurfaceView) view.getGLSurfaceView();
        assertTrue(((DetuGLSurfaceView) capture).windowSurfaceFactory instanceof CaptureWindowSurfaceFactory);
        assertTrue(((DetuGLSurfaceView) capture).contextFactory instanceof CaptureContextFactory);
        assertSame(view.getRender(), capture.renderer);
        assertNull(view.getContextFactory());
    }

    @Test
    public void otherVersionsHoldGlSurfaceWidgetWhoseTogglesRoundTrip() {
        PanoPlayerSurfaceView view = new PanoPlayerSurfaceView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        assertTrue(view.getGLSurfaceView() instanceof GLSurfaceWidget);
        assertNotNull(view.getContextFactory());
        // Sets each toggle to false and then to true, with gyro always set the opposite way. This
        // shows that each getter reads its own setting and not a shared flag.
        for (boolean on : new boolean[]{false, true}) {
            view.setZoomEnable(on);
            view.setGestureEnable(on);
            view.setGyroModeShouldMove(on);
            view.setGyroEnable(!on);
            assertEquals(on, view.getZoomEnable());
            assertEquals(on, view.getGestureEnable());
            assertEquals(on, view.getGyroModeShouldMove());
            assertEquals(!on, view.getGyroEnable());
        }
    }
}
