/*
 * Base class for mesh devices: subclasses supply only getType, and this class keeps the stored
 * fields plus two derived views. Supported models come from two 64-bit masks. Group membership is
 * a slot array sized by setNumGroups and exported either as a list or as packed bytes.
 */
package com.lorvivio.havellssmart.data.model.devices;

import com.lorvivio.havellssmart.Constants;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A mesh device as stored in the "devices" table. id is the row id and stays -1 until the device
 * is stored; deviceID is the mesh address.
 */
public abstract class Device {

    /**
     * Stays at Constants.INVALID_VALUE until setId, while the other int fields start at 0.
     */
    private int id = Constants.INVALID_VALUE;
    private int deviceHash;
    private int deviceID;
    private String name;
    private int appearance;
    private int areaEntityID;
    private long modelHigh;
    private long modelLow;
    /**
     * setNumGroups keeps this equal to groups.length, but setGroups replaces the array without
     * touching it.
     */
    private int numGroups;
    /**
     * One slot per group the device can join; 0 marks a free slot.
     */
    private int[] groups = new int[0];
    private byte[] uuid;
    private long authCode;
    private int model;
    private int placeID;
    private boolean favourite;
    private boolean associated;
    private boolean associatedToAPlace;
    private String uuidString;

    public abstract int getType();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAppearance() {
        return appearance;
    }

    public void setAppearance(int appearance) {
        this.appearance = appearance;
    }

    public int getAreaEntityID() {
        return areaEntityID;
    }

    public void setAreaEntityID(int areaEntityID) {
        this.areaEntityID = areaEntityID;
    }

    public long getModelHigh() {
        return modelHigh;
    }

    public void setModelHigh(long modelHigh) {
        this.modelHigh = modelHigh;
    }

    public long getModelLow() {
        return modelLow;
    }

    public void setModelLow(long modelLow) {
        this.modelLow = modelLow;
    }

    /**
     * Model numbers whose bit is set: bit n of modelLow is model n, bit n of modelHigh is model
     * 64 + n.
     */
    public List<Integer> getModelsSupported() {
        List<Integer> models = new ArrayList<>();
        // i % 64 picks the bit within the chosen mask. Example: modelLow = 5 (bits 0 and 2) with
        // modelHigh = 2 (bit 1) yields [0, 2, 65].
        for (int i = 0; i < 128; i++) {
            long bits = i < 64 ? modelLow : modelHigh;
            if (((bits >>> (i % 64)) & 1) == 1) {
                models.add(i);
            }
        }
        return models;
    }

    public int getNumGroups() {
        return numGroups;
    }

    /**
     * Resizes the slots to numGroups, keeping the groups already held in the slots that remain.
     */
    public void setNumGroups(int numGroups) {
        this.numGroups = numGroups;
        // numGroups is already assigned above, so a negative value throws
        // NegativeArraySizeException here after numGroups has changed but before groups has.
        int[] newGroups = new int[numGroups];
        // Example: slots [5, 7, 9] resized to 2 give [5, 7], and resized to 4 give [5, 7, 9, 0],
        // with the new slot free.
        System.arraycopy(groups, 0, newGroups, 0, Math.min(groups.length, numGroups));
        groups = newGroups;
    }

    public int[] getGroups() {
        // Returns the live array, so writes through it change this device.
        return groups;
    }

    public void setGroups(int[] groups) {
        this.groups = groups;
    }

    public void setGroup(int slot, int groupId) {
        // slot must be within 0 to groups.length - 1, or ArrayIndexOutOfBoundsException is thrown.
        // Writing 0 frees the slot.
        groups[slot] = groupId;
    }

    public List<Integer> getGroupsList() {
        List<Integer> list = new ArrayList<>();
        // Free slots are included as 0 values, so the list length is always groups.length.
        for (int group : groups) {
            list.add(group);
        }
        return list;
    }

    /**
     * Four big-endian bytes per slot; ApplicationUtils.byteArrayToIntArray reads them back.
     */
    public byte[] getGroupsByteArray() {
        // Example: slots [1, 258] give eight bytes 00 00 00 01 00 00 01 02. The int view writes
        // into the same backing array that array() returns.
        ByteBuffer buffer = ByteBuffer.allocate(groups.length * 4);
        buffer.asIntBuffer().put(groups);
        return buffer.array();
    }

    public byte[] getUuid() {
        return uuid;
    }

    public void setUuid(byte[] uuid) {
        this.uuid = uuid;
    }

    public long getAuthCode() {
        return authCode;
    }

    public void setAuthCode(long authCode) {
        this.authCode = authCode;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getPlaceID() {
        return placeID;
    }

    public void setPlaceID(int placeID) {
        this.placeID = placeID;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isAssociated() {
        return associated;
    }

    public void setAssociated(boolean associated) {
        this.associated = associated;
    }

    public boolean isAssociatedToAPlace() {
        return associatedToAPlace;
    }

    public void setAssociatedToAPlace(boolean associatedToAPlace) {
        this.associatedToAPlace = associatedToAPlace;
    }

    public String getUuidString() {
        return uuidString;
    }

    public void setUuidString(String uuidString) {
        this.uuidString = uuidString;
    }
}
