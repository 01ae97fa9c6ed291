/*
 * An image element's settings, defaulting to a local sphere picture with no calibration and no
 * urls.
 */
package com.player.panoplayer.enitity;

public class PanoNodeImage {
    public PanoResourceType panoResourceType = PanoResourceType.SPHERE;
    public PanoDeviceId panoDeviceId = PanoDeviceId.PanoDeviceId_LOCAL;
    // 标定; for obj3D the model file
    public String calibration = "";
    public String[] urls = new String[0];
}
