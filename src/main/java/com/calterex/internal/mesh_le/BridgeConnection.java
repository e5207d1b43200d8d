package com.calterex.internal.mesh_le;

import com.calterex.internal.mesh_le.wrappers.GattConnection;

import java.util.UUID;

/**
 * One connected bridge: its GATT link, whether it uses the control point characteristics and the
 * characteristics whose notifications are enabled.
 */
public final class BridgeConnection {
    public GattConnection gatt;
    public boolean useAltUuids;
    public final UUID[] registeredUuids = new UUID[2];
}
