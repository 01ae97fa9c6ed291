/*
 * Interface a plugin reports through: state changes with a string extra, and playback progress in
 * milliseconds.
 */
package com.player.panoplayer;

import com.player.panoplayer.enitity.PanoPluginStatus;

/**
 * Called on the main thread by the scene's plugin (video playback).
 */
public interface IPanoPluginListener {
    void onPanoPluginStateChanged(PanoPluginStatus status, String extra);

    void onPanoPluginProgressChanged(long curPosInMilliSec, long totalBufferedDurationMilliSec, long totalDurationMilliSec);
}
