package com.lorvivio.havellssmart.pojo;

/**
 * A row of DBHandler's "Device" table: a device id with its name and group id, all text.
 */
public class Device {

    private String deviceId;
    private String deviceName;
    private String deviceGroupId;

    public Device(String deviceId, String deviceName, String deviceGroupId) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceGroupId = deviceGroupId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceGroupId() {
        return deviceGroupId;
    }
}
