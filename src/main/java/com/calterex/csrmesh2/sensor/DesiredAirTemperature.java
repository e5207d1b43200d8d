/*
 * Holds an air temperature as Kelvin times 32 in a 16-bit sensor value, read back rounded to 0.1
 * Kelvin or Celsius.
 */
package com.calterex.csrmesh2.sensor;

public final class DesiredAirTemperature extends SensorValue {
    public static double KELVIN_FACTOR = 32.0;

    public  DesiredAirTemperature(float kelvinvalue){
        super(SensorType.DESIRED_AIR_TEMPERATURE);
        // 295.15 K times 32 is 9444.8, truncated to 9444; getKelvinValue then gives 295.125,
        // rounded to 295.1.
        setValue((short)(kelvinvalue*KELVIN_FACTOR)&0xFFFF);
    }

    public double getKelvinValue(){
        return Math.round(getValue() / KELVIN_FACTOR * 10)/ 10d;
    }

    public double getCelsiusValue(){
        return Math.round((getValue() / KELVIN_FACTOR - 273.15) * 10)/ 10d;
    }
}
