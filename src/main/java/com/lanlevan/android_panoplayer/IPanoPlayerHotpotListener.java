/*
 * Listener for taps on hotspots with two callbacks, each given the Hotspot; the second also
 * receives a string argument.
 */
package com.lanlevan.android_panoplayer;

import com.lanlevan.android_panoplayer.data.panoramas.Hotspot;

/**
 * 热点点击
 */
public interface IPanoPlayerHotpotListener {
    void PanoPlayOnTapBeforeHotPot(Hotspot hotspot);

    void PanoPlayOnTapAfterHotPot(Hotspot hotspot, String arg);
}
