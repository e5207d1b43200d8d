/*
 * Maps a device appearance code to a new, empty Device subclass instance; any unmatched code
 * yields an UnknownDevice, so the result is never null.
 */
package com.lorvivio.havellssmart.data.model.devices;

public class DeviceFactory {

    public static Device getDevice(int appearance) {
        if (appearance == AppearanceDevice.LIGHT_APPEARANCE) {
            return new LightDevice();
        } else if (appearance == AppearanceDevice.HEATER_APPEARANCE || appearance == AppearanceDevice.SENSOR_APPEARANCE) {
            return new TemperatureDevice();
        } else {
            return new UnknownDevice();
        }
    }

}
