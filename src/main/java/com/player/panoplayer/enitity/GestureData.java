/*
 * The defaults, fov 90 and scale 1, match PanoPlayer.resetView; isGestureAction restarts the
 * player's auto-rotate pause on each frame it is set.
 */
package com.player.panoplayer.enitity;

/**
 * The view as gestures change it: yaw and pitch in radians, fov in degrees, and in FLAT mode the
 * picture's scale and offsets (in picture widths).
 */
public class GestureData {
    public float pitch;
    public float yaw;
    public float fov = 90;
    public float scale = 1;
    public float xOffset;
    public float yOffset;
    public boolean isGestureAction;
    public boolean isFovScale;
}
