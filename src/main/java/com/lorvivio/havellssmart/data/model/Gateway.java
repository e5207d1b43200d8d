/*
 * Holds one gateway row. TableGateways.createContentValues writes every field but id, and
 * getGatewayFromCursor reads each one back by column name, so a new field needs a column constant,
 * a put and a setter call there.
 */
package com.lorvivio.havellssmart.data.model;

import com.lorvivio.havellssmart.Constants;

/**
 * A row of the "gateway" table; id stays -1 until stored.
 */
public class Gateway {

    /**
     * getGatewayFromCursor sets it from _ID, but createContentValues never writes it.
     */
    private int id = Constants.INVALID_VALUE;
    private String name;
    private String host;
    /**
     * Kept as a String and read back with Cursor.getString, so no numeric check happens here.
     */
    private String port;
    private String uuid;
    private String basePath;
    /**
     * state, deviceHash, deviceID and placeID have no initializer and start at 0, unlike id.
     */
    private int state;
    private int deviceHash;
    private int deviceID;
    private int placeID;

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

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDeviceHash() {
        return deviceHash;
    }

    public void setDeviceHash(int deviceHash) {
        this.deviceHash = deviceHash;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public int getPlaceID() {
        return placeID;
    }

    public void setPlaceID(int placeID) {
        this.placeID = placeID;
    }
}
