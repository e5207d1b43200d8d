package com.lorvivio.havellssmart.data.model.devices;

/**
 * A heater or a temperature sensor.
 */
public class TemperatureDevice extends Device {

    @Override
    public int getType() {
        return 2;
    }
}
