/*
 * VideoPlugin sends NETWORK's name; parseByString maps that exact name back and gives null for any
 * other string, including null.
 */
package com.player.panoplayer.enitity;

/**
 * Sent by name as the extra of PanoPluginStatus.ERROR.
 */
public enum PanoPluginError {
    NETWORK;

    /**
     * Returns null for a name that is not one of these.
     */
    public static PanoPluginError parseByString(String name) {
        for (PanoPluginError error : values()) {
            if (error.name().equals(name)) {
                return error;
            }
        }
        return null;
    }
}
