/*
 * One instance lives in PanoPlayer; the gesture listener writes into it each frame, and the player
 * zeroes yawAdd and pitchAdd once it takes them as a fling.
 */
package com.player.panoplayer.enitity;

/**
 * What the player asks its gesture listener for each frame: the gesture view, the gyro angles
 * (radians) and the fling adds (amounts to glide by; targets in FLAT mode).
 */
public class PlatformGestureData {
    public GestureData gestureData = new GestureData();
    public float gyroEulerPitch;
    public float gyroEulerYaw;
    public float gyroEulerRoll;
    public float yawAdd;
    public float pitchAdd;
}
