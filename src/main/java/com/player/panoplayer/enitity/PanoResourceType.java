/*
 * parseByString compares with the stored attribute text ignoring case, so "OBJ3D" or "Video"
 * match; null or unknown text gives null, not a default.
 */
package com.player.panoplayer.enitity;

/**
 * 资源类型; name is the type attribute of a scene's image element.
 */
public enum PanoResourceType {
    SPHERE("sphere"),
    VIDEO("video"),
    OBJ3D("obj3D");

    public final String xmlName;

    PanoResourceType(String name) {
        this.xmlName = name;
    }

    /**
     * Returns null for a type that is not one of these.
     */
    public static PanoResourceType parseByString(String name) {
        for (PanoResourceType type : values()) {
            if (type.xmlName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
