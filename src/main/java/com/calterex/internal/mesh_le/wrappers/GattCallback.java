/*
 * Abstract receiver to which GattConnection forwards each platform GATT event. It is handed the
 * connection wrapper in place of the raw BluetoothGatt, with status and state values passed on
 * unchanged.
 */
package com.calterex.internal.mesh_le.wrappers;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Receives the events of a GattConnection.
 */
public abstract class GattCallback {
    public abstract void onConnectionStateChange(GattConnection connection, int status, int newState);

    public abstract void onServicesDiscovered(GattConnection connection, int status);

    public abstract void onDescriptorWrite(GattConnection connection, BluetoothGattDescriptor descriptor, int status);

    public abstract void onCharacteristicChanged(GattConnection connection, BluetoothGattCharacteristic characteristic);

    public abstract void onCharacteristicWrite(GattConnection connection, BluetoothGattCharacteristic characteristic, int status);
}
