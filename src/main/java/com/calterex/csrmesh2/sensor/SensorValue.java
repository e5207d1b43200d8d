package com.calterex.csrmesh2.sensor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A SensorValue is a container for information on the value of a single sensor, along
 * with what type the sensor is.
 * This class defines:
 *  - SensorType: A enumeration of all possible sensor types
 *  - A static method to return the length of values for a given SensorType
 *  - A Parcelable Creator
 *
 * The inheriting specific sensor classes define the public constructors to ensure that
 * sensor values are within the range and scaling required by the specification.
 *
 */
public class SensorValue implements Parcelable {
    /** A enumeration of possible sensor types */
    public enum SensorType {
        /**
         * Constants travel through a Parcel by ordinal, so new ones belong at the end and existing
         * ones must never move. UNUSED_TYPE is the only constant without an entry in valueLengths.
         */
        UNUSED_TYPE,

        // Temperature, in Kelvin-based units
        INTERNAL_AIR_TEMPERATURE,
        EXTERNAL_AIR_TEMPERATURE,
        DESIRED_AIR_TEMPERATURE,

        // Humidity measured 0-100%
        INTERNAL_HUMIDITY,
        EXTERNAL_HUMIDITY,

        // External dewpoint, in Kelvin-based units
        EXTERNAL_DEWPOINT,

        // Boolean values (0 or 1)
        INTERNAL_DOOR,
        EXTERNAL_DOOR,
        INTERNAL_WINDOW,
        EXTERNAL_WINDOW,

        // Value in watts per square meter
        SOLAR_ENERGY,

        // Number of times devices has been activated
        NUMBER_OF_ACTIVATIONS,

        // Fridge related sensors
        FRIDGE_TEMPERATURE,
        DESIRED_FRIDGE_TEMPERATURE,
        FREEZER_TEMPERATURE,
        DESIRED_FREEZER_TEMPERATURE,

        // Oven related sensors
        OVEN_TEMPERATURE,
        DESIRED_OVEN_TEMPERATURE,
        SEAT_OCCUPIED,
        WASHING_MACHINE_STATE,
        DISH_WASHER_STATE,
        CLOTHES_DRYER_STATE,
        TOASTER_STATE,

        // Air quality related sensors
        // PPM values
        CARBON_DIOXIDE,
        CARBON_MONOXIDE,
        SMOKE,

        // Water level and water temperature sensors
        WATER_LEVEL,
        HOT_WATER_TEMPERATURE,
        COLD_WATER_TEMPERATURE,
        DESIRED_WATER_TEMPERATURE,

        // Cooker hob sensors
        COOKER_HOB_BACK_LEFT_STATE,
        DESIRED_COOKER_HOB_BACK_LEFT_STATE,
        COOKER_HOB_FRONT_LEFT_STATE,
        DESIRED_COOKER_HOB_FRONT_LEFT_STATE,

        COOKER_HOB_BACK_MIDDLE_STATE,
        DESIRED_COOKER_HOB_BACK_MIDDLE_STATE,
        COOKER_HOB_FRONT_MIDDLE_STATE,
        DESIRED_COOKER_HOB_FRONT_MIDDLE_STATE,

        COOKER_HOB_BACK_RIGHT_STATE,
        DESIRED_COOKER_HOB_BACK_RIGHT_STATE,
        COOKER_HOB_FRONT_RIGHT_STATE,
        DESIRED_COOKER_HOB_FRONT_RIGHT_STATE,

        // Time, represented as minutes past midnight in 24 hour clock (min 00:00, max 23:59)
        DESIRED_WAKEUP_ALARM_TIME,
        DESIRED_SECOND_WAKEUP_ALARM_TIME,

        // Passive Infrared (PIR) field state - 0 is inactive, 1 is active
        PASSIVE_INFRARED_STATE,

        // Water flow, in litres per second
        WATER_FLOWING,
        DESIRED_WATER_FLOW,

        // Audio level, as dB
        AUDIO_LEVEL,
        DESIRED_AUDIO_LEVEL,

        // Fan speed, 0-100%
        FAN_SPEED,
        DESIRED_FAN_SPEED,

        // Wind speed, in km/h
        WIND_SPEED,
        WIND_SPEED_GUST,
        // Wind direction, in 16 compass points (2^4)
        WIND_DIRECTION,
        WIND_DIRECTION_GUST,

        // Rain fall, in mm
        RAIN_FALL_LAST_HOUR,
        RAIN_FALL_TODAY,

        // Atmospheric pressure, in mBar
        BAROMETRIC_PRESSURE,

        // Soil temperature, in Kelvin-based units
        SOIL_TEMPERATURE,
        // Soil moisture, presented as .5 % increments (0-200)
        SOIL_MOISTURE,

        // Window cover position, 0 (closed) to 200 (fully open)
        WINDOW_COVER_POSITION,
        DESIRED_WINDOW_COVER_POSITION,

        // For arbitrarily sized values
        GENERIC_1_BYTE,
        GENERIC_2_BYTE
    }
    /** A map of sensor types to value sizes. */
    static HashMap<SensorType, Byte> valueLengths = new HashMap<SensorType, Byte>();

    // Returns the length of values for a given SensorType
    public static int getLengthByType(SensorType type) {
        // Unboxing the map result throws NullPointerException for null or for a type with no
        // entry, such as UNUSED_TYPE.
        return valueLengths.get(type);
    }

    /** The type of this sensor **/
    private SensorType type;
    /** The value of this sensor **/
    private int value;

    /**
     * Constructor for this SensorValue.
     * @param type is the SensorType of this sensor
     * @param value is the initial value for this sensor
     */
    public SensorValue(SensorType type, int value){
        if(type == null){
            throw new IllegalArgumentException("The type cannot be null.");
        }
        // The type must be set before setValue, because setValue looks up the allowed length by
        // type.
        this.type = type;
        setValue(value);
    }

    /**
     * This leaves value at 0; subclasses call setValue afterwards to apply their own scaling.
     */
    public SensorValue(SensorType type){
        if(type == null){
            throw new IllegalArgumentException("The type cannot be null.");
        }
        this.type = type;
    }


    /**
     * Reads in the same order writeToParcel writes: ordinal, then value. The value is taken as
     * written, without going through setValue.
     */
    public SensorValue(Parcel in) {
        // An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
        type = SensorType.values()[in.readInt()];
        value = in.readInt();
    }

    public SensorType getType(){
        return type;
    }

    public byte getMaxValueSize(){
        // A type without an entry throws NullPointerException here, the same as in
        // getLengthByType.
        return valueLengths.get(type);
    }

    public int getValue(){
        return value;
    }

    public void setValue(int value){
        // The lookup comes before the range check, so a type without an entry fails with
        // NullPointerException rather than IllegalArgumentException.
        byte length = valueLengths.get(type);
        // Any bit above the type's byte length makes the value out of range
        long mask = 0xFFFFFFFF << (length * 8);
        // For 1 byte the mask is 0xFFFFFF00, so 255 passes and 256 fails. Negative values always
        // fail, since their high bits are set.
        if((value & mask) != 0){
            throw new IllegalArgumentException("Value is out of range for type. " + type.toString() + " is " + length + " bytes.");
        }
        this.value = value;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only two ints and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: ordinal first, then value.
        dest.writeInt(type.ordinal());
        dest.writeInt(value);

    }

    /**
     * Always rebuilds a plain SensorValue, so a subclass such as FanSpeed comes back as the base
     * class with the same type and value.
     */
    public static final Parcelable.Creator<SensorValue> CREATOR = new Parcelable.Creator<SensorValue>() {
        public SensorValue createFromParcel(Parcel in) {
            return new SensorValue(in);
        }

        public SensorValue[] newArray(int size) {
            return new SensorValue[size];
        }
    };


    /**
     * Adds the offset only, with no rounding or scaling. For example, 20 °C gives 293.15 K.
     */
    public static double convertCelsiusToKelvin(double value) {
        return value + 273.15;
    }

    /**
     * This block must stay after the valueLengths declaration, since static initializers run in
     * text order. Every type that reaches setValue needs an entry here.
     */
    static
    {
        // Temperature sensors
        valueLengths.put(SensorType.INTERNAL_AIR_TEMPERATURE, (byte) 2);
        valueLengths.put(SensorType.EXTERNAL_AIR_TEMPERATURE, (byte) 2);
        valueLengths.put(SensorType.DESIRED_AIR_TEMPERATURE, (byte) 2);
        // Entrance sensors
        // Internal sensors
        valueLengths.put(SensorType.INTERNAL_DOOR, (byte) 1);
        // External sensors
        valueLengths.put(SensorType.EXTERNAL_DOOR, (byte) 1);
        // Window sensors, true (1) or false (0)
        valueLengths.put(SensorType.INTERNAL_WINDOW, (byte) 1);
        valueLengths.put(SensorType.EXTERNAL_WINDOW, (byte) 1);
        // Solar energy sensor in watts per meter squared (W/m2)
        valueLengths.put(SensorType.SOLAR_ENERGY, (byte) 2);
        // Fan speed, in percent (0-100%)
        valueLengths.put(SensorType.FAN_SPEED, (byte) 1);
        valueLengths.put(SensorType.DESIRED_FAN_SPEED, (byte) 1);
        // Number of times this device has been activated
        valueLengths.put(SensorType.NUMBER_OF_ACTIVATIONS, (byte) 2);
        // Fridge temperature sensors
        valueLengths.put(SensorType.FRIDGE_TEMPERATURE, (byte) 2);
        valueLengths.put(SensorType.DESIRED_FRIDGE_TEMPERATURE, (byte) 2);
        valueLengths.put(SensorType.FREEZER_TEMPERATURE, (byte) 2);
        valueLengths.put(SensorType.DESIRED_FREEZER_TEMPERATURE, (byte) 2);
        // Oven temperature sensors
        valueLengths.put(SensorType.OVEN_TEMPERATURE, (byte) 2);
        valueLengths.put(SensorType.DESIRED_OVEN_TEMPERATURE, (byte) 2);
        valueLengths.put(SensorType.SEAT_OCCUPIED, (byte) 1);
        // Washing machine state
        valueLengths.put(SensorType.WASHING_MACHINE_STATE, (byte) 1);
        // Dishwasher state
        valueLengths.put(SensorType.DISH_WASHER_STATE, (byte) 1);
        // Clothes dryer state
        valueLengths.put(SensorType.CLOTHES_DRYER_STATE, (byte) 1);
        // Toaster state
        valueLengths.put(SensorType.TOASTER_STATE, (byte) 1);
        // Air quality sensors
        valueLengths.put(SensorType.CARBON_DIOXIDE, (byte) 2);
        valueLengths.put(SensorType.CARBON_MONOXIDE, (byte) 2);
        valueLengths.put(SensorType.SMOKE, (byte) 2);
        // Water tank state
        valueLengths.put(SensorType.WATER_LEVEL, (byte) 1);
        // Hot water temperature
        valueLengths.put(SensorType.HOT_WATER_TEMPERATURE, (byte) 2);
        // Cold water temperature
        valueLengths.put(SensorType.COLD_WATER_TEMPERATURE, (byte) 2);
        // Desired water temperature
        valueLengths.put(SensorType.DESIRED_WATER_TEMPERATURE, (byte) 2);
        // Cooker hob state
        valueLengths.put(SensorType.COOKER_HOB_BACK_LEFT_STATE, (byte) 1);
        valueLengths.put(SensorType.DESIRED_COOKER_HOB_BACK_LEFT_STATE, (byte) 1);
        valueLengths.put(SensorType.COOKER_HOB_FRONT_LEFT_STATE, (byte) 1);
        valueLengths.put(SensorType.DESIRED_COOKER_HOB_FRONT_LEFT_STATE, (byte) 1);

        valueLengths.put(SensorType.COOKER_HOB_BACK_MIDDLE_STATE, (byte) 1);
        valueLengths.put(SensorType.DESIRED_COOKER_HOB_BACK_MIDDLE_STATE, (byte) 1);
        valueLengths.put(SensorType.COOKER_HOB_FRONT_MIDDLE_STATE, (byte) 1);
        valueLengths.put(SensorType.DESIRED_COOKER_HOB_FRONT_MIDDLE_STATE, (byte) 1);

        valueLengths.put(SensorType.COOKER_HOB_BACK_RIGHT_STATE, (byte) 1);
        valueLengths.put(SensorType.DESIRED_COOKER_HOB_BACK_RIGHT_STATE, (byte) 1);
        valueLengths.put(SensorType.COOKER_HOB_FRONT_RIGHT_STATE, (byte) 1);
        valueLengths.put(SensorType.DESIRED_COOKER_HOB_FRONT_RIGHT_STATE, (byte) 1);

        // Minutes past midnight reach 1439 at 23:59, which is beyond one byte, so these take 2
        // bytes.
        valueLengths.put(SensorType.DESIRED_WAKEUP_ALARM_TIME, (byte) 2);
        valueLengths.put(SensorType.DESIRED_SECOND_WAKEUP_ALARM_TIME, (byte) 2);
        valueLengths.put(SensorType.PASSIVE_INFRARED_STATE, (byte) 1);
        valueLengths.put(SensorType.WATER_FLOWING, (byte) 2);
        valueLengths.put(SensorType.DESIRED_WATER_FLOW, (byte) 2);
        valueLengths.put(SensorType.AUDIO_LEVEL, (byte) 1);
        valueLengths.put(SensorType.DESIRED_AUDIO_LEVEL, (byte) 1);

        // Air humidity sensors
        valueLengths.put(SensorType.INTERNAL_HUMIDITY, (byte) 1);
        valueLengths.put(SensorType.EXTERNAL_HUMIDITY, (byte) 1);

        // Weather
        valueLengths.put(SensorType.WIND_DIRECTION, (byte) 1);
        valueLengths.put(SensorType.WIND_DIRECTION_GUST, (byte) 1);
        valueLengths.put(SensorType.BAROMETRIC_PRESSURE, (byte) 2);

        // Soil temperature sensor
        valueLengths.put(SensorType.SOIL_TEMPERATURE, (byte) 2);
        valueLengths.put(SensorType.RAIN_FALL_TODAY, (byte) 2);
        valueLengths.put(SensorType.RAIN_FALL_LAST_HOUR, (byte) 2);
        // Soil humidity sensors
        valueLengths.put(SensorType.SOIL_MOISTURE, (byte) 1);

        // Weather
        valueLengths.put(SensorType.WIND_SPEED, (byte) 2);
        valueLengths.put(SensorType.WIND_SPEED_GUST, (byte) 2);

        // External dewpoint sensor
        valueLengths.put(SensorType.EXTERNAL_DEWPOINT, (byte) 2);

        valueLengths.put(SensorType.WINDOW_COVER_POSITION, (byte) 1);
        valueLengths.put(SensorType.DESIRED_WINDOW_COVER_POSITION, (byte) 1);

        //To create a generic sensor if needed.
        //GENERIC_1_BYTE holds values up to 255.  GENERIC_2_BYTE holds values up to 65535.
        valueLengths.put(SensorType.GENERIC_1_BYTE, (byte) 1);
        valueLengths.put(SensorType.GENERIC_2_BYTE, (byte) 2);
    }

}
