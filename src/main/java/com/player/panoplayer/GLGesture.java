/*
 * Turns touch input on the panorama view into pending view changes and hands them to the
 * PanoPlayer renderer, optionally mixed with gyroscope angles. onTouch stores per-step drag and
 * pinch speeds, plus a release inertia value, in fields. onGestureRequestData is reached through
 * the listener the constructor registers with the renderer. It adds those values to the
 * GestureData and PlatformGestureData it is given and zeroes the ones it applies. The flat flag it
 * receives is kept in isflat, which onTouch reads to choose between rotating and panning. Turning
 * the gyro on or off resets counters that later onGestureRequestData calls step through to ease
 * sensor angles in and out.
 */
package com.player.panoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.player.panoplayer.enitity.GestureData;
import com.player.panoplayer.enitity.PlatformGestureData;
import com.player.panoplayer.utils.SensorHelper;

/**
 * 全景的手势 Listener
 */
public class GLGesture implements View.OnTouchListener, IGestureListener
{
    private static final String TAG = GLGesture.class.getSimpleName();
    /**
     * Count of pitch blend steps taken since the gyro was enabled; only setGyroEnable(false)
     * resets it.
     */
    float animationnum;

    /**
     * Gyro pitch and yaw saved when the gyro was switched off; a single-finger drag on that axis
     * while the gyro is off sets it back to zero.
     */
    float gyrpitchadd;
    float gyryawadd;

    /**
     * Pending rotation from the latest drag step, written by onTouch and added to the gesture
     * angles, then zeroed, by onGestureRequestData.
     */
    public float speedpitch;
    public float speedyaw;

    float gyrpitchdeta;

    private static Handler handler;

    static {
        handler = new Handler(Looper.getMainLooper());
    }
    /**
     * INIT waits for the first move to set a baseline, MOVE drags with one finger, SCALE pinches
     * with two or more.
     */
    protected final int TOUCHMODE_INIT = 0;
    protected final int TOUCHMODE_MOVE = 1;
    protected final int TOUCHMODE_SCALE = 2;
    /**
     * Call counts for the gyro loading phase and the pitch blend in onGestureRequestData.
     */
    protected final int GYROLOADNUM = 10;
    protected final int GYROANIMATIONNUM = 30;

    /**
     * Drag baseline in view coordinates; it only advances once a step passes the 5-pixel
     * threshold.
     */
    private float lastX;
    private float lastY;
    /**
     * Press position in raw screen coordinates, compared with the release position by the click
     * and long-press tests.
     */
    private int downRawX;
    private int downRawY;

    protected int touchMode = TOUCHMODE_INIT;
    private float lastDist;

    private long downTime;
    private long lastMoveTime;
    /**
     * 单击时间
     */
    private  final static int CLICK_INTERVAL = ViewConfiguration.getTapTimeout();

    /**
     * 长按时间
     */
    private  final static int LONGCLICK_INTERVAL = ViewConfiguration.getLongPressTimeout();

    /**
     * True from gyro enable until the loading phase in onGestureRequestData finishes.
     */
    public boolean isFirstStart = false;

    private float curtime;
    private boolean zoomEnable = true;
    private boolean gyroEnable = false;
    private boolean gestureEnable = true;
    private boolean gyroModeShouldMove = true;

    LongClickPanoViewListener mLongClickListener;
    ClickPanoViewListener mClickListener;

    /**
     * 手势是否可用
     */
    public boolean getGestureEnable() {
        return gestureEnable;
    }

    public void setGestureEnable(boolean gestureEnable) {
        this.gestureEnable = gestureEnable;
    }

    /**
     * 是否支持双指手势缩放
     */
    public boolean getZoomEnable() {
        return zoomEnable;
    }

    public void setZoomEnable(boolean zoomEnable) {
        this.zoomEnable = zoomEnable;
    }

    /**
     * 陀螺仪是否可用
     */
    public boolean getGyroEnable() {
        return gyroEnable;
    }

    /**
     * Enabling arms the loading phase in onGestureRequestData. Disabling resets loadnum and the
     * pitch blend count, so the next enable replays both from the start.
     */
    public void setGyroEnable(boolean gyroEnable) {
        this.gyroEnable = gyroEnable;
        if (gyroEnable) {
            isFirstStart = true;
            SensorHelper.start(context);
        } else {
            SensorHelper.stop();
            loadnum = 0;
            animationnum = 0;
        }
    }

    /**
     * 陀螺仪加速度模式开启后，是否支持手指滑动跟着视角一起变化
     */
    public boolean getGyroModeShouldMove() {
        return gyroModeShouldMove;
    }

    public void setGyroModeShouldMove(boolean gyroModeShouldMove) {
        this.gyroModeShouldMove = gyroModeShouldMove;
    }

    /**
     * Release inertia set on finger up from the last drag step; onGestureRequestData passes a
     * nonzero value once as yawAdd or pitchAdd, then zeroes it.
     */
    public float pitchand = 0;
    public float yawand = 0;

    // Context
    Context context;
    // 陀螺仪传感器相关
    SensorHelper sensorHelper;
    // 陀螺仪欧拉角
    protected float gyroEulers[];

    PanoPlayer mpanoPlayer;

    public float xyScaleadd= 1;
    public float xOffsetadd = 0;
    public float yOffsetadd = 0;
    /**
     * Last flat flag seen by onGestureRequestData; onTouch uses it to pan and scale instead of
     * rotating.
     */
    public boolean isflat = false;


    /**
     * Registers itself with the renderer so its data requests reach onGestureRequestData;
     * gyroEulers starts at zero, so drags are not rotated until sensor angles arrive.
     */
    public GLGesture(Context context, PanoPlayer glRenderer)
    {
        this.context = context;
        sensorHelper = new SensorHelper(context);
        gyroEulers = new float[]{0, 0, 0};
        isFirstStart = false;
        isFovScale = false;
        loadnum = 0;
        this.mpanoPlayer = glRenderer;
        mpanoPlayer.setGestureListener(this);
        if (gyroEnable) {
            isFirstStart = true;
            SensorHelper.start(this.context);
        }

    }

    /**
     * Clears the baselines and mode, so the next move event only records a new baseline instead of
     * jumping.
     */
    private void  init() {
        lastDist = 0;
        lastX = 0;
        lastY = 0;
        touchMode = TOUCHMODE_INIT;
    }


    /**
     * Pending flat scale and offset steps and the spherical field-of-view step. Each is
     * overwritten by the latest touch step rather than summed, until onGestureRequestData applies
     * and zeroes it.
     */
    public float speedxyScale = 0;
    public float speedxOffset = 0;
    public float speedyOffset = 0;
    public float speedfov = 0;
    public float fovyadd = 0;

    long lasTouchTime;

    /**
     * Drag step after rotation by the gyro roll angle. It is kept for the release inertia, with an
     * axis zeroed when that axis moved less than 5 pixels.
     */
    float detax;
    float detay;
    boolean ismove = false;
    boolean isFovScale = false;

    /**
     * Returns true for every event, so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // A change in finger count restarts the gesture. Going from two fingers to one resets the
        // drag baseline to the current point, and adding a finger drops back to INIT so the next
        // move records a pinch baseline.
        if (pointerCount == 1 && touchMode != TOUCHMODE_MOVE) {
            init();
            lastX = event.getX();
            lastY = event.getY();
        } else if (pointerCount > 1 && touchMode != TOUCHMODE_SCALE) {
            init();
        }

        // getAction is not masked, so secondary-finger down and up events match no case; only the
        // first press and the final release reach the click tests.
        switch (event.getAction()) {
            case (MotionEvent.ACTION_DOWN):
                downTime = System.currentTimeMillis();
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                break;
            case (MotionEvent.ACTION_MOVE):
                if (pointerCount == 1) {
                    // The first move only records a baseline, so the view does not jump by the
                    // distance covered before the gesture began.
                    if (touchMode == TOUCHMODE_INIT) {
                        touchMode = TOUCHMODE_MOVE;
                        lastX = event.getX();
                        lastY = event.getY();
                    } else {
                        // With gestures disabled, a drag leaves the view and ismove unchanged, so
                        // no release inertia follows; pinching depends on zoomEnable alone.
                        if (!gestureEnable) {
                            break;
                        }
                        // The release speed is measured from the last drag step; the click and
                        // long-press tests measure from the press.
                        lastMoveTime = System.currentTimeMillis();
                        float x = event.getX();
                        float y = event.getY();
                        float dx = x - lastX;
                        float dy = y - lastY;
                        // 按陀螺仪横滚角旋转滑动方向
                        double off = gyroEulers[0];
                        float sin = (float) Math.sin(off);
                        float cos = (float) Math.cos(off);
                        // Rotates the step by the roll angle in gyroEulers[0]. With a roll of
                        // pi/2, sin is 1 and cos is 0, so a horizontal step dx=10, dy=0 becomes
                        // detax=0, detay=-10.
                        detax = dx * cos + dy * sin;
                        detay = -dx * sin + dy * cos;
                        ismove = true;
                        if(isflat) {
                            // Steps of 5 pixels or less in total leave the baseline in place, so
                            // slow movement accumulates until it passes the threshold. Flat mode
                            // divides by 1500, so detax=150 gives an x offset step of 0.1.
                            if((Math.abs(dx) + Math.abs(dy) > 5)) {
                                lastX = x;
                                lastY = y;
                                speedxOffset = detax / 1500f;
                                speedyOffset = detay / 1500f;
                                Log.e(TAG, "onTouch: xOffset=,detax * 0.001f=" + detax / 1500f);
                            }

                        } else {
                            if(Math.abs(dx) + Math.abs(dy) > 5 ) {
                                lastX = x;
                                lastY = y;

                                // A 50-pixel vertical step gives a pitch step of 0.1.
                                speedpitch = detay / 500f;
                                speedyaw = detax / 500f;
                            }
                        }
                        // Drops axes that moved less than 5 pixels in this step, so the release
                        // inertia only uses axes the finger clearly moved along.
                        if(Math.abs(dx) < 5) {
                            detax = 0;
                        }
                        if(Math.abs(dy) < 5) {
                            detay = 0;
                        }
                    }

                } else {
                    if (touchMode == TOUCHMODE_INIT) {
                        touchMode = TOUCHMODE_SCALE;
                        lastDist = calDist(event);
                    } else {
                        if (zoomEnable) {
                            isFovScale = true;
                            float dist = calDist(event);
                            // Fingers moving together give a positive delta, which widens the
                            // field of view or shrinks the flat scale. From 300 to 280 pixels
                            // apart, delta is 20, so speedfov is 2 or speedxyScale is -0.08.
                            float delta = lastDist - dist;
                            lastDist = dist;
                            if(!isflat) {
                                speedfov = delta * 0.1f;
                            } else {
                                speedxyScale = -delta * 0.004f;
                            }


                        }
                    }
                }
                break;
            case (MotionEvent.ACTION_UP):
            case (MotionEvent.ACTION_CANCEL):
                int upRawX = (int) event.getRawX();
                int upRawY = (int) event.getRawY();
                long upTime = System.currentTimeMillis();
                if(ismove) {
                    // Time from the last drag step to release; zero is replaced by 10 so the
                    // divisions below stay finite.
                    float differTime = upTime - lastMoveTime;

                    if(differTime == 0) differTime = 10;

                    // Each axis gets a distance term and a speed term, and inertia needs both
                    // above zero: |step| over 1/15 pixel and |step|/ms over 1/1.5. For detax=20
                    // and 10 ms, yawvar is log10(300)≈2.48, speedyawvar is log10(3)≈0.48 and
                    // yawand≈1.18; pitch is also halved.
                    float yawvar = (float) Math.log10(Math.abs(detax) * 15);
                    float pitchvar  = (float) Math.log10(Math.abs(detay) * 15);

                    float speedyawvar = (float) Math.log10(Math.abs(detax/ differTime * 1.5f));
                    float speedpitchvar  = (float) Math.log10(Math.abs(detay / differTime * 1.5f));

                    // log10(0) is negative infinity, so an unmoved axis is set to zero here and
                    // then fails the tests below.
                    if(detax == 0) {
                        yawvar = 0;
                        speedyawvar = 0;
                    }

                    if(detay == 0) {
                        pitchvar = 0;
                        speedpitchvar = 0;
                    }


                    // The three branches amount to setting each axis on its own, with the sign of
                    // the last step; an axis that fails keeps its previous value.
                    if (yawvar > 0 && pitchvar > 0 && speedyawvar > 0 && speedpitchvar > 0) {
                        if(detax >= 0) {
                            yawand = yawvar*speedyawvar;
                        } else {
                            yawand = -yawvar*speedyawvar;
                        }

                        if(detay >= 0) {
                            pitchand =  pitchvar*0.5f*speedpitchvar;
                        } else {
                            pitchand = -pitchvar*0.5f*speedpitchvar;
                        }


                    } else if (yawvar > 0 && speedyawvar > 0) {
                        if(detax >= 0) {
                            yawand = yawvar*speedyawvar;
                        } else {
                            yawand = -yawvar*speedyawvar;
                        }
                    } else if (pitchvar > 0 && speedpitchvar > 0) {
                        if(detay >= 0) {
                            pitchand = pitchvar*0.5f*speedpitchvar;
                        } else {
                            pitchand = -pitchvar*0.5f*speedpitchvar;
                        }
                    }

                    Log.e(TAG, "onTouch: pitchand="+pitchand+",yawand="+yawand);
                    ismove = false;
                    xOffsetadd = 0;
                    yOffsetadd = 0;
                }


                isFovScale = false;

                // 关掉加速度
                speedyaw = 0;
                // Drag and pinch speeds are cleared on release, so a step not yet applied is
                // dropped; only the inertia values carry on.
                speedfov = 0;
                speedpitch = 0;
                speedxyScale = 0;
                speedyOffset = 0;
                speedxOffset = 0;


                // A tap must end within the system tap timeout and within 50 raw pixels of the
                // press. A long press must last at least the long-press timeout and stay within 10
                // pixels. A release between the two timeouts fires neither, and ACTION_CANCEL goes
                // through the same tests.
                if ((upTime - downTime) < CLICK_INTERVAL
                        && Math.abs(upRawX - downRawX) < 50
                        && Math.abs(upRawY - downRawY) < 50) {
                    // 单击
                    if (mClickListener != null) {
                        mClickListener.onClickPanoView(event);
                    }

                } else if ((upTime - downTime) >= LONGCLICK_INTERVAL
                        && Math.abs(upRawX - downRawX) < 10
                        && Math.abs(upRawY - downRawY) < 10) {
                 // 长按
                    if (mLongClickListener != null) {
                        mLongClickListener.onLongClickPanoView(event);
                    }

                }
                init();
                break;
        }
        return true;


    }

    /**
     * Distance between the first two pointers; only called when at least two are down.
     */
    private float calDist(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    
    public void setOnClickPanoViewListener(ClickPanoViewListener listener)
    {
        this.mClickListener = listener;
    }

    public interface ClickPanoViewListener
    {
        /**
         * 单击事件监听
         * @param ev
         */
        void onClickPanoView(MotionEvent ev);
    }

    /**
     * 为 PanoView 注册 长按事件监听器
     * @param listener
     */
    public void setOnLongClickPanoViewListener(LongClickPanoViewListener listener)
    {
        this.mLongClickListener = listener;
    }

    public interface LongClickPanoViewListener
    {
        /**
         * 长按事件监听
         * @param ev
         */
        void onLongClickPanoView(MotionEvent ev);
    }

    /**
     * Calls made in the gyro loading phase since the last enable, counting up to GYROLOADNUM.
     */
    int loadnum = 0;

    /**
     * Indexes gyroEulers as roll, pitch, yaw in [0], [1], [2].
     */
    @Override
    public void onGestureRequestData(PlatformGestureData platformGestureData, boolean flat) {
        isflat = flat;
        GestureData gestureData = platformGestureData.gestureData;
        gestureData.isFovScale = isFovScale;
        if(!isflat) {

            // The spherical view resets offsets to zero and scale to 1 on every call, overriding
            // any flat-mode values.
            gestureData.xOffset = 0;
            gestureData.yOffset = 0;
            gestureData.scale = 1;  // 只有Flat模式才能修改

            if (gyroEnable) {
                gestureData.isGestureAction = true;
                // 陀螺仪开启情况下，根据陀螺仪数据，赋值给 Gesture 结构
                gyroEulers = SensorHelper.getEuler();
                // For GYROLOADNUM (10) calls after enabling, the angles saved when the gyro was
                // switched off are reported. The first call also takes them back out of the
                // gesture angles, so the view does not jump.
                if (isFirstStart) {

                    if (loadnum < GYROLOADNUM) {
                        if (loadnum == 0) {
                            gestureData.pitch -= gyrpitchadd;
                            gestureData.yaw -= gyryawadd;

                        }
                        loadnum++;
                        platformGestureData.gyroEulerPitch = gyrpitchadd;
                        platformGestureData.gyroEulerYaw = gyryawadd;

                    } else {
                        // The call after the tenth only clears the flag and sets no gyro angles;
                        // live angles are reported from the next call.
                        isFirstStart = false;

                    }
                } else {
                    // Yaw and roll follow the sensor at once; only pitch is eased in.
                    platformGestureData.gyroEulerYaw = gyroEulers[2];
                    platformGestureData.gyroEulerRoll = gyroEulers[0];
                    // Blends pitch from the saved value to the live value over GYROANIMATIONNUM
                    // (30) calls. On call 15 it is halfway.
                    if (animationnum < GYROANIMATIONNUM) {
                        animationnum ++;
                        gyrpitchdeta = gyroEulers[1] - gyrpitchadd;
                        platformGestureData.gyroEulerPitch = gyrpitchadd + gyrpitchdeta * animationnum * 1.0f / GYROANIMATIONNUM;
                    } else {
                        platformGestureData.gyroEulerPitch = gyroEulers[1];
                    }

                }

                // When false, drag speeds and release values are not applied here. They stay
                // stored until release clears the speeds or a later call uses them.
                if (gyroModeShouldMove) {
                    //加速度
                    if (speedyaw != 0) {
                        gestureData.yaw += speedyaw;
                        speedyaw = 0;
                    }

                    if (speedpitch != 0) {
                        gestureData.pitch += speedpitch;
                        speedpitch = 0;
                    }

                    if(yawand != 0 && pitchand != 0) {
                        platformGestureData.yawAdd = yawand;
                        platformGestureData.pitchAdd = pitchand;
                        yawand = 0;
                        pitchand = 0;
                    } else if(yawand != 0) {
                        platformGestureData.yawAdd = yawand;
                        yawand = 0;
                    } else if(pitchand != 0) {
                        platformGestureData.pitchAdd = pitchand;
                        pitchand = 0;
                    }
                }
            } else {
                // isGestureAction is false only when no drag or pinch step is pending.
                if (speedyaw == 0 && speedpitch == 0 && speedfov == 0) {
                    gestureData.isGestureAction = false;
                } else {
                    gestureData.isGestureAction = true;
                }

                // Runs once after the gyro is turned off. The last sensor angles are folded into
                // the gesture angles and saved for a later re-enable, then cleared so this block
                // does not repeat. The 0.0001 pitch goes straight into the gesture pitch, so the
                // saved gyrpitchadd is kept for the re-enable to take back out.
                if (gyroEulers[1] != 0) {
                    gyrpitchadd = gyroEulers[1];
                    gyryawadd = gyroEulers[2];


                    gestureData.yaw += gyroEulers[2];
                    gestureData.pitch += gyroEulers[1];

                    gyroEulers[0] = 0; gyroEulers[1] = 0;gyroEulers[2]  = 0; //清零
                    platformGestureData.gyroEulerYaw = gyroEulers[2];
                    platformGestureData.gyroEulerPitch = gyroEulers[1];
                    platformGestureData.gyroEulerRoll = gyroEulers[0];
                    gestureData.pitch += 0.0001f;
                }
                // A drag clears the saved angle on that axis, so a later gyro re-enable neither
                // subtracts it nor reports it during loading.
                if (speedyaw != 0) {
                    gyryawadd = 0;
                    gestureData.yaw += speedyaw;
                    speedyaw = 0;
                }

                if (speedpitch != 0) {
                    gyrpitchadd = 0;
                    gestureData.pitch += speedpitch;
                    speedpitch = 0;
                }

                if(yawand != 0 && pitchand != 0) {
                    platformGestureData.yawAdd = yawand;
                    platformGestureData.pitchAdd = pitchand;
                    yawand = 0;
                    pitchand = 0;
                } else if(yawand != 0) {
                    platformGestureData.yawAdd = yawand;
                    yawand = 0;
                } else if(pitchand != 0) {
                    platformGestureData.pitchAdd = pitchand;
                    pitchand = 0;
                }

            }
            // The field-of-view step applies with or without the gyro.
            if (speedfov != 0) {
                gestureData.fov += speedfov;
                speedfov = 0;
            }
            // Java's % keeps the sign, so yaw stays between -2π and 2π: 7.0 becomes about 0.717
            // and -7.0 about -0.717. Pitch is not wrapped.
            gestureData.yaw %= 2 * Math.PI;

        } else {
            // Flat mode reports no gyro angles and always marks a gesture action.
            platformGestureData.gyroEulerYaw = 0;
            platformGestureData.gyroEulerRoll = 0;
            platformGestureData.gyroEulerPitch = 0;
            gestureData.isGestureAction = true;
            if (speedxyScale != 0) {
                gestureData.scale += speedxyScale;
                speedxyScale = 0;
            }
            if (speedxOffset != 0) {
                gestureData.xOffset += speedxOffset;
                speedxOffset = 0;
            }

            if (speedyOffset != 0) {
                // The y offset is reduced by the step, so dragging down lowers it.
                gestureData.yOffset -= speedyOffset;
                speedyOffset = 0;
            }
            // Release values are turned into targets: the current offset plus 0.6 times the yaw
            // value, or minus 0.5 times the pitch value.
            if(yawand != 0 && pitchand != 0) {
                platformGestureData.yawAdd = gestureData.xOffset + yawand*0.6f;
                platformGestureData.pitchAdd = gestureData.yOffset - pitchand *0.5f;
                yawand = 0;
                pitchand = 0;
            } else if(yawand != 0) {
                platformGestureData.yawAdd = gestureData.xOffset + yawand*0.6f;
                yawand = 0;
            } else if(pitchand != 0) {
                platformGestureData.pitchAdd = gestureData.yOffset - pitchand *0.5f;
                pitchand = 0;
            }

        }
    }
}
