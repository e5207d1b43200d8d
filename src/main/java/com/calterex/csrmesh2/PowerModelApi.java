package com.calterex.csrmesh2;

import com.calterex.internal.mesh_le.ModelCommands;

/**
 * Power model. Replies arrive as library message 0xd0 with the key POWERSTATE (0 off, 1 on).
 */
public final class PowerModelApi {

    /**
     * @return the request id, or 0 when no acknowledgement was asked for.
     */
    public static int setState(int deviceId, PowerState state, boolean acknowledged) {
        return ModelCommands.setPowerState(deviceId, state, acknowledged);
    }

    /**
     * @return the request id.
     */
    public static int getState(int deviceId) {
        return ModelCommands.requestPowerState(deviceId);
    }
}
