package com.calterex.csrmesh2;

import com.calterex.internal.mesh_le.LightCommands;

/**
 * Light model over LightCommands. Replies arrive as library message 0xcf with the keys
 * POWERSTATE, LEVEL, RED, GREEN, BLUE, COLORTEMP and SUPPORTS.
 */
public final class LightModelApi {

    /**
     * @return the request id, or 0 when no acknowledgement was asked for.
     */
    public static int setLevel(int deviceId, int level, boolean acknowledged) {
        return LightCommands.setLevel(deviceId, level, acknowledged);
    }

    /**
     * @return the request id.
     */
    public static int getState(int deviceId) {
        return LightCommands.requestStatus(deviceId);
    }
}
