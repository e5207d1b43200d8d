/*
 * Parses the typed colour, looks up the device's stored intensity and hands both to sendColor.
 * sendColor builds a ten-byte frame and sends it through DataModelApi, and CaptureActivity also
 * calls it on each touch. It then writes the colour and intensity into LightActivity's static
 * fields.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calterex.csrmesh2.DataModelApi;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.chipmonk_utils.RgbToPwm;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.ui.utils.Constants;

/**
 * Sends a colour typed as #RRGGBB (or a colour name) to the light or group LightActivity shows,
 * at the intensity LightActivity stored for the device.
 */
public class ColorEnterActivity extends AppCompatActivity {

    private String strGroupID;
    private int deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_enter);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        strGroupID = getIntent().getStringExtra("group_id");
        // The device id arrives as text and is parsed here, so a missing or non-numeric extra
        // throws during onCreate.
        deviceId = Integer.parseInt(getIntent().getStringExtra("device_id"));

        findViewById(R.id.btn_send_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((EditText) findViewById(R.id.et_color)).getText().toString().trim();
                int color;
                try {
                    // Six bare hex digits get a "#" prefix, so "ff8000" and "#FF8000" give the
                    // same colour. Other text goes to Color.parseColor unchanged, and text it
                    // cannot read shows the hint.
                    color = Color.parseColor(text.matches("[0-9a-fA-F]{6}") ? "#" + text : text);
                } catch (IllegalArgumentException e) {
                    Toast.makeText(ColorEnterActivity.this, "Enter a colour such as #FF8000", Toast.LENGTH_SHORT).show();
                    return;
                }
                int intensity = getSharedPreferences(Constants.SP_LIGHT, Context.MODE_PRIVATE)
                        .getInt(String.valueOf(deviceId) + 1, 50);
                sendColor(deviceId, strGroupID, color, intensity);
                finish();
            }
        });
    }

    /**
     * Sends the colour as LightActivity does: a scene frame with the RgbToPwm levels scaled by the
     * intensity percentage (10 for 0), to each device of LightActivity.mList for a group, else to
     * the device. LightActivity takes the colour and intensity over when it resumes.
     */
    static void sendColor(int deviceId, String groupId, int color, int intensity) {
        // An intensity of 0 is sent at 10 percent instead; for example, 50 gives a factor of 0.5.
        double percentage = 0.01 * (intensity == 0 ? 10 : intensity);
        double[] pwm = new RgbToPwm().RgbToPwm(Color.red(color), Color.green(color), Color.blue(color));
        byte[] value = new byte[10];
        // The first two bytes are a fixed header, followed by four level bytes and four 0xFF
        // bytes.
        value[0] = 0x10;
        value[1] = 0x01;
        for (int i = 0; i < 4; i++) {
            // Each level is scaled, truncated to an int and kept to its low eight bits; for
            // example, level 200 at intensity 50 gives 100.
            value[2 + i] = (byte) (int) (pwm[i] * percentage);
            value[6 + i] = (byte) 0xFF;
        }
        if (groupId != null) {
            // For a group, the frame goes to each device in LightActivity.mList, one send per
            // device; groupId is only checked for null.
            for (Device device : LightActivity.mList) {
                DataModelApi.sendData(device.getDeviceID(), value, false);
            }
        } else {
            DataModelApi.sendData(deviceId, value, false);
        }
        LightActivity.touchedRGB = color;
        LightActivity.captureIntensity = intensity;
        LightActivity.isCapture = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
