/*
 * Lets the user pick a timer length and fan speed on two number pickers and sends them to one mesh
 * device as a single two-byte value, or asks the device to delete its timer. Every picker change
 * runs readPickerValues, which parses the chosen labels into the hr, minute and speed fields. The
 * set-timer menu action joins these fields into "h:mm" for setFanSpeedOnTime, which picks one hex
 * byte for speed and one for time and sends them through ActuatorModelApi. Replies arrive on the
 * event bus, are filtered by device ID, and become toasts or close the screen.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.calterex.csrmesh2.ActuatorModelApi;
import com.calterex.csrmesh2.sensor.SensorValue;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.api.RestChannel;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.events.MeshSystemEvent;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;

public class FanTimerActivity extends DaggerAppCompatActivity {


    /**
     * Intent extra key for the target device; when the extra is missing, mDeviceId becomes 0.
     */
    public static final String DEVICE_ID = "DEVICE_ID";
    TextView txtLabel;
    private Toolbar mToolbar;
    /**
     * Holds the "light" intent extra, which onCreate checks against "1" to switch the screen into
     * light timer mode.
     */
    private String strLightActivity;
    /**
     * Hour
     */
    int hr;

    /**
     * Minute
     */
    String minute;

    /**
     * Speed
     */
    int speed;

    /**
     * Device ID passed in the intent
     */
    int mDeviceId;

    /**
     * Time and speed pickers
     */
    NumberPicker pickerTime, pickerSpeed;

    /**
     * Labels run in half-hour steps from 0:30 to 8:00. readPickerValues splits them on spaces and
     * reads word 0 as the hour and word 2 as the minutes, so each label must keep the "<h> HOUR
     * <mm> MINS" layout.
     */
    final String[] timeValues = new String[]{
            "0 HOUR 30 MINS",
            "1 HOUR 00 MINS",
            "1 HOUR 30 MINS",
            "2 HOUR 00 MINS",
            "2 HOUR 30 MINS",
            "3 HOUR 00 MINS",
            "3 HOUR 30 MINS",
            "4 HOUR 00 MINS",
            "4 HOUR 30 MINS",
            "5 HOUR 00 MINS",
            "5 HOUR 30 MINS",
            "6 HOUR 00 MINS",
            "6 HOUR 30 MINS",
            "7 HOUR 00 MINS",
            "7 HOUR 30 MINS",
            "8 HOUR 00 MINS",};

    /**
     * Speed Values
     */
    final String[] speedValues = new String[]{
            "Fan Speed OFF",
            "Fan Speed 1",
            "Fan Speed 2",
            "Fan Speed 3",
            "Fan Speed 4",
            "Fan Speed 5",
            "Fan Speed 6",
            "Fan Speed 7",
            "Fan Speed 8",
    };

    /**
     * Hex Values
     */
    private String hexValueForFanSpeed, hexValueForOnTimer, hexValueForTimer;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * One static toast is shared by every response handler, so a new message cancels the one still
     * showing; onPause also cancels it.
     */
    public static Toast toast;
    public static Toast toast_bluetooth = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_timer);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        strLightActivity = getIntent().getStringExtra("light");
        // If the extra is "1", the title becomes "Light Timer" and ll_number_picker is hidden. If
        // it is absent, the title is "Fan Timer" and ll_number_picker is shown. Any other value
        // changes neither, so the layout's own title and visibility stay.
        if (strLightActivity != null) {
            if (strLightActivity.equals("1")) {
                toolbarTitle.setText("Light Timer");
                findViewById(R.id.ll_number_picker).setVisibility(View.GONE);
            }
        } else {
            toolbarTitle.setText("Fan Timer");
            findViewById(R.id.ll_number_picker).setVisibility(View.VISIBLE);
        }

        /**
         * Device ID
         */
        mDeviceId = getIntent().getIntExtra(DEVICE_ID, 0);

        /**
         * UI Elements
         */
        txtLabel = findViewById(R.id.txt_label);
        pickerTime = findViewById(R.id.picker_time);
        pickerSpeed = findViewById(R.id.picker_speed);

        // Blocking descendant focus stops the picker's inner text field from taking focus, so the
        // pickers can only be scrolled, not typed into.
        pickerTime.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        pickerSpeed.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        pickerTime.setMinValue(0);
        // The maximum matches the last index of the labels. The picker's value is then always a
        // valid index into timeValues in readPickerValues.
        pickerTime.setMaxValue(timeValues.length - 1);
        // With labels set, the picker still reports its index (0 to 15) from getValue, and
        // readPickerValues uses that index to look up the label text.
        pickerTime.setDisplayedValues(timeValues);
        // Any time change re-reads both pickers, so hr, minute and speed always match what is on
        // screen.
        pickerTime.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readPickerValues();
            }
        });

        pickerSpeed.setMinValue(0);
        pickerSpeed.setMaxValue(speedValues.length - 1);
        pickerSpeed.setDisplayedValues(speedValues);
        pickerSpeed.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readPickerValues();
            }
        });
        // Speed starts on "Fan Speed 1"; the time picker stays at index 0, "0 HOUR 30 MINS".
        pickerSpeed.setValue(1);

        // Fills hr, minute and speed from the initial picker positions. Without this call, a
        // set-timer tap before any scroll would send hr 0 with a null minute.
        readPickerValues();
        // Colours are applied after the values are set, so the recoloured text field already shows
        // a label.
        setNumberPickerTextColor(pickerTime, Color.WHITE);
        setNumberPickerTextColor(pickerSpeed, Color.WHITE);
        // Registered on create and unregistered on destroy, so events still arrive while the
        // screen is paused.
        App.bus.register(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any toast still showing so it does not stay on screen after the user leaves;
        // either static toast is cancelled only if it has been set.
        if (toast != null)
            toast.cancel();
        if (toast_bluetooth != null)
            toast_bluetooth.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so this instance stops receiving bus events once
        // it is destroyed.
        App.bus.unregister(this);
    }

    /**
     * Left empty; this screen takes no injected members.
     */
    @Override
    protected void initializeInjector(AppComponent appComponent) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_set_timer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_set_timer) {
            // The time and speed are taken from the fields kept by readPickerValues, not read from
            // the pickers here.
            setFanSpeedOnTime(hr + ":" + minute, speed);
            return true;
        }

        if (id == android.R.id.home) {
            onBackPressed();
            finish();
        } else if (id == R.id.action_del_timer) {
            // Asks the device to delete its timer by sending DESIRED_FAN_SPEED with 0x9E. onEvent
            // treats an ACTUATOR_VALUE reply of 0x9E as a successful delete and a reply of 0x9F as
            // having no timer to delete.
            SensorValue value = new SensorValue(SensorValue.SensorType.DESIRED_FAN_SPEED);
            value.setValue(0x9E); //158
            ActuatorModelApi.setValue(mDeviceId, value, false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the selected hour, minute and speed from the pickers.
     */
    private void readPickerValues() {
        // For "1 HOUR 30 MINS", split(" ") gives ["1","HOUR","30","MINS"], so hr becomes 1 and
        // minute becomes "30". Because hr is an int, the joined time is "1:30", with no leading
        // zero on the hour.
        hr = Integer.parseInt(timeValues[pickerTime.getValue()].split(" ")[0]);

        minute = timeValues[pickerTime.getValue()].split(" ")[2];

        // Word 2 of "Fan Speed 3" is "3", which parses to 3. "Fan Speed OFF" gives "OFF", which is
        // checked first because parseInt would throw on it.
        String actual_speed = speedValues[pickerSpeed.getValue()].split(" ")[2];
        if (actual_speed.equalsIgnoreCase("OFF")) {
            speed = 0;
        } else {
            speed = Integer.parseInt(actual_speed);
        }

        // Traces the parsed values to standard output on each change.
        System.out.println(" hour : " + hr + ", minute: " + minute + ", speed : " + speed);
    }

    /**
     * Sends the timer with the fan speed to the device
     * @param selectedTime time as "h:mm"
     * @param speed fan speed, 0 for off
     */
    private void setFanSpeedOnTime(String selectedTime, int speed) {

        // A non-zero speed puts a speed byte in the high position. Speed 0 takes the else branch,
        // where the high byte is fixed at "00".
        if (speed != 0) {
            // The time byte falls by one per half hour, from "bd" at 1:00 down to "af" at 8:00.
            // The only picker time not listed is "0:30", which therefore lands in the final else
            // and gets "be".
            if (selectedTime.equalsIgnoreCase("1:00")) {
                hexValueForOnTimer = "bd";
            } else if (selectedTime.equalsIgnoreCase("1:30")) {
                hexValueForOnTimer = "bc";
            } else if (selectedTime.equalsIgnoreCase("2:00")) {
                hexValueForOnTimer = "bb";
            } else if (selectedTime.equalsIgnoreCase("2:30")) {
                hexValueForOnTimer = "ba";
            } else if (selectedTime.equalsIgnoreCase("3:00")) {
                hexValueForOnTimer = "b9";
            } else if (selectedTime.equalsIgnoreCase("3:30")) {
                hexValueForOnTimer = "b8";
            } else if (selectedTime.equalsIgnoreCase("4:00")) {
                hexValueForOnTimer = "b7";
            } else if (selectedTime.equalsIgnoreCase("4:30")) {
                hexValueForOnTimer = "b6";
            } else if (selectedTime.equalsIgnoreCase("5:00")) {
                hexValueForOnTimer = "b5";
            } else if (selectedTime.equalsIgnoreCase("5:30")) {
                hexValueForOnTimer = "b4";
            } else if (selectedTime.equalsIgnoreCase("6:00")) {
                hexValueForOnTimer = "b3";
            } else if (selectedTime.equalsIgnoreCase("6:30")) {
                hexValueForOnTimer = "b2";
            } else if (selectedTime.equalsIgnoreCase("7:00")) {
                hexValueForOnTimer = "b1";
            } else if (selectedTime.equalsIgnoreCase("7:30")) {
                hexValueForOnTimer = "b0";
            } else if (selectedTime.equalsIgnoreCase("8:00")) {
                hexValueForOnTimer = "af";
            } else {
                hexValueForOnTimer = "be";
            }

            // Speeds 1 to 8 map to "ff" down to "f8". The picker only yields 0 to 8, and 0 never
            // reaches this chain, so every value that arrives here matches a branch.
            if (speed == 1) {
                hexValueForFanSpeed = "ff";
            } else if (speed == 2) {
                hexValueForFanSpeed = "fe";
            } else if (speed == 3) {
                hexValueForFanSpeed = "fd";
            } else if (speed == 4) {
                hexValueForFanSpeed = "fc";
            } else if (speed == 5) {
                hexValueForFanSpeed = "fb";
            } else if (speed == 6) {
                hexValueForFanSpeed = "fa";
            } else if (speed == 7) {
                hexValueForFanSpeed = "f9";
            } else if (speed == 8) {
                hexValueForFanSpeed = "f8";
            }

            System.out.println("hexValueForFanSpeed value is " + hexValueForFanSpeed);
            System.out.println("hexValueForOnTimer value is " + hexValueForOnTimer);

            // For speed 2 and "1:30", the fan byte is "fe" and the time byte is "bc", so the
            // result is "febc".
            hexValueForTimer = String.format("%s%s", hexValueForFanSpeed, hexValueForOnTimer);
            System.out.println("hexValueForTimer value is " + hexValueForTimer);
        } else {
            if (selectedTime.equalsIgnoreCase("1:00")) {
                hexValueForOnTimer = "bd";
            } else if (selectedTime.equalsIgnoreCase("1:30")) {
                hexValueForOnTimer = "bc";
            } else if (selectedTime.equalsIgnoreCase("2:00")) {
                hexValueForOnTimer = "bb";
            } else if (selectedTime.equalsIgnoreCase("2:30")) {
                hexValueForOnTimer = "ba";
            } else if (selectedTime.equalsIgnoreCase("3:00")) {
                hexValueForOnTimer = "b9";
            } else if (selectedTime.equalsIgnoreCase("3:30")) {
                hexValueForOnTimer = "b8";
            } else if (selectedTime.equalsIgnoreCase("4:00")) {
                hexValueForOnTimer = "b7";
            } else if (selectedTime.equalsIgnoreCase("4:30")) {
                hexValueForOnTimer = "b6";
            } else if (selectedTime.equalsIgnoreCase("5:00")) {
                hexValueForOnTimer = "b5";
            } else if (selectedTime.equalsIgnoreCase("5:30")) {
                hexValueForOnTimer = "b4";
            } else if (selectedTime.equalsIgnoreCase("6:00")) {
                hexValueForOnTimer = "b3";
            } else if (selectedTime.equalsIgnoreCase("6:30")) {
                hexValueForOnTimer = "b2";
            } else if (selectedTime.equalsIgnoreCase("7:00")) {
                hexValueForOnTimer = "b1";
            } else if (selectedTime.equalsIgnoreCase("7:30")) {
                hexValueForOnTimer = "b0";
            } else if (selectedTime.equalsIgnoreCase("8:00")) {
                hexValueForOnTimer = "af";
            } else {
                hexValueForOnTimer = "be";
            }

            // For speed 0 and "2:00", the result is "00bb".
            hexValueForTimer = String.format("00%s", hexValueForOnTimer);
            System.out.println("hexValueForTimer value is " + hexValueForTimer);
        }

        // Both branches always produce four hex digits, so the result lies between 0 and 65535.
        // For example, "febc" gives 65212 and "00bb" gives 187.
        int decimalValue = Integer.parseInt(hexValueForTimer, 16);

        System.out.println("decimal value is " + decimalValue);

        // The two-byte sensor type carries the whole 16-bit value, with the speed byte high and
        // the time byte low, in one message to the device.
        SensorValue value = new SensorValue(SensorValue.SensorType.GENERIC_2_BYTE);
        value.setValue(decimalValue);
        ActuatorModelApi.setValue(mDeviceId, value, false);
    }

    /**
     * Change the text color in number picker
     *
     * @param npWidget
     * @param color
     */
    public static boolean setNumberPickerTextColor(NumberPicker npWidget, int color) {
        // Searches the picker's children for the EditText that shows the selected value, because
        // the other labels are drawn with the private wheel Paint.
        final int count = npWidget.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = npWidget.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    // getDeclaredField only searches the exact runtime class. On a NumberPicker
                    // subclass, or where the field does not exist, NoSuchFieldException is logged
                    // and the loop moves on.
                    Field selectorWheelPaintField = npWidget.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(npWidget)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    // Redraws the picker so the wheel labels pick up the new Paint colour
                    // immediately.
                    npWidget.invalidate();
                    // Stops at the first EditText that was recoloured successfully.
                    return true;
                } catch (NoSuchFieldException e) {
                    Log.w("NPColor", e);
                } catch (IllegalAccessException e) {
                    Log.w("NPColor", e);
                } catch (IllegalArgumentException e) {
                    Log.w("NPColor", e);
                }
            }
        }
        // Reached when the picker has no EditText child or every reflection attempt threw an
        // exception; callers here ignore the result.
        return false;
    }

    @Subscribe
    public void onEvent(MeshSystemEvent event) {
        // Only a default case exists, so every system event is received and ignored.
        switch (event.what) {
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {

        // Each reply names the device that sent it; replies from any other device are dropped, so
        // only this screen's device affects it.
        int deviceIdSrc = event.data.getInt("DeviceIdSrc");

        if (mDeviceId != deviceIdSrc) {
            return;
        }

        switch (event.what) {
            case ACTUATOR_VALUE:

                SensorValue value1 = event.data.getParcelable("SENSORVALUE1");
                // The value is checked against the reply codes in a fixed order: 0x9F shows the
                // "no timer" toast, 0x9E shows the "deleted" toast, and anything else closes the
                // screen.
                if (value1.getValue() == 0x9F) {
                    // The toast is created and shown through runOnUiThread, so it happens on the
                    // main thread whichever thread delivers the bus event.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels the previous toast first so repeated replies replace the
                            // message instead of queuing behind it.
                            if (toast != null)
                                toast.cancel();
                            toast = Toast.makeText(getApplicationContext(), "There is no timer to delete", Toast.LENGTH_LONG);
                            // Shows the toast centred near the top of the screen, 200 pixels down.
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                            toast.show();
                        }
                    });
                } else if (value1.getValue() == 0x9E) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (toast != null)
                                toast.cancel();
                            toast = Toast.makeText(getApplicationContext(), "Timer deleted successfully", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                            toast.show();
                        }
                    });
                } else {
                    // Any other actuator value from this device leaves the screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    });
                    finish();
                }
                break;
            case TIMEOUT:
            case ERROR:
                // TIMEOUT and ERROR share one handler, which reads the expected message ID and the
                // error code from the event data.
                final int expectedMessage = event.data.getInt("EXPECTEDMESSAGE");
                final int errorCode = event.data.getInt("ERRORCODE");
                String msg;

                if (errorCode == 404) {

                    // For a 404, the message depends on whether the REST channel is in gateway
                    // mode or cloud mode.
                    if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY) {
                        msg = "Gateway not found. Ensure you are connected to the right Gateway WIFI.";
                    } else {
                        msg = "Cloud not found.";
                    }

                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                } else if (errorCode == -1003) {
                    msg = "Invalid Host. Check the Cloud URL in Developer Options.";
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                } else {
                    // Unrecognised codes get no toast; the message that names the code and
                    // expected message ID is only logged.
                    msg = "Unknown error " + errorCode + " - Expected Operation Message ID: " + expectedMessage;
                }

                // All three error cases are written to the error log under the same tag.
                Log.e("FAN controller", msg);

                break;
        }
    }
}
