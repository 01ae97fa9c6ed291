/*
 * Category tag carried by each PanoPlayerOption.
 */
package com.player.panoplayer.enitity;

public enum PanoPlayerOptionType {
    OPT_CATEGORY_CODEC,
    OPT_CATEGORY_FORMAT
}
