/*
 * States a plugin reports through onPanoPluginStateChanged.
 */
package com.player.panoplayer.enitity;

public enum PanoPluginStatus {
    PREPARED,
    PLAYING,
    PAUSE,
    STOP,
    FINISH,
    CODEC_SWITCH,
    ERROR
}
