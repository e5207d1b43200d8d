/*
 * Shared values: a device id floor, command bytes paired with reply code strings, and
 * two-character device type codes.
 */
package com.lorvivio.havellssmart.ui.utils;

public class Constants {

    public static int MIN_DEVICE_ID = 32768;


    /**
     * Each _RESULT string is its command byte as two hex digits, the form byteArrayToHex prints:
     * 18 is 0x12.
     */
    public static final byte SET_SCHEDULES=18;
    public static final String SET_SCHEDULES_RESULT="12";


    public static final byte SYNC_TIME=17;
    public static final String SYNC_TIME_RESULT="11";

    public static final byte GET_SCHEDULES=19;
    public static final String GET_SCHEDULES_RESULT="13";

    public static final byte GET_STATUS=20;
    public static final String CONNECTED_DEVICE_ID = "connected device id";
    public static final String GET_STATUS_RESULT="14";

    public static final byte GET_ENABLE=21;

    public static final String GET_POWER_STATE="50";

    /**
     * Type codes are two characters, the length getDeviceIdentity returns; LIGHT and
     * LIGHT_CHIPMONK share "02".
     */
    public static String LIGHT = "02";
    public static String TUNABLE = "00";


    public static String SPLUNK_MINT_KEY = "YOUR_SPLUNK_MINT_KEY";

    public static String SP_LIGHT = "light_prefs";

    public static String FAN = "08";
    public static String LIGHT_CHIPMONK = "02";

}
