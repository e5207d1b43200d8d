package com.lorvivio.havellssmart.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Session values shared between screens. The group power states are the last on/off each group
 * control screen (light, tunable white, fan) sent; they live for the app process only.
 */
public class SessionManager {

    private static final String KEY_GROUP_CREATED_USER_ID = "groupCreatedUserID";

    private static boolean lightGroupPowerState;
    private static boolean twGroupPowerState;
    private static boolean fanGroupPowerState;

    private final SharedPreferences mPref;

    public SessionManager(Context context) {
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Id of the login that created the stored groups, or null when none is stored.
     */
    public String getGroupCreatedUserID() {
        return mPref.getString(KEY_GROUP_CREATED_USER_ID, null);
    }

    public static boolean getLightGroupPowerState() {
        return lightGroupPowerState;
    }

    public static void setLightGroupPowerState(boolean state) {
        lightGroupPowerState = state;
    }

    public static boolean getTWGroupPowerState() {
        return twGroupPowerState;
    }

    public static void setTWGroupPowerState(boolean state) {
        twGroupPowerState = state;
    }

    public static boolean getFanGroupPowerState() {
        return fanGroupPowerState;
    }

    public static void setFanGroupPowerState(boolean state) {
        fanGroupPowerState = state;
    }
}
