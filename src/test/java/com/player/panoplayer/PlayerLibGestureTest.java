/*
 * Exercises the player's gesture handling through real touch and sensor events under Robolectric.
 * setUp builds a surface view, takes its renderer and GL view, and sizes the surface to 400 by
 * 200. touch dispatches synthetic MotionEvents to the GL view. frame draws one frame and returns
 * the gesture data: index 0 is fov or flat scale, and indexes 1 and 2 are the turn values. Input
 * shows up only in the data of a drawn frame, so the assertions follow onDrawFrame. The gyro tests
 * register a rotation-vector sensor in the shadow sensor manager and push one reading.
 */
package com.player.panoplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.player.panoplayer.enitity.PanoViewMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

/** GLGesture's rules as the player takes them each frame. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLibGestureTest {
    private PanoPlayerSurfaceView view;
    private PanoPlayerImpl player;
    private View gl;

    @Before
    public void setUp() {
        view = new PanoPlayerSurfaceView(RuntimeEnvironment.getApplication());
        player = view.getRender();
        gl = view.getGLSurfaceView();
        // Point 200, 100, used by the gyro tests, is the center of this 400 by 200 surface.
        player.onSurfaceChanged(null, 400, 200);
    }

    private void touch(int action, float... xy) {
        // xy holds x, y pairs, one per pointer, and the pointer ids are 0 to n-1 in order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The remaining arguments are zero down and event times, zero meta and button state,
        // precision 1, and zero device id, edge flags, source and flags.
        gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private float[] frame() {
        player.onDrawFrame(null);
        return player.getCurrentGesturedata();
    }

    @Test
    public void dragTurnsByDistanceOver500AndQuickFlickGlidesOn() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The first move at the down point sets the reference. The next move, 100 right and 50
        // down, gives 100 / 500 = 0.2 and 50 / 500 = 0.1.
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 200, 150);
        float[] g = frame();
        assertEquals(0.2f, g[1], 1e-5);
        assertEquals(0.1f, g[2], 1e-5);
        touch(MotionEvent.ACTION_UP, 200, 150);
        // After release the turn goes on by itself: each frame's yaw is larger than the last.
        float yaw1 = frame()[1];
        float yaw2 = frame()[1];
        assertTrue(yaw1 > 0.2f && yaw2 > yaw1);
    }

    @Test
    public void pinchChangesFovOrScaleInFlat() {
        pinch();
        // Two fingers spreading from 200 px to 300 px apart set fov to 80 in the default mode.
        assertEquals(80f, frame()[0], 1e-4);
        player.setViewMode(PanoViewMode.FLAT);
        // A frame is drawn after the switch, so the next pinch is taken in flat mode, where the
        // same spread gives scale 1.4.
        frame();
        pinch();
        assertEquals(1.4f, frame()[0], 1e-4);
    }

    private void pinch() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A move with two pointers starts the pinch at 200 px apart. No pointer-down action is
        // sent.
        touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
        touch(MotionEvent.ACTION_MOVE, 50, 100, 350, 100);
    }

    @Test
    public void tapClicksAndHeldPressLongClicks() throws Exception {
        List<String> calls = new ArrayList<>();
        view.setOnClickPanoViewListener(e -> calls.add("click"));
        view.setOnLongClickPanoViewListener(e -> calls.add("long"));
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A down and an up at the same point with no wait count as a click only.
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(List.of("click"), calls);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Holding 700 ms before release gives a long click, and the same up adds no click, as the
        // list shows.
        Thread.sleep(700);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(List.of("click", "long"), calls);
        // a held finger that jitters a little is still a long press
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        Thread.sleep(700);
        touch(MotionEvent.ACTION_MOVE, 102, 101);
        touch(MotionEvent.ACTION_UP, 102, 101);
        assertEquals(List.of("click", "long", "long"), calls);
    }

    @Test
    public void gyroOnReportsSavedAnglesForTenFrames() {
        gyroOn();
        PointF start = player.calDegByWinPoint(200, 100);
        // For these 11 frames after the reading, the center's angles stay at the saved start
        // value. The frame after them shows the gyro turn.
        for (int i = 0; i < 11; i++) {
            player.onDrawFrame(null);
            PointF p = player.calDegByWinPoint(200, 100);
            assertEquals(start.x, p.x, 1e-5);
            assertEquals(start.y, p.y, 1e-5);
        }
        player.onDrawFrame(null);
        assertNotEquals(start.x, player.calDegByWinPoint(200, 100).x, 1e-3);
    }

    @Test
    public void gyroOffAndOnAgainKeepsTheView() {
        gyroOn();
        // 45 frames run well past the frames that hold the saved angles, so seen includes the gyro
        // turn.
        for (int i = 0; i < 45; i++) player.onDrawFrame(null);
        PointF seen = player.calDegByWinPoint(200, 100);
        // Gyro is off for one frame and then on again. The next 45 frames must stay within 0.001
        // of seen, with no jump.
        view.setGyroEnable(false);
        player.onDrawFrame(null);
        view.setGyroEnable(true);
        for (int i = 0; i < 45; i++) {
            player.onDrawFrame(null);
            PointF p = player.calDegByWinPoint(200, 100);
            assertEquals(seen.x, p.x, 1e-3);
            assertEquals(seen.y, p.y, 1e-3);
        }
    }

    private void gyroOn() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadow.addSensor(sensor);
        // The reading is sent after enabling, so it reaches the listener that enabling registered.
        view.setGyroEnable(true);
        assertTrue(view.getGyroEnable());
        // The values are the x, y, z and w of a rotation vector near unit length (0.04 + 0.09 +
        // 0.01 + 0.859 is about 1).
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{0.2f, 0.3f, 0.1f, 0.927f}).build());
    }
}
