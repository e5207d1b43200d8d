/*
 * Keeps an in-memory map of devices keyed by id, filled from DBManager when constructed and kept
 * in step as devices are created, updated or removed. It subscribes itself to App.bus, and a
 * PLACE_CHANGED event throws the map away and reloads it from the database.
 */
package com.lorvivio.havellssmart.data.model.devices;

import android.util.Log;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.events.MeshSystemEvent;
import com.lorvivio.havellssmart.ui.utils.ApplicationUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceManager {

    /**
     * A device whose id matches an existing key replaces the earlier entry.
     */
    private HashMap<Integer, Device> mDevices = new HashMap<>();
    private DBManager mDBManager;
    private App mApp;

    public DeviceManager(App app, DBManager dbManager) {
        mApp = app;
        mDBManager = dbManager;
        List<Device> devices = mDBManager.getAllDevicesList();

        for (int i = 0; i < devices.size(); i++) {
            mDevices.put(devices.get(i).getId(), devices.get(i));
        }
        Log.d(getClass().getName(), mDevices.toString());
        // Registration happens in the constructor, so the instance receives bus events for as long
        // as it exists.
        App.bus.register(this);
    }

    public Device getDeviceById(int id) {
        // Returns null when no device with this id is cached.
        return mDevices.get(id);
    }

    public List<Device> getAllDevicesList() {
        // The map values are copied into a new list before sorting, so sorting never touches the
        // map itself.
        return ApplicationUtils.sortDevicesListAlphabetically(new ArrayList<Device>(mDevices.values()));
    }

    /**
     * With isFromDB true the device is first written through DBManager and the returned object is
     * cached under its own id; otherwise it is only cached.
     */
    public Device createOrUpdateDevice(Device device, boolean isFromDB) {
        if (isFromDB) {
            Device dev = mDBManager.createOrUpdateDevice(device);
            mDevices.put(dev.getId(), dev);
            return dev;
        } else {
            mDevices.put(device.getId(), device);
            return device;
        }

    }

    /**
     * Reads ids straight from the database, not from the cache.
     */
    public List<Integer> getAllDevicesIDsList() {
        return mDBManager.getAllDevicesIDsList();
    }

    public void removeDevice(int id) {
        mDBManager.removeDevice(id);
        mDevices.remove(id);
    }

    public void refreshInfo() {
        List<Device> devices = mDBManager.getAllDevicesList();
        // Clearing first ensures devices no longer in the database do not linger in the map.
        mDevices.clear();
        for (int i = 0; i < devices.size(); i++) {
            mDevices.put(devices.get(i).getId(), devices.get(i));
        }
        Log.d(getClass().getName(), mDevices.toString());
    }

    @Subscribe
    public void onEvent(MeshSystemEvent event) {
        switch (event.what) {
            case PLACE_CHANGED:
                refreshInfo();
                break;
            default:
                break;
        }
    }
}
