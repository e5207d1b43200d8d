package com.lorvivio.havellssmart.api;

import android.graphics.Color;

import com.calterex.csrmesh2.LightModelApi;
import com.calterex.internal.mesh_le.LightCommands;

/**
 * Light model calls over the current channel, which is Bluetooth. The reply is LIGHT_STATE.
 */
public class LightModel {

    /**
     * Fades to the colour's red, green and blue; its alpha is the level.
     */
    public static int setRgb(int deviceId, int color, int duration, boolean acknowledged) {
        return LightCommands.setColorFade(deviceId, Color.red(color), Color.green(color), Color.blue(color),
                Color.alpha(color), duration, acknowledged);
    }

    public static int setLevel(int deviceId, int level, boolean acknowledged) {
        return LightModelApi.setLevel(deviceId, level, acknowledged);
    }
}
