/*
 * Plain holder for one device's configuration entry and the element type of the config list in
 * GetConfigResponse. Every field is a String with a matching getter and setter, so numeric or
 * flag-like values such as modelHigh, modelLow and nGroups stay text, and callers must parse them
 * themselves.
 */
package com.lorvivio.havellssmart.pojo;

/**
 * No constructor is declared, so new instances start with every field null until the setters fill
 * them.
 */
public class DeviceConfigDetails {

    private String appearance;
    private String areaEntityID;
    private String authCode;
    private String deviceHash;
    private String deviceId;
    private String favourite;
    private String groups;
    private String isAssociated;
    /**
     * Kept apart from isAssociated; the two flags are stored and read independently.
     */
    private String isAssociatedToAPlace;
    private String modelHigh;
    private String modelLow;
    /**
     * nGroups sits beside groups; both are Strings, and nothing here checks that the count matches
     * the groups text.
     */
    private String nGroups;
    private String name;
    /**
     * uuid and uuidString are separate fields with separate accessors, so setting one leaves the
     * other unchanged.
     */
    private String uuid;
    private String uuidString;

    public String getAppearance() {
        return appearance;
    }

    public void setAppearance(String appearance) {
        this.appearance = appearance;
    }

    public String getAreaEntityID() {
        return areaEntityID;
    }

    public void setAreaEntityID(String areaEntityID) {
        this.areaEntityID = areaEntityID;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getDeviceHash() {
        return deviceHash;
    }

    public void setDeviceHash(String deviceHash) {
        this.deviceHash = deviceHash;
    }

    /**
     * Accessor names such as getDeviceID, getUUID and getNGroups differ in case from their fields,
     * which matters to any tool that maps by accessor name rather than by field name.
     */
    public String getDeviceID() {
        return deviceId;
    }

    public void setDeviceID(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public String getIsAssociated() {
        return isAssociated;
    }

    public void setIsAssociated(String isAssociated) {
        this.isAssociated = isAssociated;
    }

    public String getIsAssociatedToAPlace() {
        return isAssociatedToAPlace;
    }

    public void setIsAssociatedToAPlace(String isAssociatedToAPlace) {
        this.isAssociatedToAPlace = isAssociatedToAPlace;
    }

    public String getModelHigh() {
        return modelHigh;
    }

    public void setModelHigh(String modelHigh) {
        this.modelHigh = modelHigh;
    }

    public String getModelLow() {
        return modelLow;
    }

    public void setModelLow(String modelLow) {
        this.modelLow = modelLow;
    }

    public String getNGroups() {
        return nGroups;
    }

    public void setNGroups(String nGroups) {
        this.nGroups = nGroups;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getUUIDString() {
        return uuidString;
    }

    public void setUUIDString(String uuidString) {
        this.uuidString = uuidString;
    }

}
