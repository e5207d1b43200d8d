package com.calterex.csrmesh2;

import com.calterex.internal.mesh_le.ModelCommands;

/**
 * Attention model: makes a device blink so that it can be found. The reply is library message
 * 0xd3 with the key ATTRACTATT.
 */
public final class AttentionModelApi {

    /**
     * @return the request id.
     */
    public static int setState(int deviceId, boolean attract, int duration) {
        return ModelCommands.setAttention(deviceId, attract, duration);
    }
}
