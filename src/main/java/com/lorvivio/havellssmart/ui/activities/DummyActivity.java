/*
 * Shows a set of buttons, each of which sends one fixed 10-byte payload to a single mesh device
 * through DataModelApi.sendData. onCreate looks up every button by id and attaches a listener that
 * builds its array on each click. Nothing is read back, and no state changes after setup. Eighteen
 * buttons use SINGLE_COLOR_THEME_MODE, MULTICOLOR_THEME_MODE or SET_COLOR as the first byte, the
 * on and off buttons use the literal 0x10, and the second byte differs between buttons within each
 * group.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.calterex.csrmesh2.DataModelApi;
import com.lorvivio.havellssmart.R;

public class DummyActivity extends AppCompatActivity {
    /**
     * These button references are used only to attach listeners in onCreate, and nothing reads
     * them afterwards.
     */
    private Button mButton20, mButton21, mButton40, mButton41, mButton42, mButton43;
    private Button mButtonScmtStop;
    private Button mButtonScmtIcr;
    private Button mButtonScmtIcnr;
    private Button mButtonScmtScr;
    private Button mButtonScmtScnr;
    private Button mButtonScmtPause;


    private Button mButtonMcmtStop;
    private Button mButtonMcmtI2;
    private Button mButtonMcmtI4;
    private Button mButtonMcmtS2;
    private Button mButtonMcmtS4;
    private Button mButtonMcmtPause;

    /**
     * First byte of the six payloads sent by the Sctm buttons.
     */
    private static byte SINGLE_COLOR_THEME_MODE = (byte) 0x21;
    /**
     * First byte of the six payloads sent by the Mctm buttons.
     */
    private static byte MULTICOLOR_THEME_MODE = (byte) 0x22;

    /**
     * First byte of the six payloads sent by the T0, T1 and F0 to F3 buttons.
     */
    private static byte SET_COLOR = (byte) 0x23;
    /**
     * Destination for all twenty sendData calls, so changing this one field retargets every
     * button.
     */
    private int DeviceID = 32770;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in this layout. findViewById returns null for a
        // missing id, and the following setOnClickListener call would then throw a
        // NullPointerException.
        setContentView(R.layout.acitvity_dummy);
        mButtonScmtStop = findViewById(R.id.SctmStop);
        mButtonScmtStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The array is built inside onClick, so each click sends a new 10-byte array.
                // Counting the first byte as byte 0, this payload has 0x00 in byte 1 and 0xFF in
                // bytes 2 to 9. Every button in this activity passes false as the third sendData
                // argument.
                byte[] testData = new byte[]{SINGLE_COLOR_THEME_MODE, (byte) 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButtonScmtIcr = findViewById(R.id.SctmIsr);
        mButtonScmtIcr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the stop and pause payloads, bytes 2 to 9 here carry per-button values
                // instead of all 0xFF.
                byte[] testData = new byte[]{SINGLE_COLOR_THEME_MODE, (byte) 0x01, (byte) 0x95, (byte) 0x00, (byte) 0xFF, (byte) 0x00, (byte) 0x05, (byte) 0x00, (byte) 0x50, (byte) 0x94};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButtonScmtIcnr = findViewById(R.id.SctmIsnr);
        mButtonScmtIcnr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bytes 5 to 9 of this payload are repeated in the SctmSsnr payload; the two
                // differ only in bytes 1 to 4.
                byte[] testData = new byte[]{SINGLE_COLOR_THEME_MODE, (byte) 0x02, (byte) 0xFF, (byte) 0xED, (byte) 0x00, (byte) 0x10, (byte) 0x10, (byte) 0x11, (byte) 0x02, (byte) 0x05};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButtonScmtScr = findViewById(R.id.SctmSsr);
        mButtonScmtScr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bytes 5 to 9 match those of the SctmIsr payload; only bytes 1 to 4 differ.
                byte[] testData = new byte[]{SINGLE_COLOR_THEME_MODE, (byte) 0x03, (byte) 0x00, (byte) 0xFF, (byte) 0x00, (byte) 0x00, (byte) 0x05, (byte) 0x00, (byte) 0x50, (byte) 0x94};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButtonScmtScnr = findViewById(R.id.SctmSsnr);
        mButtonScmtScnr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] testData = new byte[]{SINGLE_COLOR_THEME_MODE, (byte) 0x04, (byte) 0x30, (byte) 0x00, (byte) 0xFF, (byte) 0x10, (byte) 0x10, (byte) 0x11, (byte) 0x02, (byte) 0x05};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButtonScmtPause = findViewById(R.id.SctmPause);
        mButtonScmtPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Byte 1 is 0x10, and all remaining bytes are 0xFF, so the stop payload differs
                // from this one only in byte 1.
                byte[] testData = new byte[]{SINGLE_COLOR_THEME_MODE, (byte) 0x10, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButtonMcmtStop = findViewById(R.id.MctmStop);
        mButtonMcmtStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The multicolor group uses the same byte-1 values as the single-color group (0x00
                // to 0x04 and 0x10), but every one of its payloads has 0xFF in bytes 2 to 9.
                byte[] testData = new byte[]{MULTICOLOR_THEME_MODE, (byte) 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButtonMcmtI2 = findViewById(R.id.MctmI2);
        mButtonMcmtI2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] testData = new byte[]{MULTICOLOR_THEME_MODE, (byte) 0x01, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButtonMcmtI4 = findViewById(R.id.MctmI4);
        mButtonMcmtI4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] testData = new byte[]{MULTICOLOR_THEME_MODE, (byte) 0x02, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButtonMcmtS2 = findViewById(R.id.MctmS2);
        mButtonMcmtS2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] testData = new byte[]{MULTICOLOR_THEME_MODE, (byte) 0x03, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButtonMcmtS4 = findViewById(R.id.MctmS4);
        mButtonMcmtS4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] testData = new byte[]{MULTICOLOR_THEME_MODE, (byte) 0x04, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButtonMcmtPause = findViewById(R.id.MctmPause);
        mButtonMcmtPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] testData = new byte[]{MULTICOLOR_THEME_MODE, (byte) 0x10, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButton20 = findViewById(R.id.T0);
        mButton20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In all six SET_COLOR payloads, bytes 5 to 9 are identical (0x00, 0x10, 0x11,
                // 0x01, 0x02); only bytes 1 to 4 vary from button to button.
                byte[] testData = new byte[]{SET_COLOR, (byte) 0x20, (byte) 0x95, (byte) 0xFF, (byte) 0x00, (byte) 0x00, (byte) 0x10, (byte) 0x11, (byte) 0x01, (byte) 0x02};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButton21 = findViewById(R.id.T1);
        mButton21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] testData = new byte[]{SET_COLOR, (byte) 0x21, (byte) 0x95, (byte) 0x00, (byte) 0xFF, (byte) 0x00, (byte) 0x10, (byte) 0x11, (byte) 0x01, (byte) 0x02};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButton40 = findViewById(R.id.F0);
        mButton40.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Byte 1 runs from 0x40 to 0x43 across the F0 to F3 buttons, while the T0 and T1
                // buttons use 0x20 and 0x21.
                byte[] testData = new byte[]{SET_COLOR, (byte) 0x40, (byte) 0xAA, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x10, (byte) 0x11, (byte) 0x01, (byte) 0x02};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButton41 = findViewById(R.id.F1);
        mButton41.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] testData = new byte[]{SET_COLOR, (byte) 0x41, (byte) 0x00, (byte) 0xFF, (byte) 0x00, (byte) 0x00, (byte) 0x10, (byte) 0x11, (byte) 0x01, (byte) 0x02};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButton42 = findViewById(R.id.F2);
        mButton42.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] testData = new byte[]{SET_COLOR, (byte) 0x42, (byte) 0x00, (byte) 0x00, (byte) 0xFF, (byte) 0x00, (byte) 0x10, (byte) 0x11, (byte) 0x01, (byte) 0x02};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        mButton43 = findViewById(R.id.F3);
        mButton43.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] testData = new byte[]{SET_COLOR, (byte) 0x43, (byte) 0x90, (byte) 0xFF, (byte) 0xFF, (byte) 0x00, (byte) 0x10, (byte) 0x11, (byte) 0x01, (byte) 0x02};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });

        findViewById(R.id.btn_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The on and off payloads use the literal 0x10 as the first byte instead of a
                // named constant. They differ only in byte 1: 0x01 here and 0x00 in the off
                // handler.
                byte[] testData = new byte[]{0x10, (byte) 0x01, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF
                        , (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });


        findViewById(R.id.btn_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                byte[] testData = new byte[]{0x10, (byte) 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF
                        , (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

                // Sent to the same DeviceID as the on button, with bytes 2 to 9 all 0xFF.
                DataModelApi.sendData(DeviceID, testData, false);
            }
        });
    }
}
