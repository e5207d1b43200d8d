package com.calterex.internal.mesh_le.wrappers;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * A remote Bluetooth LE device.
 */
public class BleDevice {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /**
     * Opens a GATT connection whose events go to the callback.
     *
     * @return the connection, or null when the stack refuses it
     */
    public GattConnection connect(Context context, boolean autoConnect, GattCallback callback) {
        GattConnection connection = new GattConnection(this, callback);
        return connection.open(context, autoConnect) ? connection : null;
    }
}
