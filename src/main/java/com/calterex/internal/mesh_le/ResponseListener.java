package com.calterex.internal.mesh_le;

import com.calterex.internal.mesh_le.wrappers.BleDevice;

/**
 * Extend this class to be informed of the advertisements a BLE scan receives.
 */
public class ResponseListener {

    /**
     * Called when an advertisement is received.
     *
     * @param device The device that sent the advertisement
     * @param rssi The signal strength it was received with.
     * @param scanRecord The advertisement's scan record.
     */
    public void onResponse(BleDevice device, int rssi, byte[] scanRecord) {}
}
