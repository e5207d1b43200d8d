package com.calterex.csrmesh2.sensor;

public final class FanSpeed extends SensorValue{
    /**
     * FanSpeed
     * Constructor for this SensorValue.
     * @param value is the speed of the fan, as a percentage. e.g. '50'
     */
    public FanSpeed(int value) {
        super(SensorType.FAN_SPEED);
        // This is stricter than the 1-byte limit in setValue, which would still accept 101 to 255.
        if (value < 0 || value > 100) {
            throw new IllegalArgumentException("Value is out of range for type. FanSpeed value must be between 0 and 100.");
        }
        setValue(value);
    }
}
