/*
 * Carries one mesh reply as a kind plus a Bundle; the constructor stores both as given, and data
 * is the field inherited from MeshEvent.
 */
package com.lorvivio.havellssmart.events;

import android.os.Bundle;

/**
 * A reply from the mesh; the keys in data depend on what.
 */
public class MeshResponseEvent extends MeshEvent {

    /**
     * TIMEOUT and ERROR sit beside the reply kinds, so a handler that switches on what also covers
     * failures.
     */
    public enum ResponseEvent {
        DEVICE_UUID,
        DEVICE_APPEARANCE,
        ASSOCIATION_PROGRESS,
        DEVICE_ASSOCIATED,
        CONFIG_INFO,
        GROUP_NUMBER_OF_MODEL_GROUPIDS,
        GROUP_MODEL_GROUPID,
        TIMEOUT,
        ERROR,
        POWER_STATE,
        LIGHT_STATE,
        ACTUATOR_VALUE,
        SENSOR_VALUE,
        DATA_RECEIVE_BLOCK
    }

    public ResponseEvent what;

    public MeshResponseEvent(ResponseEvent what, Bundle data) {
        this.what = what;
        this.data = data;
    }
}
