package com.lorvivio.havellssmart.api;

import com.calterex.csrmesh2.PowerModelApi;
import com.calterex.csrmesh2.PowerState;

/**
 * Power model calls over the current channel, which is Bluetooth. The reply is POWER_STATE.
 */
public class PowerModel {

    public static int setState(int deviceId, PowerState state, boolean acknowledged) {
        return PowerModelApi.setState(deviceId, state, acknowledged);
    }
}
