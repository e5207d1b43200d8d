package com.calterex.csrmesh2;

import com.calterex.internal.mesh_le.DataCommands;

/**
 * Vendor data model. A device's own blocks arrive as library message 214 with the keys DATA and
 * DeviceIdSrc.
 */
public final class DataModelApi {

    /**
     * Sends the data as one block of at most 10 bytes. A block is never acknowledged, whatever
     * acknowledged says; every caller sends unacknowledged.
     *
     * @return 0, as nothing waits for a reply.
     */
    public static int sendData(int deviceId, byte[] data, boolean acknowledged) {
        return DataCommands.sendBlock(deviceId, data);
    }
}
