/*
 * Runs a fixed, timed test sequence against one mesh device, shows each command on screen, then
 * closes itself. onCreate binds views, reads the device id from the intent and sends a first fan
 * speed. It then starts a Timer whose ticks are posted to a main-thread Handler; each tick runs
 * the step held in the static index and then advances it. The steps power the device on, send two
 * light levels and nine fan speeds, moving the slider and ring image to match, and finally reset
 * the device and delete it from the database. Touch events do not reach the window, so the views
 * only reflect the commands sent.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calterex.csrmesh2.ActuatorModelApi;
import com.calterex.csrmesh2.ConfigModelApi;
import com.calterex.csrmesh2.LightModelApi;
import com.calterex.csrmesh2.PowerModelApi;
import com.calterex.csrmesh2.PowerState;
import com.calterex.csrmesh2.sensor.SensorValue;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.ui.widgets.CircularSlider;

import java.util.Timer;
import java.util.TimerTask;

public class DebugFanControlActivity extends DaggerAppCompatActivity {

    /**
     * Intent extra key for the mesh device id; when it is absent, onCreate falls back to 0.
     */
    public static final String DEVICE_ID = "DEVICE_ID";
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
    /**
     * Target of every command, read once in onCreate from the DEVICE_ID extra.
     */
    int mDeviceId;
    /**
     * Started in onCreate and cancelled either after the last step or in onDestroy.
     */
    Timer timer;

    private ImageView ivSpeed, lightStateImageView;
    private Toolbar mToolbar;
    private CircularSlider circularSlider;
    private DeviceManager mDeviceManager;
    /**
     * Used at step 12 to delete the device's row after the reset command is sent.
     */
    private DBManager dbManager;

    @BindView(R.id.switch1)
    Switch switch1;

    private Toolbar toolbar;
    private boolean flag = false;

    /**
     * Does nothing with the component; this activity builds its DBManager and DeviceManager itself
     * in onCreate.
     */
    @Override
    protected void initializeInjector(AppComponent mAppComponent) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_fan_control);
        // Binding must follow setContentView because the binder looks up views in the inflated
        // layout; the speed buttons and switches are null until it runs.
        ButterKnife.bind(this);

        // The retry count is set to zero before the first command below goes out.
        MeshLibraryManager.getInstance().setRetryCount(0);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("Debug Fan Controller");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Passing FLAG_NOT_TOUCHABLE as both value and mask makes the window ignore touch events,
        // so the switches and buttons cannot be changed by hand during the run; only the
        // setChecked and background calls in the sequence change them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        ivSpeed = findViewById(R.id.iv_fan_speed);


        lightStateImageView = findViewById(R.id.iv_fan_light_state);
        circularSlider = findViewById(R.id.circular);
        dbManager = new DBManager(App.get(this));
        mDeviceManager = new DeviceManager(App.get(this), dbManager);


        // Defaults to 0 when the extra is missing, so commands then go to device id 0.
        mDeviceId = getIntent().getIntExtra(DEVICE_ID, 0);

        // A first fan speed of 85 is sent at once, before the timer's first step.
        setFanSpeed(85);
        // A new launch runs the sequence from step 0; a screen made again (e.g. on rotation) goes
        // on from the step reached.
        if (savedInstanceState == null) {
            index = 0;
        }

        // The Handler is made here on the main thread, so posting to it moves each tick's work
        // from the Timer thread onto the main thread, where views may be changed.
        final Handler handler = new Handler();
        timer = new Timer();
        // Runs one step of the fixed test sequence per tick, then finishes the activity
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // Steps 0 to 12 are the 13 commands. The 14th tick stops the run. After the
                        // 4 s pause and with a 2000 ms period, step 12 runs at 28 s and finish() is
                        // called at 30 s.
                        if (index < 13) {

                            // Example: on the sixth tick index is 5, so speed 254 is sent and
                            // level 2 is shown; index then becomes 6.
                            switch (index) {
                                case 0:
                                    // The switch state follows the command just sent, so fanSwitch
                                    // shows power as on.
                                    PowerModelApi.setState(mDeviceId, PowerState.ON, true);
                                    fanSwitch.setChecked(true);
                                    break;
                                case 1:
                                    // Step 1 sends level 0x81 and shows the light as on; step 2
                                    // sends 0x80 and shows it as off.
                                    com.calterex.csrmesh2.LightModelApi.setLevel(mDeviceId, 0x81, true);
                                    switch1.setChecked(true);
                                    lightStateImageView.setBackgroundResource(R.drawable.inner_circle_glow);
                                    break;
                                case 2:
                                    com.calterex.csrmesh2.LightModelApi.setLevel(mDeviceId, 0x80, true);
                                    switch1.setChecked(false);
                                    lightStateImageView.setBackgroundResource(R.drawable.inner_circle_glow_off);
                                    break;
                                case 3:
                                    // Speed 0 goes with display level 0. Steps 4 to 11 then send
                                    // 255 down to 248, one less per step, paired with levels 1 to
                                    // 8.
                                    setFanSpeed(0);
                                    changeSpeedBackground(0);
                                    break;
                                case 4:
                                    setFanSpeed(255);
                                    changeSpeedBackground(1);
                                    break;
                                case 5:
                                    setFanSpeed(254);
                                    changeSpeedBackground(2);
                                    break;
                                case 6:
                                    setFanSpeed(253);
                                    changeSpeedBackground(3);
                                    break;
                                case 7:
                                    setFanSpeed(252);
                                    changeSpeedBackground(4);
                                    break;
                                case 8:
                                    setFanSpeed(251);
                                    changeSpeedBackground(5);
                                    break;
                                case 9:
                                    setFanSpeed(250);
                                    changeSpeedBackground(6);
                                    break;
                                case 10:
                                    setFanSpeed(249);
                                    changeSpeedBackground(7);
                                    break;
                                case 11:
                                    setFanSpeed(248);
                                    changeSpeedBackground(8);
                                    break;
                                case 12:
                                    // The reset command is sent before the database row is
                                    // removed; the toast reports only whether
                                    // removeDeviceByDeviceId returned true.
                                    ConfigModelApi.resetDevice(mDeviceId);
                                    if (dbManager.removeDeviceByDeviceId(mDeviceId)) {
                                        Toast.makeText(DebugFanControlActivity.this, "device removed from database", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(DebugFanControlActivity.this, "device is not removed from database", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                        } else {
                            // Set to -1 so the index++ below leaves it at 0, ready for the next
                            // launch. Example: after step 12 index is 13, so this tick sets -1,
                            // cancels the timer, calls finish and ends with index at 0.
                            index = -1;
                            // The timer is cancelled before finish so that no later tick starts
                            // the sequence again from step 0.
                            timer.cancel();
                            finish();
                        }
                        // Runs on every tick, including the last, so the counter moves past each
                        // step exactly once.
                        index++;
                    }
                });
            }
        };
        // Step 0 runs after a 4 s pause, off the main thread, then one step every 2000 ms.
        timer.schedule(doAsynchronousTask, 4000, 2000); //execute in every 2000 ms

    }


    /**
     * The counter is static, so it outlives this activity: a screen made again goes on from the
     * stored step, while onCreate sets it to 0 for a new launch.
     */
    static int index = 0;

    /**
     * Maps a display level from 0 to 8 to a slider angle and a ring drawable; any other value
     * changes neither but still triggers a redraw. Angles fall by 0.7 from 7.2 at level 1 to 2.3
     * at level 8, and level 0 uses 1.57.
     */
    private void changeSpeedBackground(int i) {

        switch (i) {
            case 0:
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
        // invalidate makes the slider redraw with the new angle.
        circularSlider.invalidate();
    }

    /**
     * Wraps the value as a desired-fan-speed sensor value and sends it through the actuator model
     * to mDeviceId; it changes no view.
     */
    private void setFanSpeed(int speed) {
        SensorValue sensorValue = new SensorValue(SensorValue.SensorType.DESIRED_FAN_SPEED, speed);
        ActuatorModelApi.setValue(mDeviceId, sensorValue, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration on the app-wide bus lasts only while the screen is in the foreground and is
        // paired with the unregister in onPause.
        App.bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.bus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled java.util.Timer cannot be scheduled again, so the sequence goes on while the
        // screen is paused and stops only with the screen.
        timer.cancel();
    }

    /**
     * Marks one speed button as pressed and sets the other eight to normal, using the same values
     * 0 and 255 down to 248 that setFanSpeed sends; for example, 252 highlights btnSpeed4. The
     * work is wrapped in runOnUiThread, so it can be called from any thread. Values outside those
     * nine change nothing.
     */
    private void updateSpeedbutton(final int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (value) {
                    case 255:
                        btnSpeed1.setBackgroundResource(R.drawable.button_pressed);
                        makeButtonGray(249);
                        makeButtonGray(250);
                        makeButtonGray(251);
                        makeButtonGray(252);
                        makeButtonGray(253);
                        makeButtonGray(254);
                        makeButtonGray(248);
                        makeButtonGray(0);
                        break;
                    case 254:
                        btnSpeed2.setBackgroundResource(R.drawable.button_pressed);
                        makeButtonGray(249);
                        makeButtonGray(250);
                        makeButtonGray(251);
                        makeButtonGray(252);
                        makeButtonGray(253);
                        makeButtonGray(248);
                        makeButtonGray(255);
                        makeButtonGray(0);
                        break;
                    case 253:
                        btnSpeed3.setBackgroundResource(R.drawable.button_pressed);
                        makeButtonGray(249);
                        makeButtonGray(250);
                        makeButtonGray(251);
                        makeButtonGray(252);
                        makeButtonGray(248);
                        makeButtonGray(254);
                        makeButtonGray(255);
                        makeButtonGray(0);
                        break;
                    case 252:
                        btnSpeed4.setBackgroundResource(R.drawable.button_pressed);
                        makeButtonGray(249);
                        makeButtonGray(250);
                        makeButtonGray(251);
                        makeButtonGray(248);
                        makeButtonGray(253);
                        makeButtonGray(254);
                        makeButtonGray(255);
                        makeButtonGray(0);
                        break;
                    case 251:
                        btnSpeed5.setBackgroundResource(R.drawable.button_pressed);
                        makeButtonGray(249);
                        makeButtonGray(250);
                        makeButtonGray(248);
                        makeButtonGray(252);
                        makeButtonGray(253);
                        makeButtonGray(254);
                        makeButtonGray(255);
                        makeButtonGray(0);
                        break;
                    case 250:
                        btnSpeed6.setBackgroundResource(R.drawable.button_pressed);
                        makeButtonGray(249);
                        makeButtonGray(248);
                        makeButtonGray(251);
                        makeButtonGray(252);
                        makeButtonGray(253);
                        makeButtonGray(254);
                        makeButtonGray(255);
                        makeButtonGray(0);
                        break;
                    case 249:
                        btnSpeed7.setBackgroundResource(R.drawable.button_pressed);
                        makeButtonGray(248);
                        makeButtonGray(250);
                        makeButtonGray(251);
                        makeButtonGray(252);
                        makeButtonGray(253);
                        makeButtonGray(254);
                        makeButtonGray(255);
                        makeButtonGray(0);
                        break;
                    case 248:
                        btnSpeed8.setBackgroundResource(R.drawable.button_pressed);
                        makeButtonGray(249);
                        makeButtonGray(250);
                        makeButtonGray(251);
                        makeButtonGray(252);
                        makeButtonGray(253);
                        makeButtonGray(254);
                        makeButtonGray(255);
                        makeButtonGray(0);
                        break;
                    case 0:
                        btnSpeed0.setBackgroundResource(R.drawable.button_pressed);
                        makeButtonGray(249);
                        makeButtonGray(250);
                        makeButtonGray(251);
                        makeButtonGray(252);
                        makeButtonGray(253);
                        makeButtonGray(254);
                        makeButtonGray(255);
                        makeButtonGray(248);
                        break;

                }


            }
        });

    }

    /**
     * Resets the button for one speed value to its normal background: 255 maps to btnSpeed1, each
     * lower value to the next button down to 248 for btnSpeed8, and 0 to btnSpeed0.
     */
    private void makeButtonGray(int speed) {
        switch (speed) {
            case 255:
                btnSpeed1.setBackgroundResource(R.drawable.button_normal);
                break;
            case 254:
                btnSpeed2.setBackgroundResource(R.drawable.button_normal);
                break;
            case 253:
                btnSpeed3.setBackgroundResource(R.drawable.button_normal);
                break;
            case 252:
                btnSpeed4.setBackgroundResource(R.drawable.button_normal);
                break;
            case 251:
                btnSpeed5.setBackgroundResource(R.drawable.button_normal);
                break;
            case 250:
                btnSpeed6.setBackgroundResource(R.drawable.button_normal);
                break;
            case 249:
                btnSpeed7.setBackgroundResource(R.drawable.button_normal);
                break;
            case 248:
                btnSpeed8.setBackgroundResource(R.drawable.button_normal);
                break;
            case 0:
                btnSpeed0.setBackgroundResource(R.drawable.button_normal);
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow ends the activity early. The timer is then cancelled in onDestroy.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Menu items other than the up arrow go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
