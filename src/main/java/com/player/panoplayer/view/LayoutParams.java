/*
 * Plain holder; both angles start at 0, the front on the horizon.
 */
package com.player.panoplayer.view;

/**
 * Where a decor sits on the panorama, in degrees: ath to the right of the front, atv up from the
 * horizon.
 */
public class LayoutParams {
    public float ath;
    public float atv;
}
