/*
 * A plain holder for one row of the device list. No field has an initial value, so ints start at
 * 0, strings at null and powerAck at false until set.
 */
package com.lorvivio.havellssmart.data.model;

/**
 * A device of the main list, with the area of its first group. powerAck is screen state only.
 */
public class DeviceWithArea {

    private int deviceId;
    private String deviceName;
    private String uuidString;
    /**
     * Defaults to 0, not Constants.INVALID_VALUE as in Area, so an unset group reads as 0.
     */
    private int groupId;
    private String groupName;
    private boolean powerAck;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUuidString() {
        return uuidString;
    }

    public void setUuidString(String uuidString) {
        this.uuidString = uuidString;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns the flag as last set, and it starts false for each new object.
     */
    public boolean getPowerAck() {
        return powerAck;
    }

    public void setPowerAck(boolean powerAck) {
        this.powerAck = powerAck;
    }
}
