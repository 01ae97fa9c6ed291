/*
 * Plain data holder whose public fields are filled and read directly, with no methods or checks.
 */
package com.lanlevan.android_panoplayer.data.panoramas;

/**
 * 热点: a point on the panorama (ath, atv in degrees) with its look and what a tap does.
 */
public class Hotspot {
    public float ath;
    public float atv;
    public String name;
    public String style;
    public String eventtype;
    public String stylearg;
}
