package com.calterex.internal.mesh_le;

import com.calterex.internal.mesh_le.wrappers.BleDevice;

/**
 * Extend this class to be informed of responses received over a BLE connection.
 */
public class ResponseListener {

    /**
     * Called when a response is received.
     *
     * @param device The device that sent the response
     * @param responseID ID of the response received on that connection.
     * @param responseData Data contained in the received response.
     */
    public void onResponse(BleDevice device, int responseID, byte[] responseData) {}
}
