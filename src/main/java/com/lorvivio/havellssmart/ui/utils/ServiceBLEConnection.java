/*
 * Broadcast receiver that prints a device-connected line to standard output for every intent it
 * receives.
 */
package com.lorvivio.havellssmart.ui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceBLEConnection extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        intent.getBooleanExtra("BLE_CONNECTED",false);
        System.out.println("ServiceBLEConnection-----broadcsat receiver: device connected");
    }
}
