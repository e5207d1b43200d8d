/*
 * Static UI helpers: a two-character type code cut from a device id, a bounded random number, an
 * integer percentage, byte-to-hex text, a toast cut short after a delay, and a fixed list of
 * preset strings.
 */
package com.lorvivio.havellssmart.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.Random;

public class CommonClass {
    private static Context mContext;
    /**
     * Delay in milliseconds after which shortToast cancels its toast.
     */
    private static long SHORT_DELAY = 800;


    public static String getDeviceIdentity(String uuid) {

        String deviceType = "";
        if (uuid.replace("-", "").length() >= 18) {
            uuid = uuid.replace("-", "");
            // Takes the two characters 18 to 16 from the end of the dash-free id. Ids of fewer
            // than 18 characters without their dashes give "".
            deviceType = uuid.substring(uuid.length() - 18, uuid.length() - 16);
        }
        return deviceType;

    }

    /**
     * The result is in 10 to 619: nextInt(610) gives 0 to 609, then 10 is added.
     */
    public static int getRandomNumber(int min) {
        Random r = new Random();
        int Low = 10;
        int High = 620;
        return r.nextInt(High - Low) + Low;
    }


    /**
     * Integer division truncates, so 1 of 3 gives 33; a max of 0 throws ArithmeticException.
     */
    public static int getPercentageValue(int value, int max) {
        return (value * 100) / max;
    }

    /**
     * Each byte becomes two lowercase hex digits, with negatives shown as their unsigned value:
     * {0x12, -1} gives "12ff", and an empty array gives "".
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a)

            sb.append(String.format("%02x", b));
        return sb.toString();
    }


    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread.
     */
    public static void shortToast(final Activity activity, String message) {
        final Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                toast.cancel();
            }
        }, SHORT_DELAY);
    }

    /**
     * Builds a new array on each call, so a caller's changes don't reach other callers.
     */
    public static String[] getPresetValues(){

        String presetValues[] = {"85","230","106","230","127","230","148","230","170","230","191","230","212","230","233","230","255","230","255","230","255","230","255","230","226","230","198","230","169","230","141","230","113","230","84","230","56","230","28","230","0","230","21","230","42","230","63","230","85","230","106","230","127","230","148","230","170","230","191","230","212","230","233","230","255","230","255","230","255","230","255","230","226","230","198","230","169","230","141","230","113","230","84","230","56","230","28","230","0","230","21","230","42","230","63","230"};

        Log.i(">>>CommonClass", "PresetSize"+presetValues.length );
        return presetValues;
    }


}
