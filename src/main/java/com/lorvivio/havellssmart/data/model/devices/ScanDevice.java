package com.lorvivio.havellssmart.data.model.devices;

import android.os.SystemClock;

import com.lorvivio.havellssmart.Constants;

/**
 * An unassociated device found by a scan. It has no mesh address or auth code yet; its name and
 * type come from the appearance once the device reports it.
 */
public class ScanDevice {

    public String uuid;
    public int rssi;
    public int ttl;
    public int uuidHash;
    /**
     * When the scan last heard from the device (SystemClock.elapsedRealtime).
     */
    public long lastUpdate;

    private AppearanceDevice mAppearance;

    public ScanDevice(String uuid, int rssi, int uuidHash, int ttl) {
        this.uuid = uuid;
        this.rssi = rssi;
        this.uuidHash = uuidHash;
        this.ttl = ttl;
        updated();
    }

    public void updated() {
        lastUpdate = SystemClock.elapsedRealtime();
    }

    public boolean hasAppearance() {
        return mAppearance != null;
    }

    public void setAppearance(AppearanceDevice appearance) {
        mAppearance = appearance;
    }

    public int getAppearance() {
        return mAppearance != null ? mAppearance.getAppearanceType() : Constants.INVALID_VALUE;
    }

    public String getName() {
        return mAppearance != null ? mAppearance.getShortName() : uuid;
    }

    public int getUuidHash() {
        return uuidHash;
    }

    /**
     * 0: the mesh address is given only at association.
     */
    public int getDeviceID() {
        return 0;
    }

    /**
     * Constants.INVALID_VALUE: association then runs without an auth code.
     */
    public long getAuthCode() {
        return Constants.INVALID_VALUE;
    }
}
