/*
 * Plain holder of three values, each with its own getter and setter; nothing is checked or
 * converted, so any double, even NaN or a negative, is kept as given, and all three start at 0.0
 * or false.
 */
package com.lorvivio.havellssmart.data.model.status;

/**
 * Last temperatures a device reported, in degrees Celsius.
 */
public class TemperatureStatus {

    private double currentTemperature;
    private double desiredTemperature;
    /**
     * setDesiredTemperature leaves this flag as it was, so a new desired value keeps the old
     * confirmation until setDesiredTemperatureConfirmed is called.
     */
    private boolean desiredTemperatureConfirmed;

    public double getCurrentTemperature() {
        return currentTemperature;
    }

    public void setCurrentTemperature(double currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    public double getDesiredTemperature() {
        return desiredTemperature;
    }

    public void setDesiredTemperature(double desiredTemperature) {
        this.desiredTemperature = desiredTemperature;
    }

    public boolean isDesiredTemperatureConfirmed() {
        return desiredTemperatureConfirmed;
    }

    public void setDesiredTemperatureConfirmed(boolean desiredTemperatureConfirmed) {
        this.desiredTemperatureConfirmed = desiredTemperatureConfirmed;
    }
}
