package com.calterex.csrmesh2;

import com.calterex.csrmesh2.sensor.SensorValue;
import com.calterex.internal.mesh_le.ModelCommands;

/**
 * Actuator model. Values arrive as library message 221 with the keys DeviceIdSrc, SENSORTYPE and
 * SENSORVALUE1.
 */
public final class ActuatorModelApi {

    /**
     * @return the request id, or 0 when no acknowledgement was asked for.
     */
    public static int setValue(int deviceId, SensorValue value, boolean acknowledged) {
        return ModelCommands.setActuatorValue(deviceId, value, acknowledged);
    }

    /**
     * @return the request id.
     */
    public static int getValue(int deviceId, SensorValue.SensorType type) {
        return ModelCommands.requestActuatorValue(deviceId, type);
    }
}
