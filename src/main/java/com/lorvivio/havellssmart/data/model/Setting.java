/*
 * Holds one settings row. TableSettings.createContentValues writes the six value fields, and
 * getSettingFromCursor reads them and id back, each by column name.
 */
package com.lorvivio.havellssmart.data.model;

import com.lorvivio.havellssmart.Constants;

/**
 * A row of the "settings" table; id stays -1 until stored.
 */
public class Setting {

    /**
     * Filled from _ID when read, and never written to ContentValues.
     */
    private int id = Constants.INVALID_VALUE;
    /**
     * The four int fields have no initializer and start at 0, and no range is checked here or in
     * TableSettings.
     */
    private int concurrentConnections;
    private int listeningMode;
    private int retryCount;
    private int retryInterval;
    /**
     * cloudMeshId and cloudTenantId are Strings that stay null until set. They map to columns
     * named CloudMeshId and CloudTenantId, which are capitalised unlike the other columns.
     */
    private String cloudMeshId;
    private String cloudTenantId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getConcurrentConnections() {
        return concurrentConnections;
    }

    public void setConcurrentConnections(int concurrentConnections) {
        this.concurrentConnections = concurrentConnections;
    }

    public int getListeningMode() {
        return listeningMode;
    }

    public void setListeningMode(int listeningMode) {
        this.listeningMode = listeningMode;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public String getCloudMeshId() {
        return cloudMeshId;
    }

    public void setCloudMeshId(String cloudMeshId) {
        this.cloudMeshId = cloudMeshId;
    }

    public String getCloudTenantId() {
        return cloudTenantId;
    }

    public void setCloudTenantId(String cloudTenantId) {
        this.cloudTenantId = cloudTenantId;
    }
}
