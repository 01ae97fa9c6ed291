/*
 * A view element's settings; by default the default mode without point selecting.
 */
package com.player.panoplayer.enitity;

public class PanoNodeView {
    public PanoViewMode viewMode = PanoViewMode.DEF;
    // 点选
    public boolean isPointSelecting;
}
