package com.lorvivio.havellssmart.api;

import com.calterex.csrmesh2.ConfigModelApi;

/**
 * Config model calls over the current channel, which is Bluetooth. The reply is CONFIG_INFO; a
 * timeout carries EXPECTEDMESSAGE 209.
 */
public class ConfigModel {

    public static int getInfo(int deviceId, ConfigModelApi.DeviceInfo info) {
        return ConfigModelApi.getInfo(deviceId, info);
    }
}
