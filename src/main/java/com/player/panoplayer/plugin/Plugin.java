package com.player.panoplayer.plugin;

/**
 * What plays a scene's moving content for the player.
 */
public abstract class Plugin {
    /**
     * Loads the content again from its start.
     */
    public abstract void refresh();

    /**
     * Ends it for good (the player moves on to another scene or closes).
     */
    public abstract void stop();
}
