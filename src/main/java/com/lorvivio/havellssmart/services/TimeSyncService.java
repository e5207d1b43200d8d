/*
 * Sends the current wall-clock time to mesh devices that report a reboot. While the service is
 * alive, it is registered on App.bus and receives MeshResponseEvent messages. For a data block
 * whose hex starts with "1100", it reads the local time into the hour, minute and seconds fields.
 * It then sends a ten-byte reply to the device that sent the block. readCurrentTime must run
 * before the reply bytes are built, because it is their only source.
 */
package com.lorvivio.havellssmart.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.calterex.csrmesh2.DataModelApi;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.ui.utils.CommonClass;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeSyncService extends Service {

    public int counter = 0;
    private int hour, minute, seconds;

    private String TAG = ">>>" + TimeSyncService.class.getSimpleName();

    public TimeSyncService() {

    }


    public TimeSyncService(Context applicationContext) {
        super();
        Log.i("HERE", "here I am!");
    }

    /**
     * The running service listens on the bus from its creation to its end.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        App.bus.register(this);
    }

    @Override
    public void onDestroy() {
        App.bus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(MeshResponseEvent eventMessage) {

        // The source device id is read for every event, and it is the address the time reply goes
        // to.
        int deviceId = eventMessage.data.getInt("DeviceIdSrc");
        switch (eventMessage.what)
        {
            case DATA_RECEIVE_BLOCK:
                byte[] buffer = eventMessage.data.getByteArray("DATA");
                final String hex = CommonClass.byteArrayToHex(buffer);
                Log.i(TAG, "DATA_RECEIVE_BLOCK---" + hex);
                // Only the first two hex characters are checked against the time-sync opcode "11";
                // other blocks are logged and ignored.
                String splitFirstChar = hex.substring(0, 2);
                if (splitFirstChar != null && splitFirstChar.equals("11")) {
                    String deviceRestart = hex.substring(2, 4);
                    // "1100" means the device has rebooted and needs the current time
                    if (deviceRestart != null && deviceRestart.equals("00")) {
                        readCurrentTime();
                        Log.i(TAG, "Device is rebooted" + "\nhour---" + hour + "\nmintue---" + minute + "\nseconds---" + seconds);
                        byte byTimeSyncOpcode = (byte) 0x11;
                        byte byTimeSyncPayload_ResponseType = (byte) 0x00;
                        byte byTimeSyncPayload_hour = (byte) hour;
                        byte byTimeSyncPayload_min = (byte) minute;
                        byte byTimeSyncPayload_second = (byte) seconds;

                        byte byTimerOpcode = (byte) 0xFF;
                        byte byTimeSyncPayload_Action = (byte) 0xFF;
                        byte byTimeSyncPayload_SchHour = (byte) 0xFF;
                        byte byTimeSyncPayload_SchMint = (byte) 0xFF;
                        byte byTimeSyncPayload_SchDays = (byte) 0xFF;

                        // Layout: opcode 0x11, response type 0x00, hour, minute, second, then five
                        // 0xFF bytes; at 14:05:09 it starts 0x11 0x00 0x0E 0x05 0x09.
                        byte[] byTime = {byTimeSyncOpcode, byTimeSyncPayload_ResponseType, byTimeSyncPayload_hour, byTimeSyncPayload_min, byTimeSyncPayload_second, byTimerOpcode,
                                byTimeSyncPayload_Action, byTimeSyncPayload_SchHour, byTimeSyncPayload_SchMint, byTimeSyncPayload_SchDays};
                        DataModelApi.sendData(deviceId, byTime, false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks Android to recreate the service after the system kills it, so
        // listening resumes.
        return START_STICKY;
    }


    public void readCurrentTime() {
        String currentTime;
        // "HH" gives a 24-hour value from 0 to 23, so hour, minute and seconds each fit in one
        // signed byte.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH-mm-ss");
        Date date = new Date();
        currentTime = simpleDateFormat.format(date);
        // The "-" separators give exactly three parts; a time of 09:07:03 parses to 9, 7 and 3.
        String[] splitTime = currentTime.split("-");
        hour = Integer.parseInt(splitTime[0]);
        minute = Integer.parseInt(splitTime[1]);
        seconds = Integer.parseInt(splitTime[2]);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only as a started service.
        return null;
    }
}
