/*
 * Plain data holder for a device group: a local numeric id, a display name, a group ID string and
 * the group's device ids, all held as one string and set through either constructor or the
 * setters.
 */
package com.lorvivio.havellssmart.data.model;

public class GroupingModel {

    private int id;
    private String groupName;
    /**
     * All member device ids are kept in a single String rather than a list, so callers must split
     * or join it themselves.
     */
    private String  devicesIds;
    private String groupID;

    public GroupingModel() {
    }

    public GroupingModel(int id, String groupName, String devicesIds, String groupID) {
        this.id = id;
        this.groupName = groupName;
        this.devicesIds = devicesIds;
        this.groupID = groupID;
    }

    /**
     * This constructor leaves id at its default of 0.
     */
    public GroupingModel(String groupName, String devicesIds, String groupID) {
        this.groupName = groupName;
        this.devicesIds = devicesIds;
        this.groupID = groupID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDevicesIds() {
        return devicesIds;
    }

    public void setDevicesIds(String devicesIds) {
        this.devicesIds = devicesIds;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }
}
