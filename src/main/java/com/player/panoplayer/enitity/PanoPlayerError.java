/*
 * parseByString matches the constant name exactly, case included, so "image_load_error" or null
 * gives null, unlike the case-insensitive resource and view-mode parsers.
 */
package com.player.panoplayer.enitity;

/**
 * Sent by name as the extra of PanoPlayerStatus.ERROR.
 */
public enum PanoPlayerError {
    LACK_CALIBRATION,
    PLAY_MANAGER_DATA_IS_EMPTY,
    SETTING_DATA_IS_EMPTY,
    PANORAMALIST_IS_EMPTY,
    PLAY_URL_IS_EMPTY,
    IMAGE_LOAD_ERROR;

    /**
     * Returns null for a name that is not one of these.
     */
    public static PanoPlayerError parseByString(String name) {
        for (PanoPlayerError error : values()) {
            if (error.name().equals(name)) {
                return error;
            }
        }
        return null;
    }
}
