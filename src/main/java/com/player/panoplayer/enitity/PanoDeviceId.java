/*
 * Shared constants instead of an enum, so every id, known or not, gets an object. valueOf returns
 * the shared constant for the four known ids, and those can then be compared with ==.
 */
package com.player.panoplayer.enitity;

/**
 * 拍摄设备; deviceId is the device attribute of a scene's image element. Ids above 4000 are
 * multi-lens cameras whose pictures need a calibration and blend weights.
 */
public class PanoDeviceId {
    // 本地文件
    public static final PanoDeviceId PanoDeviceId_LOCAL = new PanoDeviceId(-1);
    // 2:1 全景图
    public static final PanoDeviceId PanoDeviceId_SPHERE = new PanoDeviceId(0);
    public static final PanoDeviceId PanoDeviceId_SPHERE_DETU_F4_PLUS = new PanoDeviceId(4001);
    public static final PanoDeviceId PanoDeviceId_SPHERE_DETU_M1 = new PanoDeviceId(4003);

    public int deviceId;

    public PanoDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public static PanoDeviceId valueOf(int deviceId) {
        PanoDeviceId[] known = {PanoDeviceId_LOCAL, PanoDeviceId_SPHERE, PanoDeviceId_SPHERE_DETU_F4_PLUS, PanoDeviceId_SPHERE_DETU_M1};
        for (PanoDeviceId id : known) {
            if (id.deviceId == deviceId) {
                return id;
            }
        }
        // An unknown id gets a new object on each call, so two valueOf(5000) results are not ==;
        // compare deviceId instead.
        return new PanoDeviceId(deviceId);
    }
}
