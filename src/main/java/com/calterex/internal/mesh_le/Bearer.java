package com.calterex.internal.mesh_le;

/**
 * A way of carrying mesh frames to and from the network.
 */
public interface Bearer {
    enum TransportType { BLE }

    TransportType getTransportType();
}
