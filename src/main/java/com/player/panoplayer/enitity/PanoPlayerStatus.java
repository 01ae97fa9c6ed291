/*
 * A scene's three load states: loading, loaded or failed.
 */
package com.player.panoplayer.enitity;

public enum PanoPlayerStatus {
    LOADING,
    LOADED,
    ERROR
}
