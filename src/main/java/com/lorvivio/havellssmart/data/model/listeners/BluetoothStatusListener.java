/*
 * Callback through which an implementer is told whether Bluetooth is enabled.
 */
package com.lorvivio.havellssmart.data.model.listeners;

public interface BluetoothStatusListener {

    public void getBluetoothStatus(boolean isEnabled);

}
