/*
 * Shows a control screen for a group of fan devices and sends each command to every device in the
 * group, one at a time. onCreate builds the device list from a comma-separated ID extra and sets
 * the two switches, then attaches the listeners. Those listeners, the circular slider and
 * recognized voice phrases all call the same loops over mList, which send power, desired fan speed
 * or light level. The last speed and slider position are saved in SharedPreferences under keys
 * built from the group ID and read back when the screen opens with the fan switch on. The activity
 * registers on App.bus in onCreate to receive mesh replies and unregisters in onDestroy.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calterex.csrmesh2.ActuatorModelApi;
import com.calterex.csrmesh2.LightModelApi;
import com.calterex.csrmesh2.PowerState;
import com.calterex.csrmesh2.sensor.SensorValue;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.api.PowerModel;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Area;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.ui.utils.Constants;
import com.lorvivio.havellssmart.ui.widgets.CircularSlider;
import com.lorvivio.havellssmart.utils.SessionManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupFanActivity extends AppCompatActivity {

    public static final String DEVICE_ID = "DEVICE_ID";
    public static Toast toast;
    public static Toast toast_bluetooth;
    private boolean flag = false;
    private Switch fanSwitch, lightUnderSwitch;
    private CircularSlider circularSlider;
    private ImageView ivDisableFanController, ivSpeed, lightStateImageView;
    private TextView textView4;
    private ImageView mVoiceCommand;
    private ImageButton btnSetTimer;
    private Area area;
    private RelativeLayout fanLayout;
    private BluetoothAdapter mBluetoothAdapter;
    private LinearLayout btnCircleLayout;
    private RelativeLayout alertBluetoothId;
    private SharedPreferences mPref;
    private int controlerPosition;
    private final int REQ_CODE_SPEECH_INPUT = 102;
    private Toolbar mToolbar;
    private String strGroupName = "", strGroupID;
    private boolean isGroupPowerState;
    private DBManager dbManager;
    /**
     * Devices of the group, filled once in onCreate; every power, speed and light command loops
     * over this list, so an empty list means no command goes out.
     */
    private List<Device> mList = new ArrayList<>();
    private DeviceManager mDeviceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_fan);
        App.bus.register(this);
        // Sets the mesh library retry count to zero before this screen sends any command.
        MeshLibraryManager.getInstance().setRetryCount(0);
        init();
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        dbManager = new DBManager(App.get(GroupFanActivity.this));
        mDeviceManager = new DeviceManager(App.get(this), dbManager);
        strGroupName = getIntent().getStringExtra("groupName");
        strGroupID = getIntent().getStringExtra("group_id");
        isGroupPowerState = getIntent().getBooleanExtra("group_power_state", false);
        initToolbar();
        // Without a group ID the device list stays empty and both switches stay checked as init()
        // left them.
        if (null != strGroupID) {
            // This local DBManager hides the field of the same name and is used only for the
            // lookups below.
            DBManager dbManager = new DBManager(App.get(GroupFanActivity.this));
            String strDeviceIDs = getIntent().getStringExtra("sb");
            if (null != strDeviceIDs) {
                // Each ID is trimmed and kept only if it is longer than three characters; for
                // "1234, 12,5678," the tokens "1234" and "5678" are looked up, "12" is skipped,
                // and the trailing comma adds no token. A kept token that is not a number makes
                // Long.parseLong throw NumberFormatException.
                String[] arrIDs = strDeviceIDs.split(",");
                for (int index = 0; index < arrIDs.length; index++) {
                    String deviceId = arrIDs[index];
                    deviceId = deviceId.toString().trim();
                    if (deviceId.length() > 3) {
                        Device mDevice1 = dbManager.getDeviceByDeviceId(Long.parseLong(deviceId));
                        mList.add(mDevice1);
                    }
                }
            }
            // The listeners are attached only later in clickListeners(), so these setChecked calls
            // do not send power commands. When the group is on, commands go out directly through
            // powerOnMethod and setFanSpeed, and 245 is also saved as the group's speed.
            if (isGroupPowerState) {
                if (null != mList && mList.size() > 0) {
                    powerOnMethod();
                    setFanSpeed(245);
                    fanSwitch.setChecked(true);
                    lightUnderSwitch.setChecked(true);
                }
            } else {
                fanSwitch.setChecked(false);
                lightUnderSwitch.setChecked(false);
            }
        }
        circularSlider.setOnSliderMovedListener(new CircularSlider.OnSliderMovedListener() {
                                                    @Override
                                                    public void onSliderMoved(double angle) {

                                                    }

                                                    // Runs when the user settles the slider on a step.
                                                    // The position is saved, the dial is redrawn, and
                                                    // the step is turned into a speed code that counts
                                                    // down from 255: position 1 sends 255, position 3
                                                    // sends 253, position 8 sends 248, and position 0
                                                    // sends 0.
                                                    @Override
                                                    public void onSelectedPosition(int pos) {
                                                        System.out.println("pos : " + pos);
                                                        controlerPosition = pos;
                                                        storingFanPosition(pos);
                                                        changeSpeedBackground(pos);
                                                        switch (pos) {
                                                            case 0:
                                                                setFanSpeed(0);
                                                                break;
                                                            case 1:
                                                                setFanSpeed(255);
                                                                break;
                                                            case 2:
                                                                setFanSpeed(254);
                                                                break;
                                                            case 3:
                                                                setFanSpeed(253);
                                                                break;
                                                            case 4:
                                                                setFanSpeed(252);
                                                                break;
                                                            case 5:
                                                                setFanSpeed(251);
                                                                break;
                                                            case 6:
                                                                setFanSpeed(250);
                                                                break;
                                                            case 7:
                                                                setFanSpeed(249);
                                                                break;
                                                            case 8:
                                                                setFanSpeed(248);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                }
        );
        clickListeners();
        // Restores saved state only when the fan switch is on. After a powered-on start this
        // resends the 245 saved just above to each device.
        if (fanSwitch.isChecked()) {
            gettingFanSpeedSharedPrefrence();
            gettingFanPositionSharedPrefrence();
        }
    }

    /**
     * A stored speed of 1 counts as nothing saved, because 1 is also the default returned for a
     * missing key, so no speed is resent in that case. The key is strGroupID plus "speed", which
     * becomes "nullspeed" when there is no group ID, the same key storingFanSpeedSP writes.
     */
    private void gettingFanSpeedSharedPrefrence() {
        mPref = getSharedPreferences(Constants.SP_LIGHT, Context.MODE_PRIVATE);
        String speedKey = strGroupID + "speed";
        int speedValue = mPref.getInt(speedKey, 1);
        if (speedValue != 1) {
            SensorValue v = new SensorValue(SensorValue.SensorType.DESIRED_FAN_SPEED, speedValue);
            if (null != mList && mList.size() > 0) {
                for (int index = 0; index < mList.size(); index++) {
                    ActuatorModelApi.setValue(mList.get(index).getDeviceID(), v, true);
                }
            }
        }
        // Asks the group, if one is given, for its desired fan speed, and the reply reaches
        // onEvent. A given strGroupID must hold an integer, or Integer.parseInt throws
        // NumberFormatException.
        if (null != strGroupID) {
            ActuatorModelApi.getValue(Integer.parseInt(strGroupID), SensorValue.SensorType.DESIRED_FAN_SPEED);
        }
    }

    /**
     * With no saved position the default 1 is used, which puts the dial at angle 7.2 with the
     * first-speed background.
     */
    private void gettingFanPositionSharedPrefrence() {
        mPref = getSharedPreferences(Constants.SP_LIGHT, Context.MODE_PRIVATE);
        String positionKey = strGroupID + "position";
        int positionValue = mPref.getInt(positionKey, 1);
        if (positionValue == 1) {
            changeSpeedBackground(positionValue);
        } else {
            changeSpeedBackground(positionValue);
        }
    }

    /**
     * Sends light level 129 to each device, the same value lightUnderSwitch sends when checked.
     */
    private void underLightOnMethod() {
        for (int index = 0; index < mList.size(); index++) {
            LightModelApi.setLevel(mList.get(index).getDeviceID(), 129, true);
        }
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mVoiceCommand = (ImageView) findViewById(R.id.img_mic);
        if (null != strGroupName)
            mToolbar.setTitle(strGroupName);
        setSupportActionBar(mToolbar);
        // Both the toolbar's up arrow and its navigation click end the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void clickListeners() {
        // Turning the fan off also disables the light switch, so the light can be changed only
        // while the fan switch is on. The group power state is recorded in SessionManager before
        // the commands are sent.
        fanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SessionManager.setFanGroupPowerState(true);
                    lightUnderSwitch.setEnabled(true);
                    powerOnMethod();
                } else {
                    SessionManager.setFanGroupPowerState(false);
                    lightUnderSwitch.setEnabled(false);
                    powerOffMethod();
                }
            }
        });
        // Checked sends light level 129 to each device and unchecked sends 128.
        lightUnderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (null != mList && mList.size() > 0) {
                        for (int index = 0; index < mList.size(); index++) {
                            LightModelApi.setLevel(mList.get(index).getDeviceID(), 129, true);
                        }
                    }
                } else {
                    if (null != mList && mList.size() > 0) {
                        for (int index = 0; index < mList.size(); index++) {
                            LightModelApi.setLevel(mList.get(index).getDeviceID(), 128, true);
                        }
                    }
                }
            }
        });
        mVoiceCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptSpeechInput();
            }
        });
    }

    /**
     * Must run before any other setup because later steps call these views. Both switches start
     * checked, and since no listeners exist yet this sends nothing.
     */
    private void init() {
        circularSlider = (CircularSlider) findViewById(R.id.circular);
        ivSpeed = (ImageView) findViewById(R.id.iv_fan_speed);
        lightStateImageView = (ImageView) findViewById(R.id.iv_fan_light_state);
        textView4 = (TextView) findViewById(R.id.textView4);
        textView4 = (TextView) findViewById(R.id.textView4);
        btnSetTimer = (ImageButton) findViewById(R.id.btn_set_timer);
        alertBluetoothId = (RelativeLayout) findViewById(R.id.alertBluetoothId);
        btnCircleLayout = (LinearLayout) findViewById(R.id.btnCircleLayout);
        fanLayout = (RelativeLayout) findViewById(R.id.fanLayout);
        ivDisableFanController = (ImageView) findViewById(R.id.iv_disable_fan_controller);
        fanSwitch = (Switch) findViewById(R.id.fan_switch);
        lightUnderSwitch = (Switch) findViewById(R.id.switch1);
        fanSwitch.setChecked(true);
        lightUnderSwitch.setChecked(true);
    }

    /**
     * Positions 1 to 8 set the slider angle from 7.2 down to 2.3 in steps of 0.7, for example
     * position 4 gives 5.1. Position 0 sets 1.57 with the off background. Any other value leaves
     * the dial as it is and only redraws it.
     */
    private void changeSpeedBackground(int position) {
        switch (position) {
            case 0: {
                circularSlider.setAngle(1.57);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_off);
                break;
            }
            case 1: {
                circularSlider.setAngle(7.2);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_1);
                break;
            }
            case 2: {
                circularSlider.setAngle(6.5);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_2);
                break;
            }
            case 3: {
                circularSlider.setAngle(5.8);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_3);
                break;
            }
            case 4: {
                circularSlider.setAngle(5.1);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_4);
                break;
            }
            case 5: {
                circularSlider.setAngle(4.4);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_5);
                break;
            }
            case 6: {
                circularSlider.setAngle(3.7);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_6);
                break;
            }
            case 7: {
                circularSlider.setAngle(3.0);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_7);
                break;
            }
            case 8: {
                circularSlider.setAngle(2.3);
                ivSpeed.setBackgroundResource(R.drawable.outer_circle_8);
                break;
            }

            default:
                break;
        }
        circularSlider.invalidate();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Request code 1 carries a timer result whose time and speed are only printed.
     * REQ_CODE_SPEECH_INPUT carries the recognizer's phrases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String time = data.getStringExtra("time"); //Time in units of mins
            int speed = data.getIntExtra("speed", -1); //Speed code
            System.out.println("Timer is set for " + time + "mins");
            System.out.println("Speed is set for " + speed);
        }
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT:
                if (null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first recognized phrase is used. It is upper-cased and must match
                    // "TURN OFF" or "TURN ON" exactly; any other phrase shows the try-again toast.
                    String input = result.get(0);
                    if (input != null) {
                        input = input.toUpperCase();
                        Log.i(">>>GroupFanActivity", "InputCommand:" + input);
                        if (input.equals("TURN OFF")) {
                            // If this changes the switch state, its listener also sends the power
                            // command, and the loop below then sends the same state to each device
                            // again.
                            fanSwitch.setChecked(false);
                            if (null != mList && mList.size() > 0) {
                                for (int index = 0; index < mList.size(); index++) {
                                    PowerModel.setState(mList.get(index).getDeviceID(), PowerState.OFF, true);
                                }
                            }
                        } else if (input.equals("TURN ON")) {
                            fanSwitch.setChecked(true);
                            if (null != mList && mList.size() > 0) {
                                for (int index = 0; index < mList.size(); index++) {
                                    PowerModel.setState(mList.get(index).getDeviceID(), PowerState.ON, true);
                                }
                            }
                        } else {
                            Toast.makeText(this, R.string.toast_try_again, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * When the fan switch is off, performClick turns it on, and once listeners are attached this
     * powers the group on before the speed is sent. The speed is then saved even when the device
     * list is empty.
     */
    private void setFanSpeed(int fanSpeed) {
        if (!fanSwitch.isChecked()) {
            fanSwitch.performClick();
        }
        SensorValue v = new SensorValue(SensorValue.SensorType.DESIRED_FAN_SPEED, fanSpeed);
        if (null != mList && mList.size() > 0) {
            for (int index = 0; index < mList.size(); index++) {
                ActuatorModelApi.setValue(mList.get(index).getDeviceID(), v, true);
            }
        }
        storingFanSpeedSP(fanSpeed);
    }

    private void storingFanSpeedSP(int fanSpeed) {
        Log.i(">>>GroupFanActivity", "SharedPrefrence-Storing Fan Speed" + fanSpeed);
        String groupKey = String.valueOf(strGroupID);
        SharedPreferences.Editor edit = getSharedPreferences(Constants.SP_LIGHT, Context.MODE_PRIVATE).edit();
        edit.putInt(groupKey + "speed", fanSpeed);
        edit.commit();
    }

    /**
     * Writes controlerPosition rather than the parameter. onSelectedPosition sets both to the same
     * value just before calling this.
     */
    private void storingFanPosition(int position) {
        Log.i(">>>GroupFanActivity", "SharedPrefrence-Storing Fan Position" + position);
        String groupKey = String.valueOf(strGroupID);
        SharedPreferences.Editor edit = getSharedPreferences(Constants.SP_LIGHT, Context.MODE_PRIVATE).edit();
        edit.putInt(groupKey + "position", controlerPosition);
        edit.commit();
    }

    /**
     * Starts the system speech recognizer with free-form input in the device's default language.
     * The result comes back in onActivityResult under REQ_CODE_SPEECH_INPUT. When no app can
     * handle the request, a toast is shown instead.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void powerOnMethod() {
        if (null != mList && mList.size() > 0) {
            for (int index = 0; index < mList.size(); index++) {
                PowerModel.setState(mList.get(index).getDeviceID(), PowerState.ON, true);
            }
        }
    }

    private void powerOffMethod() {
        if (null != mList && mList.size() > 0) {
            for (int index = 0; index < mList.size(); index++) {
                PowerModel.setState(mList.get(index).getDeviceID(), PowerState.OFF, true);
            }
        }
    }

    /**
     * Receives mesh replies posted on App.bus, such as the reply to the getValue request in
     * gettingFanSpeedSharedPrefrence. An actuator reply carries its SensorValue under
     * "SENSORVALUE1", and only a desired fan speed value is logged. Nothing on screen is changed.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent e) {
        switch (e.what) {
            case ACTUATOR_VALUE:
                SensorValue sensorValue = e.data.getParcelable("SENSORVALUE1");
                if (sensorValue.getType() == SensorValue.SensorType.DESIRED_FAN_SPEED) {
                    Log.i(">>>GroupFanActivity", "Actuator speed : " + sensorValue.getValue());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the bus stops delivering events to this
        // finished activity.
        App.bus.unregister(this);
        Log.i(">>>GroupFanActivity", "OnDestroy was called and app bus un registered");
    }
}
