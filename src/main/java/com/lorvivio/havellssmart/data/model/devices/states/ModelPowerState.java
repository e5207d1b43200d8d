/*
 * Keeps a device model's mesh power state, starting at OFF, and lets callers set it either from
 * the enum or from its ordinal.
 */
package com.lorvivio.havellssmart.data.model.devices.states;

import com.calterex.csrmesh2.PowerState;

public class ModelPowerState extends ModelState {

    public static final String POWER_STATE_KEY = "POWER_STATE_KEY";

    private PowerState state = PowerState.OFF;

    public PowerState getState() {
        return state;
    }

    public void setState(int value) {
        // An ordinal outside the enum range, such as -1 or values().length, leaves the current
        // state unchanged.
        if (value >= 0 && value < PowerState.values().length) {
            this.state = PowerState.values()[value];
        }
    }

    public void setState(PowerState newState) {
        this.state = newState;
    }

}
