package com.player.panoplayer;

import com.player.panoplayer.enitity.PlatformGestureData;

/**
 * Asked by the player once per frame for the view the gestures make.
 */
public interface IGestureListener {
    /**
     * @param flat true when the view mode is FLAT
     */
    void onGestureRequestData(PlatformGestureData platformGestureData, boolean flat);
}
