package com.calterex.csrmesh2;

import com.calterex.internal.mesh_le.ModelCommands;

/**
 * Config model. Information arrives as library message 209 with the keys DeviceIdSrc, DEVICEINFO
 * (the DeviceInfo ordinal) and DEVICEINFORMATION, or VIDINFORMATION, PIDINFORMATION and
 * VERSIONINFORMATION for VID_PID_VERSION.
 */
public final class ConfigModelApi {

    /**
     * Kinds of device information. The ordinal is the wire code, so the order is that of the
     * library's DeviceInfoMessage.DeviceInfoType.
     */
    public enum DeviceInfo {
        MODEL_LOW,
        MODEL_HIGH,
        VID_PID_VERSION,
        APPEARANCE
    }

    /**
     * @return the request id.
     */
    public static int getInfo(int deviceId, DeviceInfo info) {
        return ModelCommands.requestInfo(deviceId, info.ordinal());
    }

    /**
     * Makes the device leave the network.
     *
     * @return 0, as the device sends no reply.
     */
    public static int resetDevice(int deviceId) {
        return ModelCommands.resetDevice(deviceId);
    }
}
