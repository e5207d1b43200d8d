package com.calterex.internal.mesh_le;

import com.calterex.internal.mesh_le.wrappers.BleDevice;

/**
 * A bridge seen advertising the mesh service, a candidate to connect to.
 */
final class ScanRecord {
    private final BleDevice device;
    private final byte[] data;
    private final int rssi;
    private final long timestampNanos;

    ScanRecord(BleDevice device, byte[] data, int rssi, long timestampNanos) {
        this.device = device;
        this.data = data;
        this.rssi = rssi;
        this.timestampNanos = timestampNanos;
    }

    BleDevice getDevice() {
        return device;
    }

    int getRssi() {
        return rssi;
    }
}
