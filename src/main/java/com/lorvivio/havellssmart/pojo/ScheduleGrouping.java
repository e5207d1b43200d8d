/*
 * Record tying one device to a schedule group, with the schedule text, a failedDevices string and
 * an int id.
 */
package com.lorvivio.havellssmart.pojo;

public class ScheduleGrouping {

    /**
     * A primitive int, so it reads 0 until assigned.
     */
    private int id;

    private String scheduleGroupId;

    private String deviceId;

    private String schedule;

    /**
     * Held as a single String; the class does not parse or split it.
     */
    private String failedDevices;

    /**
     * Leaves id at 0 and every String field null.
     */
    public ScheduleGrouping() {

    }

    /**
     * Takes the id explicitly; the overload below takes the same values minus the id.
     */
    public ScheduleGrouping(int id, String scheduleGroupId, String deviceId, String schedule, String failedDevices) {
        this.id = id;
        this.scheduleGroupId = scheduleGroupId;
        this.deviceId = deviceId;
        this.schedule = schedule;
        this.failedDevices = failedDevices;
    }

    /**
     * Omits id, so objects built here report getId() as 0 until setId is called.
     */
    public ScheduleGrouping(String scheduleGroupId, String deviceId, String schedule, String failedDevices) {
        this.scheduleGroupId = scheduleGroupId;
        this.deviceId = deviceId;
        this.schedule = schedule;
        this.failedDevices = failedDevices;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getScheduleGroupId() {
        return scheduleGroupId;
    }

    public void setScheduleGroupId(String scheduleGroupId) {
        this.scheduleGroupId = scheduleGroupId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getFailedDevices() {
        return failedDevices;
    }

    public void setFailedDevices(String failedDevices) {
        this.failedDevices = failedDevices;
    }
}
