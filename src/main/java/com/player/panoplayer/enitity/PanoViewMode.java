/*
 * Matching ignores case, so "FLAT" and "flat" both give FLAT; unlike PanoResourceType, null or
 * unknown text falls back to DEF. PanoPlayer maps window points through a flat picture for FLAT
 * and ORIGINAL, and through a pinhole view for every other mode.
 */
package com.player.panoplayer.enitity;

/**
 * 显示模式; name is the value of the viewmode attribute of a scene's view element.
 */
public enum PanoViewMode {
    DEF("default"),
    FISHEYE("fisheye"),
    FLAT("flat"),
    ORIGINAL("original"),
    VR_HORIZONTAL("vrhorizontal"),
    VR_VERTICAL("vrvertical"),
    LITTLEPLANET("littleplanet"),
    SPHERE("sphere"),
    SPACE3D("space3D");

    public final String xmlName;

    PanoViewMode(String name) {
        this.xmlName = name;
    }

    /**
     * An absent or unknown viewmode shows the default panorama.
     */
    public static PanoViewMode parseByString(String name) {
        for (PanoViewMode mode : values()) {
            if (mode.xmlName.equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return DEF;
    }
}
