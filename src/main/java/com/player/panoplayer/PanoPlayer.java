/*
 * Frames run on the GL thread, while modes, restores and touch mapping come from the UI thread.
 * Every method that touches the view holds the object's lock, so a frame never sees half a
 * restore. The view lives in platformGestureData, which the gesture listener updates in place when
 * updateView asks for it. Fling remainders and the auto-rotate clock carry over between frames.
 * calDegByWinPoint and calWinPointByDeg use the same yaw, pitch, gyro, roll and reverse terms and
 * undo each other, so a change to one must be mirrored in the other.
 */
package com.player.panoplayer;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.player.panoplayer.enitity.EaseTypes;
import com.player.panoplayer.enitity.GestureData;
import com.player.panoplayer.enitity.PanoViewMode;
import com.player.panoplayer.enitity.PlatformGestureData;
import com.player.panoplayer.utils.SensorHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The panorama renderer, as a plain stand-in: drawing a panorama with OpenGL is not rebuilt here.
 * It keeps the view state the callers read back and works out where a window point looks, but its
 * GL calls only clear the frame.
 * <p>
 * Each frame (onDrawFrame) it asks its IGestureListener (GLGesture) for data with flat = view mode
 * FLAT, and takes the result as its view: yaw and pitch (radians), fov (degrees), and in FLAT the
 * scale and offsets; the gyro angles add to yaw, pitch and roll; the fling adds glide the view on
 * over the next frames (in FLAT they are the offsets to glide to).
 * <p>
 * Geometry: yaw 0 and pitch 0 look at longitude π/2 on the horizon (the middle of a 2:1 picture);
 * a larger yaw turns the view to the left, a larger pitch up. Non-flat modes are drawn as a
 * pinhole camera whose horizontal angle is fov; FLAT and ORIGINAL show the 2:1 picture across the
 * width of the view, scaled and moved by scale and offsets (in picture widths).
 */
public class PanoPlayer implements GLSurfaceView.Renderer {
    /**
     * Clamped at the end of every frame, so a restored or listener-set value outside these limits
     * lasts only until the next frame.
     */
    private static final float MIN_FOV = 30;
    private static final float MAX_FOV = 150;
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 4;
    // the part of a remaining fling that each frame uses
    private static final float FLING_STEP = 0.1f;

    protected Context context;
    private IGestureListener gestureListener;
    protected final PlatformGestureData platformGestureData = new PlatformGestureData();
    protected PanoViewMode viewMode = PanoViewMode.DEF;
    private int width;
    private int height;
    /**
     * Remaining fling per axis: radians in a panorama mode, picture widths of offset in FLAT.
     */
    private float flingYaw;
    private float flingPitch;
    /**
     * Taken from the frame that started the fling, so a mode change mid-glide doesn't change what
     * the fling moves.
     */
    private boolean flingFlat;
    private boolean autoRotate;
    // degrees per frame
    private float autoRotateSpeed;
    private long pauseTimeMs;
    /**
     * Starts at 0, so auto rotation, once on, begins at the first frame unless the pause is longer
     * than the time since boot.
     */
    private long lastGestureTime;
    private boolean reverse;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setGestureListener(IGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        synchronized (this) {
            this.width = width;
            this.height = height;
        }
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The view advances once per drawn frame, so glide speed and auto-rotate speed follow the
        // frame rate.
        updateView();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * One frame of view: the gesture listener's data, then flings and auto rotation.
     */
    private synchronized void updateView() {
        boolean flat = viewMode == PanoViewMode.FLAT;
        GestureData g = platformGestureData.gestureData;
        if (gestureListener != null) {
            // Fills in the view, gyro angles and fling adds in place; without a listener the view
            // only glides, rotates and is clamped.
            gestureListener.onGestureRequestData(platformGestureData, flat);
        }
        long now = SystemClock.uptimeMillis();
        if (g.isGestureAction) {
            lastGestureTime = now;
        }
        // A new add replaces whatever is left of an earlier fling rather than adding to it.
        if (platformGestureData.yawAdd != 0 || platformGestureData.pitchAdd != 0) {
            flingFlat = flat;
            // Example in FLAT: yawAdd 0.3 with xOffset 0.1 leaves 0.2 to glide; an axis whose add
            // is 0 gets no glide.
            if (flat) {
                // targets: what is left to glide is the way from the offsets to them
                flingYaw = platformGestureData.yawAdd != 0 ? platformGestureData.yawAdd - g.xOffset : 0;
                flingPitch = platformGestureData.pitchAdd != 0 ? platformGestureData.pitchAdd - g.yOffset : 0;
            } else {
                flingYaw = platformGestureData.yawAdd;
                flingPitch = platformGestureData.pitchAdd;
            }
            // Cleared so the same add doesn't restart the fling on the next frame.
            platformGestureData.yawAdd = 0;
            platformGestureData.pitchAdd = 0;
        }
        // Each frame moves a tenth of the remainder: 0.2 moves 0.02, then 0.018, then 0.0162,
        // approaching 0.2 without passing it.
        if (flingYaw != 0 || flingPitch != 0) {
            float dx = flingYaw * FLING_STEP;
            float dy = flingPitch * FLING_STEP;
            if (flingFlat) {
                g.xOffset += dx;
                g.yOffset += dy;
            } else {
                g.yaw += dx;
                g.pitch += dy;
            }
            // A remainder under 1e-4 ends the glide; starting from 0.2 that happens on the 73rd
            // frame, since 0.2 × 0.9^73 ≈ 9e-5.
            flingYaw = Math.abs(flingYaw - dx) < 1e-4f ? 0 : flingYaw - dx;
            flingPitch = Math.abs(flingPitch - dy) < 1e-4f ? 0 : flingPitch - dy;
        }
        // A gesture in every frame keeps rotation paused; FLAT never rotates.
        if (autoRotate && !flat && now - lastGestureTime >= pauseTimeMs) {
            // Converts degrees per frame to radians: 0.5 at 60 frames a second is 30° a second.
            // Java's % keeps the sign, so yaw stays within (−2π, 2π).
            g.yaw = (float) ((g.yaw + Math.toRadians(autoRotateSpeed)) % (2 * Math.PI));
        }
        // Example: fov 170 shows as 150 from this frame on, and scale 0.2 shows as 0.5.
        g.fov = Math.max(MIN_FOV, Math.min(MAX_FOV, g.fov));
        g.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, g.scale));
    }

    public synchronized void setViewMode(PanoViewMode mode) {
        viewMode = mode;
    }

    /**
     * The stand-in has no transition to draw: the view is in the new mode at once, which is where
     * the animation ends.
     */
    public void setAnimationViewMode(PanoViewMode mode, float seconds, EaseTypes ease) {
        setViewMode(mode);
    }

    public synchronized PanoViewMode getCurrentPanoViewMode() {
        return viewMode;
    }

    /**
     * {fov (scale in FLAT), yaw, pitch, xOffset, yOffset, scale (fov in FLAT)}
     */
    public synchronized float[] getCurrentGesturedata() {
        // Slots 0 and 5 swap with the mode so that slot 0 is always the zoom in use: in FLAT,
        // scale 1.5 and fov 90 give {1.5, …, 90}.
        GestureData g = platformGestureData.gestureData;
        boolean flat = viewMode == PanoViewMode.FLAT;
        return new float[]{flat ? g.scale : g.fov, g.yaw, g.pitch, g.xOffset, g.yOffset, flat ? g.fov : g.scale};
    }

    /**
     * Takes back what getCurrentGesturedata returned (in the same view mode); anything shorter is
     * ignored.
     */
    public synchronized void setCurrentGestureData(float[] data) {
        // Values past the sixth are ignored.
        if (data == null || data.length < 6) {
            return;
        }
        GestureData g = platformGestureData.gestureData;
        boolean flat = viewMode == PanoViewMode.FLAT;
        // The swap follows the current mode, so data taken in FLAT and set in another mode puts
        // scale into fov: a scale of 1.5 becomes fov 30 at the next clamp.
        g.fov = flat ? data[5] : data[0];
        g.scale = flat ? data[0] : data[5];
        g.yaw = data[1];
        g.pitch = data[2];
        g.xOffset = data[3];
        g.yOffset = data[4];
        // Any fling in progress is dropped so the restored view doesn't drift.
        flingYaw = 0;
        flingPitch = 0;
    }

    /**
     * Back to the start view of a new scene.
     */
    protected synchronized void resetView(PanoViewMode mode) {
        viewMode = mode;
        GestureData g = platformGestureData.gestureData;
        g.yaw = 0;
        g.pitch = 0;
        g.fov = 90;
        g.scale = 1;
        g.xOffset = 0;
        g.yOffset = 0;
        flingYaw = 0;
        flingPitch = 0;
    }

    /**
     * 自动旋转: speed in degrees per frame; it waits the pause time after each gesture.
     */
    public synchronized void setAutoRotate(boolean on, float speed) {
        autoRotate = on;
        autoRotateSpeed = speed;
    }

    public synchronized void setPauseTime(float seconds) {
        // Truncates: 1.5 gives 1500 ms, and 0.0004 gives 0, meaning no pause.
        pauseTimeMs = (long) (seconds * 1000);
    }

    /**
     * 翻转: the panorama turned upside down about the front axis (for a camera hung upside down).
     */
    public synchronized void setReverse(boolean on) {
        reverse = on;
    }

    protected int viewWidth() {
        return width;
    }

    protected int viewHeight() {
        return height;
    }

    /**
     * Where on the panorama a window point looks: x the longitude 0..2π, y the angle down from the
     * zenith 0..π, in radians.
     */
    public synchronized PointF calDegByWinPoint(float x, float y) {
        // At least 1, here and in calWinPointByDeg, so a call before onSurfaceChanged never
        // divides by 0.
        float w = Math.max(1, viewWidth());
        float h = Math.max(1, viewHeight());
        GestureData g = platformGestureData.gestureData;
        double lon;
        double colat;
        if (viewMode == PanoViewMode.FLAT || viewMode == PanoViewMode.ORIGINAL) {
            // The picture is w × scale wide and half that high, centred and moved by the offsets;
            // u and v are fractions across it. A larger xOffset moves it right, a larger yOffset
            // moves it up.
            double u = 0.5 + (x - w / 2) / (w * g.scale) - g.xOffset;
            double v = 0.5 + (y - h / 2) / (w * g.scale / 2) + g.yOffset;
            // u 0.5 is longitude π/2: the window centre at scale 1 with offsets 0 gives u = v =
            // 0.5, so the result is (π/2, π/2).
            lon = (u - 0.25) * 2 * Math.PI;
            // Off the top or bottom of the picture, colat sticks at a pole; longitude is wrapped
            // below instead.
            colat = Math.max(0, Math.min(Math.PI, v * Math.PI));
        } else {
            // lonC is the longitude at the view's centre and e is its elevation, clamped to ±π/2;
            // yaw 0 gives lonC = π/2.
            double lonC = Math.PI / 2 - (g.yaw + platformGestureData.gyroEulerYaw);
            double e = Math.max(-Math.PI / 2, Math.min(Math.PI / 2, g.pitch + platformGestureData.gyroEulerPitch));
            // Half the image-plane width at distance 1: fov 90 gives 1, so a 1000 × 500 window
            // spans ±1 across and ±0.5 up, with y flipped because window y grows downward.
            double t = Math.tan(Math.toRadians(g.fov) / 2);
            double sx = (2 * x / w - 1) * t;
            double sy = (1 - 2 * y / h) * t * h / w;
            double roll = platformGestureData.gyroEulerRoll;
            double nx = sx * Math.cos(roll) - sy * Math.sin(roll);
            double ny = sx * Math.sin(roll) + sy * Math.cos(roll);
            // forward, right and up of the view
            double[] f = {Math.cos(e) * Math.cos(lonC), Math.cos(e) * Math.sin(lonC), Math.sin(e)};
            double[] r = {-Math.sin(lonC), Math.cos(lonC), 0};
            double[] up = {-Math.sin(e) * Math.cos(lonC), -Math.sin(e) * Math.sin(lonC), Math.cos(e)};
            // f, r and up are orthogonal unit vectors, so the centre pixel looks along f: lon =
            // lonC and colat = π/2 − e.
            double dx = f[0] + nx * r[0] + ny * up[0];
            double dy = f[1] + nx * r[1] + ny * up[1];
            double dz = f[2] + nx * r[2] + ny * up[2];
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            lon = Math.atan2(dy, dx);
            colat = Math.acos(dz / len);
        }
        // Doing this twice gives back the input, which lets calWinPointByDeg undo it the same way
        // before its own mapping.
        if (reverse) {
            lon = Math.PI - lon;
            colat = Math.PI - colat;
        }
        // Wraps into [0, 2π): −π/2 becomes 3π/2.
        lon = ((lon % (2 * Math.PI)) + 2 * Math.PI) % (2 * Math.PI);
        return new PointF((float) lon, (float) colat);
    }

    /**
     * Where in the window a panorama point is seen (the reverse of calDegByWinPoint); null when it
     * is behind the view.
     */
    protected synchronized PointF calWinPointByDeg(double lon, double colat) {
        float w = Math.max(1, viewWidth());
        float h = Math.max(1, viewHeight());
        GestureData g = platformGestureData.gestureData;
        if (reverse) {
            lon = Math.PI - lon;
            colat = Math.PI - colat;
        }
        if (viewMode == PanoViewMode.FLAT || viewMode == PanoViewMode.ORIGINAL) {
            // Inverse of calDegByWinPoint's u, wrapped into [0, 1); FLAT never returns null and
            // may give a point off the window.
            double u = lon / (2 * Math.PI) + 0.25;
            u -= Math.floor(u);
            double v = colat / Math.PI;
            return new PointF((float) (w / 2 + (u - 0.5 + g.xOffset) * w * g.scale),
                    (float) (h / 2 + (v - 0.5 - g.yOffset) * w * g.scale / 2));
        }
        double lonC = Math.PI / 2 - (g.yaw + platformGestureData.gyroEulerYaw);
        double e = Math.max(-Math.PI / 2, Math.min(Math.PI / 2, g.pitch + platformGestureData.gyroEulerPitch));
        double[] d = {Math.sin(colat) * Math.cos(lon), Math.sin(colat) * Math.sin(lon), Math.cos(colat)};
        double cf = d[0] * Math.cos(e) * Math.cos(lonC) + d[1] * Math.cos(e) * Math.sin(lonC) + d[2] * Math.sin(e);
        // cf is the point's depth along the forward axis; 0 or less means beside or behind the
        // view, and the margin keeps the division below away from 0.
        if (cf <= 1e-6) {
            return null;
        }
        double nx = (-d[0] * Math.sin(lonC) + d[1] * Math.cos(lonC)) / cf;
        double ny = (-d[0] * Math.sin(e) * Math.cos(lonC) - d[1] * Math.sin(e) * Math.sin(lonC) + d[2] * Math.cos(e)) / cf;
        double roll = platformGestureData.gyroEulerRoll;
        // Turns by −roll, undoing the roll turn in calDegByWinPoint.
        double sx = nx * Math.cos(roll) + ny * Math.sin(roll);
        double sy = -nx * Math.sin(roll) + ny * Math.cos(roll);
        double t = Math.tan(Math.toRadians(g.fov) / 2);
        // A point in front of the view but outside the fov comes back off the window, not as null.
        return new PointF((float) ((sx / t + 1) * w / 2), (float) ((1 - sy / (t * h / w)) * h / 2));
    }

    /**
     * Drops the gesture listener, so the view no longer follows gestures, and stops the gyro.
     */
    public void close() {
        gestureListener = null;
        // The sensor listener is app-wide, so this also stops gyro updates for any other
        // SensorHelper user.
        SensorHelper.stop();
    }
}
