/*
 * Shows one ceiling fan, or a group of fans, and sends power, speed and under-fan light commands
 * over the mesh library, then updates the screen from the replies that arrive as bus events. Each
 * command sets an acknowledgement text, and powerOnMessage schedules a 5 second check that greys
 * out the controls if no reply has cleared that text. POWER_STATE, LIGHT_STATE, ACTUATOR_VALUE and
 * DATA_RECEIVE_BLOCK replies for the shown id drive enableUi, disableUi, updateLightToggle and
 * updateSpeedbutton. These post their work to the UI thread because bus and timer callbacks can
 * run off it. Speed is sent as a one byte code: 0 for off, and 0xff down to 0xf8 for speeds 1 to
 * 8.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calterex.csrmesh2.ActuatorModelApi;
import com.calterex.csrmesh2.LightModelApi;
import com.calterex.csrmesh2.PowerModelApi;
import com.calterex.csrmesh2.PowerState;
import com.calterex.csrmesh2.sensor.SensorValue;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.api.PowerModel;
import com.lorvivio.havellssmart.api.RestChannel;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Area;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.events.MeshSystemEvent;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.ui.widgets.CircularSlider;
import com.squareup.otto.Subscribe;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bus registration and unregistration come from the base class and follow onResume and onPause, so
 * replies are handled only while the screen is in front.
 */
public class ChipMonkFanControlActivity extends BusDaggerAppCompatActivity {

    /**
     * This key is read in onCreate and also passed to FanTimerActivity, which keeps the same id
     * across both screens.
     */
    public static final String DEVICE_ID = "DEVICE_ID";
    /**
     * onActivityResult matches this code to recognise the speech recogniser's answer.
     */
    private final int REQ_CODE_SPEECH_INPUT = 102;
    /**
     * Both toasts are static and shared by every instance; onPause and onClick cancel them when
     * they are set.
     */
    public static Toast toast;
    public static Toast toast_bluetooth;
    Area area;
    /**
     * This holds the last POWERSTATE from a LIGHT_STATE reply and is kept for logging.
     */
    int lightPowerState;
    /**
     * This holds the last POWERSTATE from a POWER_STATE reply; 0 greys out the controls and any
     * other value enables them.
     */
    int fanPowerState;
    private String strGroupName;
    private String strGroupId;
    /**
     * This is either a device id or a parsed group id, and it is the only id whose replies onEvent
     * handles.
     */
    int mDeviceId;

    /**
     * The layout id is relativeLayout, so onClick matches that id for this view.
     */
    @BindView(R.id.relativeLayout)
    RelativeLayout timerLayout;
    @BindView(R.id.btn_speed0)
    TextView btnSpeed0;
    @BindView(R.id.btn_speed1)
    TextView btnSpeed1;
    @BindView(R.id.btn_speed2)
    TextView btnSpeed2;
    @BindView(R.id.btn_speed3)
    TextView btnSpeed3;
    @BindView(R.id.btn_speed4)
    TextView btnSpeed4;
    @BindView(R.id.btn_speed5)
    TextView btnSpeed5;
    @BindView(R.id.btn_speed6)
    TextView btnSpeed6;
    @BindView(R.id.btn_speed7)
    TextView btnSpeed7;
    @BindView(R.id.btn_speed8)
    TextView btnSpeed8;
    @BindView(R.id.fan_switch)
    Switch fanSwitch;
    @BindView(R.id.switch1)
    Switch lightUnderSwitch;
    @BindView(R.id.textView2)
    TextView textView2;
    @BindView(R.id.textView3)
    TextView textView3;
    @BindView(R.id.textView4)
    TextView textView4;
    @BindView(R.id.btn_set_timer)
    ImageButton btnSetTimer;
    @BindView(R.id.alertBluetoothId)
    RelativeLayout alertBluetoothId;
    @BindView(R.id.btnCircleLayout)
    LinearLayout btnCircleLayout;
    @BindView(R.id.fanLayout)
    RelativeLayout fanLayout;
    @BindView(R.id.lightUnderFanLayout)
    RelativeLayout lightUnderFanLayout;
    @BindView(R.id.iv_disable_fan_controller)
    ImageView ivDisableFanController;
    @BindView(R.id.power_ack)
    TextView power_ack_text;
    @BindView(R.id.fan_light_ack)
    TextView fan_light_ack_text;
    private Toolbar mToolbar;
    private DBManager dbManager;
    private DeviceManager mDeviceManager;
    private SharedPreferences mPref;
    private BluetoothAdapter mBluetoothAdapter;
    private CircularSlider circularSlider;
    private ImageView mVoiceCommand;
    private ImageView ivSpeed;
    /**
     * Set in onPause and cleared in onResume; checkBleChannel reads it and skips restarting the
     * mesh library while the screen is hidden.
     */
    private boolean isPaused;
    /**
     * Runs the 5-second acknowledgement checks powerOnMessage schedules; cancelled on destroy.
     */
    private final Timer ackTimer = new Timer();
    private boolean flag = false;
    private ImageView lightStateImageView;

    public ChipMonkFanControlActivity() {
        super();
    }

    /**
     * Nothing is injected here, so dbManager and mDeviceManager are built by hand in onCreate
     * instead.
     */
    @Override
    protected void initializeInjector(AppComponent appComponent) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chip_monk_device_area_control);
        // Binding must come after setContentView, since the binder looks the views up in the
        // inflated layout and throws when one is missing.
        ButterKnife.bind(this);

        MeshLibraryManager.getInstance().setRetryCount(0);
        ivSpeed = findViewById(R.id.iv_fan_speed);
        mVoiceCommand = findViewById(R.id.img_mic);
        lightStateImageView = findViewById(R.id.iv_fan_light_state);
        textView4 = findViewById(R.id.textView4);

        mPref = PreferenceManager.getDefaultSharedPreferences(this);

        dbManager = new DBManager(App.get(this));
        mDeviceManager = new DeviceManager(App.get(this), dbManager);

        // Defaults to 0 when the extra is absent, and the group branch below may replace it.
        mDeviceId = getIntent().getIntExtra(DEVICE_ID, 0);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            strGroupName = bundle.getString("groupName");
            strGroupId = bundle.getString("group_id");
            // When a group name is present, group_id must hold a decimal integer; Integer.parseInt
            // throws NumberFormatException for null or non-numeric text. For example, "12" makes
            // the screen address id 12.
            if (strGroupName != null) {
                mDeviceId = Integer.parseInt(strGroupId);
            }
        }


        // Stores the id under the key "connected device id" in the default shared preferences.
        mPref.edit().putInt("connected device id", mDeviceId).apply();
        System.out.println("Fan Controller Device Id" + mDeviceId);
        area = dbManager.getArea(mDeviceId);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        // The device row is used only for the title when no group name was passed, and in that
        // case a row must exist for mDeviceId.
        Device device = dbManager.getDeviceByDeviceId(mDeviceId);
        if (strGroupName != null) {
            toolbarTitle.setText(strGroupName);
        } else {
            toolbarTitle.setText(device.getName());
        }

        // The light and timer controls start disabled, and only enableUi or a tap that turns the
        // fan on enables them.
        timerLayout.setEnabled(false);
        lightUnderFanLayout.setEnabled(false);

        lightUnderSwitch.setChecked(false);
        lightUnderSwitch.setEnabled(false);
        btnSetTimer.setEnabled(false);


        circularSlider = findViewById(R.id.circular);

        // This listener consumes every touch, so the slider only displays the speed set through
        // changeSpeedBackground and cannot be dragged.
        circularSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Move events are consumed so the thumb cannot be dragged, while down and up still reach
        // the switch and a tap toggles it through the click listener.
        fanSwitch.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getActionMasked() == MotionEvent.ACTION_MOVE);
            }
        });

        // By the time this runs, the switch has already toggled, so isChecked returns the new
        // state the user asked for.
        fanSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a reply clears this text, the check scheduled by powerOnMessage treats the
                // device as unreachable.
                power_ack_text.setText("Waiting for Acknowledgement");
                if (fanSwitch.isChecked()) {
                    PowerModelApi.setState(mDeviceId, PowerState.ON, true);
                    powerOnMessage();
                    btnSpeed0.setEnabled(true);
                    btnSpeed1.setEnabled(true);
                    btnSpeed2.setEnabled(true);
                    btnSpeed3.setEnabled(true);
                    btnSpeed4.setEnabled(true);
                    btnSpeed5.setEnabled(true);
                    btnSpeed6.setEnabled(true);
                    btnSpeed7.setEnabled(true);
                    btnSpeed8.setEnabled(true);
                    ivDisableFanController.setVisibility(View.GONE);
                    lightUnderSwitch.setEnabled(true);
                    lightUnderFanLayout.setEnabled(true);
                    btnSetTimer.setEnabled(true);
                    timerLayout.setEnabled(true);

                } else {
                    PowerModelApi.setState(mDeviceId, PowerState.OFF, true);
                    // The off path also schedules the 5 second check; because disableUi already
                    // greyed the controls, the check only changes the message if no reply arrives.
                    powerOnMessage();
                    Log.i(">>>Check", "Called1");
                    disableUi();
                }

            }
        });

        // Drags are swallowed here as well, so the light changes only through taps.
        lightUnderSwitch.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getActionMasked() == MotionEvent.ACTION_MOVE);
            }
        });

        lightUnderSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fan_light_ack_text.setText("Waiting for Acknowledgement");
                if (lightUnderSwitch.isChecked()) {
                    // 0x81 turns the light on and 0x80 turns it off; the LIGHT_STATE handler maps
                    // the same two levels back to 1 and 0.
                    LightModelApi.setLevel(mDeviceId, 0x81, true);
                    lightStateImageView.setBackgroundResource(R.drawable.inner_circle_glow);
                } else {

                    LightModelApi.setLevel(mDeviceId, 0x80, true);
                    lightStateImageView.setBackgroundResource(R.drawable.inner_circle_glow_off);
                }

            }
        });

        mVoiceCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });
    }


    /**
     * Takes a speed level from 0 to 8, not a speed code, and turns the slider pointer and ring
     * image to match; any other value only redraws.
     */
    private void changeSpeedBackground(int speedLevel) {
        switch (speedLevel) {
            case 0:
                // Levels 1 to 8 step the angle down by 0.7 each, from 7.2 to 2.3, while level 0
                // uses its own angle of 1.57.
                circularSlider.setAngle(1.57);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_off);
                break;
            case 1:
                circularSlider.setAngle(7.2);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_1);
                break;
            case 2:
                circularSlider.setAngle(6.5);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_2);
                break;
            case 3:
                circularSlider.setAngle(5.8);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_3);
                break;
            case 4:
                circularSlider.setAngle(5.1);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_4);
                break;
            case 5:
                circularSlider.setAngle(4.4);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_5);
                break;
            case 6:
                circularSlider.setAngle(3.7);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_6);
                break;
            case 7:
                circularSlider.setAngle(3.0);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_7);
                break;
            case 8:
                circularSlider.setAngle(2.3);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_8);
                break;
        }
        // Forces the slider to redraw at the angle just set.
        circularSlider.invalidate();
    }

    /**
     * The reply comes back as ACTUATOR_VALUE with type DESIRED_FAN_SPEED and is handled by
     * updateSpeedbutton.
     */
    private void getFanSpeed() {
        ActuatorModelApi.getValue(mDeviceId, SensorValue.SensorType.DESIRED_FAN_SPEED);
    }

    /**
     * The reply arrives as an ACTUATOR_VALUE with type GENERIC_2_BYTE, which onEvent splits into
     * the timer and the target speed.
     */
    private void getFanTimerValueAndSpeed() {
        ActuatorModelApi.getValue(mDeviceId, SensorValue.SensorType.GENERIC_2_BYTE);
    }

    /**
     * value must be a speed code (0 or 0xf8 to 0xff), not a level; onClick does the conversion.
     */
    private void setFanSpeed(int value) {
        SensorValue speedValue = new SensorValue(SensorValue.SensorType.DESIRED_FAN_SPEED, value);
        ActuatorModelApi.setValue(mDeviceId, speedValue, true);
    }

    /**
     * Asks to turn Bluetooth on if the adapter is off, and restarts the mesh library on the
     * Bluetooth channel when its channel is not ready. The parameter is not read.
     */
    private void checkBleChannel(boolean toastBleNotConnected) {
        try {
            Log.d("Reconnection Issue", "Enter in check ble connection");

            BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            mBluetoothAdapter = mBluetoothManager.getAdapter();

            // On hardware without a Bluetooth adapter the prompt is skipped, and the channel check
            // still runs.
            if (mBluetoothAdapter != null && (!mBluetoothAdapter.isEnabled())) {

                showBluetoothEnableAlert();
            }
            Log.d("Reconnection Issue", "Check Channel");

            boolean channelReady = MeshLibraryManager.getInstance().isChannelReady();
            boolean serviceAvailable = MeshLibraryManager.getInstance().isServiceAvailable();

            Log.d("Reconnection Issue", "Channel Status" + channelReady);
            Log.d("Reconnection Issue", "Service Running Status" + serviceAvailable);
            if (!channelReady) {
                //error connect again

                if (!isPaused) {
                    // A running service is shut down and destroyed first, so initInstance starts
                    // from scratch rather than next to the old instance.
                    if (serviceAvailable) {
                        MeshLibraryManager.getInstance().shutdown();
                        MeshLibraryManager.getInstance().onDestroy();
                    }


                    Log.d("Reconnection Issue", "Start Mesh Lib" + channelReady);

                    // If the new instance posts CHANNEL_READY, the bus registration from onResume
                    // routes it to onEvent and then to updateControls.
                    MeshLibraryManager.initInstance(getApplicationContext(), MeshLibraryManager.MeshChannel.BLUETOOTH);

                }
            }
        } catch (Exception e) {
            Log.d("Reconnection Issue", "error in reconnection");
        }
    }


    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Registering before sending queries means their replies are not missed.
        registerForBus();
        // Clears the timer summary so a stale one is not shown; a GENERIC_2_BYTE or
        // DATA_RECEIVE_BLOCK reply fills it again.
        textView4.setText("");
        // On a channel other than Bluetooth neither branch runs, so only checkBleChannel acts.
        if (MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.BLUETOOTH) {
            if (MeshLibraryManager.getInstance().isChannelReady()) {
                updateControls();
            } else {
                disableUi();
                Log.i(">>>Check", "Called2");
                power_ack_text.setText("Connecting to network");
                fanSwitch.setChecked(false);
                fanSwitch.setEnabled(false);

                // "Connecting to network" is not empty, so unless a reply clears it within 5
                // seconds the check replaces it with "Please power on the device".
                powerOnMessage();
            }
        }
        // This runs after the state above is set, so a restart of the library can still lead to a
        // CHANNEL_READY refresh.
        checkBleChannel(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This makes checkBleChannel skip reconnecting until the next onResume.
        isPaused = true;
        unregisterForBus();
        if (toast != null) {
            toast.cancel();
        }
        if (toast_bluetooth != null) {
            toast_bluetooth.cancel();
        }
    }

    protected void onDestroy() {

        // Cancelling ackTimer drops any pending checks, and from here on powerOnMessage must not
        // be called because scheduling on a cancelled Timer throws.
        super.onDestroy();
        unregisterForBus();
        ackTimer.cancel();

    }

    /**
     * Queries power, speed, light and timer together. Answers come back as POWER_STATE,
     * ACTUATOR_VALUE and LIGHT_STATE events. UI work is posted because this also runs from bus callbacks.
     */
    void updateControls() {

        // The four queries go out one after another without waiting, and each reply updates its
        // own part of the screen whenever it arrives.
        PowerModelApi.getState(mDeviceId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fanSwitch.setEnabled(true);
                power_ack_text.setText("Waiting for Acknowledgement");
            }
        });
        powerOnMessage();
        getFanSpeed();
        getLightState();
        getFanTimerValueAndSpeed();
    }

    // If no acknowledgement has cleared the text after 5 seconds, assume the device is off
    void powerOnMessage() {
        // Every call schedules its own one-shot check on ackTimer. Several taps stack up several
        // 5000 ms checks, and each runs disableUi if the text still holds something.
        ackTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (power_ack_text.getText().length() != 0) {
                            disableUi();
                            Log.i(">>>Check", "Called3");
                            power_ack_text.setText("Please power on the device");
                            fan_light_ack_text.setText("");
                        }
                    }
                });

            }

        }, 5000);
    }


    /**
     * Handles mesh channel changes for all devices, so it is not filtered by id.
     */
    @Subscribe
    public void onEvent(final MeshSystemEvent event) {

        switch (event.what) {
            case CHANNEL_READY:
                updateControls();
                break;
            case CHANNEL_NOT_READY:


                // If Bluetooth is off, the user is prompted to turn it on; then the controls are
                // greyed out and the 5 second check is scheduled, as in onResume.
                BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                mBluetoothAdapter = mBluetoothManager.getAdapter();
                if (!mBluetoothAdapter.isEnabled()) {
                    showBluetoothEnableAlert();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(">>>Check", "Called4");
                        disableUi();
                        power_ack_text.setText("Connecting to network");
                        fanSwitch.setChecked(false);
                        fanSwitch.setEnabled(false);
                    }
                });
                powerOnMessage();

                break;
        }

    }

    @Subscribe
    public void onEvent(final MeshResponseEvent event) {
        // Replies from other ids are dropped; for a group, mDeviceId is the group id, so the
        // source must equal that id.
        int srcDevice = event.data.getInt("DeviceIdSrc");
        if (mDeviceId != srcDevice) {
            return;
        }
        switch (event.what) {

            //Service error messages

            case ERROR:
            // ERROR and TIMEOUT share this branch and leave the controls unchanged; a toast is
            // shown only for codes 404 and -1003.
            case TIMEOUT:
                int id = event.data.getInt("EXPECTEDMESSAGE");
                final int errorCode = event.data.getInt("ERRORCODE");
                // A 404 is shown as a toast whose text depends on the REST mode, and it is then
                // logged by the generic message below.
                if (errorCode == 404) {
                    String msg;
                    if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY) {
                        msg = "Gateway not found. Ensure you are connected to the right Gateway WIFI.";
                    } else {
                        msg = "Cloud not found.";
                    }
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }

                String msg;

                if (errorCode == -1003) {
                    msg = "Invalid Host. Check the Cloud URL in Developer Options.";
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                } else {

                    msg = "Unknown error " + errorCode + " - Expected Operation Message ID: " + id;
                }

                Log.e("FAN controller", msg);
                System.out.println("fan controller event time out");

                break;


            //Light Messages
            case LIGHT_STATE:
                // LIGHT_STATE clears the light acknowledgement text, which stops the light message
                // from being reported as missing.
                lightPowerState = event.data.getInt("POWERSTATE");
                final int level = event.data.getInt("LEVEL");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fan_light_ack_text.setText("");
                    }
                });
                // Levels 0x80 and 0x81 decide the toggle directly (0x80 gives 0 and 0x81 gives 1);
                // any other level falls back to the reported power state.
                if (level == 0x80 || level == 0x81) {

                    updateLightToggle(level == 0x80 ? 0 : 1);
                } else {
                    updateLightToggle(lightPowerState);
                }
                System.out.println("Light Power state : " + lightPowerState);

                break;


            //Fan messages
            case POWER_STATE:
                // Clearing power_ack_text here is what stops a pending 5 second check from
                // disabling the controls.
                fanPowerState = event.data.getInt("POWERSTATE");
                System.out.println("FAN Power state : " + fanPowerState);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        power_ack_text.setText("");
                    }
                });
                if (fanPowerState == 0) {
                    disableUi();
                    Log.i(">>>Check", "Called5");
                } else {
                    enableUi();
                }

                break;


            case ACTUATOR_VALUE:
                // The value is read from the SENSORVALUE1 parcelable; types other than the two
                // checked below are ignored.
                SensorValue sensorvalue = event.data.getParcelable("SENSORVALUE1");
                if (sensorvalue.getType() == SensorValue.SensorType.DESIRED_FAN_SPEED) {
                    final int value = sensorvalue.getValue();
                    updateSpeedbutton(value);
                    System.out.println("Actuator speed : " + value);
                } else if (sensorvalue.getType() == SensorValue.SensorType.GENERIC_2_BYTE) {
                    // For example, 0xfd03 gives timer 3 and speed 0xfd.
                    int timerValue = ((SensorValue) event.data.getParcelable("SENSORVALUE1")).getValue();
                    // low byte: timer in half-hour steps, high byte: target speed code
                    final int timer = timerValue & 0xff;
                    final int speed = timerValue >> 8;

                    // A value of 0 means no timer is set, so the summary is cleared.
                    if (timerValue != 0) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                int num_speed = 0;
                                // This uses the same code table as onClick, where 0xff is speed 1
                                // and 0xf8 is speed 8; a code outside the table leaves num_speed
                                // at 0.
                                switch (speed) {
                                    case 0xff:
                                        num_speed = 1;
                                        break;
                                    case 0xfe:
                                        num_speed = 2;
                                        break;
                                    case 0xfd:
                                        num_speed = 3;
                                        break;
                                    case 0xfc:
                                        num_speed = 4;
                                        break;
                                    case 0xfb:
                                        num_speed = 5;
                                        break;
                                    case 0xfa:
                                        num_speed = 6;
                                        break;
                                    case 0xf9:
                                        num_speed = 7;
                                        break;
                                    case 0xf8:
                                        num_speed = 8;
                                        break;
                                }
                                // The timer counts half hours, so 3 gives 1 hr 30 min.
                                int hour = timer / 2;
                                int min = (timer % 2) * 30;
                                String str = "With in " + hour + " hr " + min + " min fan speed changes to " + num_speed;
                                textView4.setText(str);
                                System.out.println(str);
                            }
                        });
                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                textView4.setText("");
                                System.out.println("");
                            }
                        });
                    }
                }
                break;

            // Any block from this id counts as an acknowledgement for both power and light,
            // whatever its length.
            case DATA_RECEIVE_BLOCK:

                final byte[] byteArr = event.data.getByteArray("DATA");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        power_ack_text.setText("");
                        fan_light_ack_text.setText("");
                    }
                });
                // At least 5 bytes are needed; shorter blocks only clear the acknowledgement
                // texts.
                if (byteArr.length > 4) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Byte 0 is the power state; 1 enables the controls and any other
                            // value greys them out.
                            if (byteArr[0] == 1) {
                                enableUi();
                                updateLightToggle(byteArr[1]);
                                // Java bytes are signed, so a speed code byte of 0xf8 reads as -8;
                                // adding 256 gives 248, which matches updateSpeedbutton's cases,
                                // while 0 is passed as is.
                                if (byteArr[2] == 0)
                                    updateSpeedbutton(byteArr[2]);
                                else
                                    updateSpeedbutton(byteArr[2] + 256);
                                if (byteArr[3] != 0) {
                                    int hour = byteArr[3] / 2;
                                    int min = (byteArr[3] % 2) * 30;
                                    // Byte 4 holds the target speed code as a signed byte, so 0xfd
                                    // reads as -3 and multiplying by -1 shows speed 3.
                                    String str = "With in " + hour + " hr " + min + " min fan speed changes to " + byteArr[4] * -1;
                                    textView4.setText(str);
                                } else {
                                    textView4.setText("");
                                }

                            } else {

                                Log.i(">>>Check", "Called6");
                                disableUi();
                            }
                        }
                    });

                }

                break;

        }
    }


    /**
     * The reply is handled by the LIGHT_STATE branch of onEvent.
     */
    private void getLightState() {
        LightModelApi.getState(mDeviceId);
    }


    /**
     * Maps a speed code to a level from 0 to 8 and updates the slider on the UI thread; codes
     * outside 0 and 0xf8 to 0xff change nothing.
     */
    private void updateSpeedbutton(final int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (value) {
                    case 0:
                        changeSpeedBackground(0);
                        break;
                    case 0xf8:
                        changeSpeedBackground(8);
                        break;
                    case 0xf9:
                        changeSpeedBackground(7);
                        break;
                    case 0xfa:
                        changeSpeedBackground(6);
                        break;
                    case 0xfb:
                        changeSpeedBackground(5);
                        break;
                    case 0xfc:
                        changeSpeedBackground(4);
                        break;
                    case 0xfd:
                        changeSpeedBackground(3);
                        break;
                    case 0xfe:
                        changeSpeedBackground(2);
                        break;
                    case 0xff:
                        changeSpeedBackground(1);
                        break;

                }
            }
        });

    }

    /**
     * Resets the button for a speed code to the normal background, using the same code table as
     * onClick; any other code does nothing.
     */
    private void makeButtonGray(int speed) {
        switch (speed) {
            case 0:
                btnSpeed0.setBackgroundResource(R.drawable.button_normal);
                break;
            case 0xff:
                btnSpeed1.setBackgroundResource(R.drawable.button_normal);
                break;
            case 0xfe:
                btnSpeed2.setBackgroundResource(R.drawable.button_normal);
                break;
            case 0xfd:
                btnSpeed3.setBackgroundResource(R.drawable.button_normal);
                break;
            case 0xfc:
                btnSpeed4.setBackgroundResource(R.drawable.button_normal);
                break;
            case 0xfb:
                btnSpeed5.setBackgroundResource(R.drawable.button_normal);
                break;
            case 0xfa:
                btnSpeed6.setBackgroundResource(R.drawable.button_normal);
                break;
            case 0xf9:
                btnSpeed7.setBackgroundResource(R.drawable.button_normal);
                break;
            case 0xf8:
                btnSpeed8.setBackgroundResource(R.drawable.button_normal);
                break;
        }
    }

    /**
     * Posted to the UI thread because POWER_STATE replies arrive on the bus thread; it also checks
     * the fan switch so the switch matches the device.
     */
    private void enableUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivDisableFanController.setVisibility(View.GONE);
                fanSwitch.setChecked(true);
                btnSpeed0.setEnabled(true);
                btnSpeed1.setEnabled(true);
                btnSpeed2.setEnabled(true);
                btnSpeed3.setEnabled(true);
                btnSpeed4.setEnabled(true);
                btnSpeed5.setEnabled(true);
                btnSpeed6.setEnabled(true);
                btnSpeed7.setEnabled(true);
                btnSpeed8.setEnabled(true);
                lightUnderSwitch.setEnabled(true);
                lightUnderFanLayout.setEnabled(true);
                btnSetTimer.setEnabled(true);
                timerLayout.setEnabled(true);
            }
        });

    }

    /**
     * Besides disabling the controls, it unchecks both switches and shows the light as off.
     */
    private void disableUi() {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                lightStateImageView.setBackgroundResource(R.drawable.inner_circle_glow_off);
                ivDisableFanController.setVisibility(View.VISIBLE);
                fanSwitch.setChecked(false);
                btnSpeed0.setEnabled(false);
                btnSpeed1.setEnabled(false);
                btnSpeed2.setEnabled(false);
                btnSpeed3.setEnabled(false);
                btnSpeed4.setEnabled(false);
                btnSpeed5.setEnabled(false);
                btnSpeed6.setEnabled(false);
                btnSpeed7.setEnabled(false);
                btnSpeed8.setEnabled(false);
                lightUnderSwitch.setChecked(false);
                lightUnderSwitch.setEnabled(false);
                lightUnderFanLayout.setEnabled(false);
                btnSetTimer.setEnabled(false);
                timerLayout.setEnabled(false);


            }
        });

    }

    /**
     * Only 0 and 1 change the toggle; any other value, such as a raw byte from a data block,
     * leaves it unchanged.
     */
    private void updateLightToggle(final int lightPowerState) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lightPowerState == 0) {
                    lightUnderSwitch.setChecked(false);

                    lightStateImageView.setBackgroundResource(R.drawable.inner_circle_glow_off);


                } else if (lightPowerState == 1) {
                    lightUnderSwitch.setChecked(true);

                    lightStateImageView.setBackgroundResource(R.drawable.inner_circle_glow);
                }
            }
        });
    }

    /**
     * This behaves like back navigation, and the toolbar home button calls it too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The binder sends clicks from all listed ids here; the fan switch and light switch have their
     * own listeners in onCreate.
     */
    @OnClick({R.id.btn_speed0, R.id.btn_speed1, R.id.btn_speed2, R.id.btn_speed3, R.id.btn_speed4,
            R.id.btn_speed5, R.id.btn_speed6, R.id.btn_speed7, R.id.btn_speed8, R.id.btn_set_timer, R.id.relativeLayout, R.id.fanLayout, R.id.lightUnderFanLayout})
    public void onClick(View v) {

        if (toast != null) {
            toast.cancel();
        }

        // Speed taps update the slider first and then send the code, so the screen changes before
        // any reply arrives.
        switch (v.getId()) {
            case R.id.btn_speed0:
                changeSpeedBackground(0);
                setFanSpeed(0);
                break;

            // Level n is sent as 0x100 minus n, so level 1 is 0xff and level 3 is 0xfd (253).
            case R.id.btn_speed1:
                changeSpeedBackground(1);
                setFanSpeed(0xff);
                break;

            case R.id.btn_speed2:
                changeSpeedBackground(2);
                setFanSpeed(0xfe);
                break;

            case R.id.btn_speed3:
                changeSpeedBackground(3);
                setFanSpeed(0xfd);
                break;

            case R.id.btn_speed4:
                changeSpeedBackground(4);
                setFanSpeed(0xfc);
                break;

            case R.id.btn_speed5:
                changeSpeedBackground(5);
                setFanSpeed(0xfb);
                break;

            case R.id.btn_speed6:
                changeSpeedBackground(6);
                setFanSpeed(0xfa);
                break;

            case R.id.btn_speed7:
                changeSpeedBackground(7);
                setFanSpeed(0xf9);
                break;

            case R.id.btn_speed8:
                changeSpeedBackground(8);
                setFanSpeed(0xf8);
                break;

            // The timer row and the timer button both open FanTimerActivity with the same id.
            case R.id.relativeLayout:
                Intent intent = new Intent(ChipMonkFanControlActivity.this, FanTimerActivity.class);
                intent.putExtra(DEVICE_ID, mDeviceId);
                startActivity(intent);
                break;

            case R.id.btn_set_timer:
                Intent i = new Intent(ChipMonkFanControlActivity.this, FanTimerActivity.class);
                i.putExtra(DEVICE_ID, mDeviceId);
                startActivity(i);
                break;

            // A tap on the fan row flips the switch in code and then takes the same power path as
            // the switch's own click listener.
            case R.id.fanLayout:
                power_ack_text.setText("Waiting for Acknowledgement");
                if (fanSwitch.isChecked()) {
                    fanSwitch.setChecked(false);
                    PowerModelApi.setState(mDeviceId, PowerState.OFF, true);
                    ivDisableFanController.setVisibility(View.VISIBLE);
                    powerOnMessage();
                    disableUi();
                    Log.i(">>>Check", "Called7");
                } else {
                    fanSwitch.setChecked(true);
                    // Turning the fan on also unchecks the light switch, while the light image
                    // keeps its current state.
                    lightUnderSwitch.setChecked(false);
                    PowerModelApi.setState(mDeviceId, PowerState.ON, true);
                    ivDisableFanController.setVisibility(View.GONE);
                    powerOnMessage();
                    btnSpeed0.setEnabled(true);
                    btnSpeed1.setEnabled(true);
                    btnSpeed2.setEnabled(true);
                    btnSpeed3.setEnabled(true);
                    btnSpeed4.setEnabled(true);
                    btnSpeed5.setEnabled(true);
                    btnSpeed6.setEnabled(true);
                    btnSpeed7.setEnabled(true);
                    btnSpeed8.setEnabled(true);
                    lightUnderSwitch.setEnabled(true);
                    lightUnderFanLayout.setEnabled(true);
                    btnSetTimer.setEnabled(true);
                    timerLayout.setEnabled(true);
                }
                break;

            // The light row changes only the switch and sends the level; the light image is
            // updated by the LIGHT_STATE reply or by disableUi.
            case R.id.lightUnderFanLayout:
                fan_light_ack_text.setText("Waiting for Acknowledgement");
                if (lightUnderSwitch.isChecked()) {
                    lightUnderSwitch.setChecked(false);
                    LightModelApi.setLevel(mDeviceId, 0x80, true);
                } else {
                    lightUnderSwitch.setChecked(true);
                    LightModelApi.setLevel(mDeviceId, 0x81, true);
                }
                break;
        }
    }

    /**
     * The toolbar's up arrow goes back and closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Request code 1 is only logged; the speech result below is the only one that sends commands.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String time = data.getStringExtra("time");
                int speed = data.getIntExtra("speed", -1);
                System.out.println("Timer is set for " + time + "mins");
                System.out.println("Speed is set for " + speed);
            }
        }
        if (requestCode == REQ_CODE_SPEECH_INPUT) {
            if (data != null) {
                // The first entry is the recogniser's top candidate, and it is compared exactly
                // after upper-casing, so only "turn on" and "turn off" with no extra words match.
                String result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
                if (result != null) {
                    String inputCommand = result.toUpperCase();
                    Log.i(">>>ChipMonkFanControlActivity", "InputCommand:" + inputCommand);
                    if (inputCommand.equals("TURN OFF")) {
                        fanSwitch.setChecked(false);
                        // Voice commands use PowerModel and do not set the acknowledgement text or
                        // schedule a check, unlike taps.
                        PowerModel.setState(mDeviceId, PowerState.OFF, true);
                    } else if (inputCommand.equals("TURN ON")) {
                        fanSwitch.setChecked(true);
                        PowerModel.setState(mDeviceId, PowerState.ON, true);
                    } else {
                        Toast.makeText(ChipMonkFanControlActivity.this, R.string.toast_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * The prompt can be dismissed; with OK, the app turns the adapter on directly if it is still
     * off.
     */
    private void showBluetoothEnableAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Lorvivio Smart");
        builder.setMessage("App uses bluetooth. Let your device turn on Bluetooth");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                mBluetoothAdapter = mBluetoothManager.getAdapter();

                if (!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                }
                dialog.cancel();
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }
        });
        builder.show();
    }

    /**
     * Showing google speech input dialog
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        // Devices without a speech recogniser throw ActivityNotFoundException, which is answered
        // with a toast.
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
