/*
 * Pairs a scene's image node with its view node; both start null.
 */
package com.player.panoplayer.enitity;

/**
 * One scene to play: its picture/video and its view.
 */
public class PanoData {
    public PanoNodeImage nodeImage;
    public PanoNodeView nodeView;
}
