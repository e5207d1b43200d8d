/*
 * Wraps a BluetoothGatt client for one BleDevice: open calls connectGatt with a private platform
 * callback that forwards each event to the current GattCallback, passing this wrapper instead of
 * the raw handle. writeCharacteristic swaps that callback, so every later event of any kind goes
 * to the last one given. The other methods use gatt directly, so they need open to have succeeded
 * or a connection event to have set it.
 */
package com.calterex.internal.mesh_le.wrappers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.UUID;

/**
 * A GATT client connection to a BleDevice; its events go to a GattCallback.
 */
public class GattConnection {
    private final BleDevice device;
    /**
     * Volatile so that a callback replaced by writeCharacteristic is seen by the thread that
     * delivers platform events.
     */
    private volatile GattCallback callback;
    /**
     * Set by open and by the first connection event, whichever comes first; it is null until one
     * of them runs.
     */
    private volatile BluetoothGatt gatt;

    private final BluetoothGattCallback events = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // The first event can come before connectGatt has returned the handle.
            gatt = g;
            callback.onConnectionStateChange(GattConnection.this, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            callback.onServicesDiscovered(GattConnection.this, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            callback.onDescriptorWrite(GattConnection.this, descriptor, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            callback.onCharacteristicChanged(GattConnection.this, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            callback.onCharacteristicWrite(GattConnection.this, characteristic, status);
        }
    };

    GattConnection(BleDevice device, GattCallback callback) {
        this.device = device;
        this.callback = callback;
    }

    boolean open(Context context, boolean autoConnect) {
        BluetoothGatt g = device.getDevice().connectGatt(context, autoConnect, events);
        if (g != null) {
            // A null result leaves gatt unset and makes open return false, which BleDevice.connect
            // turns into a null connection.
            gatt = g;
        }
        return g != null;
    }

    public BluetoothDevice getDevice() {
        return device.getDevice();
    }

    public BleDevice getBleDevice() {
        return device;
    }

    public boolean discoverServices() {
        return gatt.discoverServices();
    }

    public BluetoothGattService getService(UUID uuid) {
        return gatt.getService(uuid);
    }

    public boolean setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        return gatt.setCharacteristicNotification(characteristic, enable);
    }

    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        return gatt.writeDescriptor(descriptor);
    }

    /** Writes the characteristic's value; the result goes to the given callback. */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, GattCallback callback) {
        // Replaced before the write starts so that its result cannot reach the previous callback;
        // the change also holds for all later events.
        this.callback = callback;
        return gatt.writeCharacteristic(characteristic);
    }

    public void disconnect() {
        gatt.disconnect();
    }

    /** Frees the GATT client; no event follows. */
    public void close() {
        // gatt stays null when connectGatt returned null and no event arrived, so close does
        // nothing then.
        if (gatt != null) {
            gatt.close();
        }
    }
}
