/*
 * Holds one place row. TablePlaces.createContentValues copies every field but id into
 * ContentValues, and getPlaceFromCursor fills every field, id included, from the current cursor
 * row.
 */
package com.lorvivio.havellssmart.data.model;

import com.lorvivio.havellssmart.Constants;

/**
 * A row of the "places" table; id stays -1 until stored.
 */
public class Place {

    /**
     * getPlaceFromCursor reads it from _ID, but createContentValues never writes it.
     */
    private int id = Constants.INVALID_VALUE;
    private String name;
    /**
     * networkKey and cloudSiteID are plain Strings that stay null until set, and a null is put
     * into ContentValues as it is.
     */
    private String networkKey;
    private String cloudSiteID;
    private int iconID;
    /**
     * Stored in an int column. iconID, color, hostControllerID and settingsID all start at 0 when
     * unset.
     */
    private int color;
    private int hostControllerID;
    private int settingsID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNetworkKey() {
        return networkKey;
    }

    public void setNetworkKey(String networkKey) {
        this.networkKey = networkKey;
    }

    public String getCloudSiteID() {
        return cloudSiteID;
    }

    public void setCloudSiteID(String cloudSiteID) {
        this.cloudSiteID = cloudSiteID;
    }

    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getHostControllerID() {
        return hostControllerID;
    }

    public void setHostControllerID(int hostControllerID) {
        this.hostControllerID = hostControllerID;
    }

    public int getSettingsID() {
        return settingsID;
    }

    public void setSettingsID(int settingsID) {
        this.settingsID = settingsID;
    }
}
