/*
 * Stores an air temperature as Kelvin times 32 in 16 bits, and reads it back rounded to one
 * decimal in Kelvin or Celsius.
 */
package com.calterex.csrmesh2.sensor;

public final class InternalAirTemperature extends SensorValue {
    public static double KELVIN_FACTOR = 32.0;

    public  InternalAirTemperature(float kelvinvalue){
        super(SensorType.INTERNAL_AIR_TEMPERATURE);
        setValue((short)(kelvinvalue*KELVIN_FACTOR)&0xFFFF);
    }

    public double getKelvinValue(){
        return Math.round(getValue() / KELVIN_FACTOR * 10)/ 10d;
    }

    public double getCelsiusValue(){
        // A stored 9444 gives 295.125 - 273.15 = 21.975, which rounds to 22.0.
        return Math.round((getValue() / KELVIN_FACTOR - 273.15) * 10)/ 10d;
    }
}
