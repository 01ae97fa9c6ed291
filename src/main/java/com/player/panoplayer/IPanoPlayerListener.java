/*
 * Callback contract from the player to its host: status changes carry an extra string, and a
 * parsed scene reports its deviceId.
 */
package com.player.panoplayer;

import com.player.panoplayer.enitity.PanoPlayerStatus;

/**
 * Called on the main thread. For one load: onPanoPlayerConfigLoaded, then LOADING, then LOADED
 * (or ERROR with a PanoPlayerError name).
 */
public interface IPanoPlayerListener {
    void onPanoPlayerStatusChanged(PanoPlayerStatus status, String extra);

    /**
     * The scene is parsed and is the current PanoData; calibration and weights are handed over at
     * the LOADING that follows.
     */
    void onPanoPlayerConfigLoaded(int deviceId);
}
