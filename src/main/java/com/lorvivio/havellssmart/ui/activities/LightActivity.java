/*
 * Drives one light, or a group of lights loaded from the database, over the mesh. The switch,
 * intensity bar, color bar, preset colors and effect toggles each build a frame and send it to
 * deviceId or to every device in mList. Color and intensity are kept in the SP_LIGHT shared
 * preferences under keys derived from deviceId. They are reloaded and resent when the light is
 * switched on or reports that it is on. Power-state replies arrive through the event bus in
 * onEvent, a color picked on the capture screen is applied in onResume through static fields, and
 * speech results become power on or off commands.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calterex.csrmesh2.DataModelApi;
import com.calterex.csrmesh2.PowerState;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.api.PowerModel;
import com.lorvivio.havellssmart.chipmonk_utils.RgbToPwm;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.ui.utils.CommonClass;
import com.lorvivio.havellssmart.ui.utils.Constants;
import com.lorvivio.havellssmart.utils.SessionManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen for one light or a group of lights. Every command is a 10-byte frame sent with
 * DataModelApi.sendData: byte 0 is the mode, byte 1 is on (1) or off (0), bytes 2-5 carry the
 * scaled red, green, blue and white levels when a color is sent, and the remaining bytes are 0xFF
 * unless a mode sets them.
 */
public class LightActivity extends AppCompatActivity {

    @BindView(R.id.txt_morning)
    TextView mMorning;
    @BindView(R.id.txt_evening)
    TextView mEvening;
    @BindView(R.id.theme_capture)
    TextView mThemeCapture;
    @BindView(R.id.txt_night)
    TextView mNight;
    @BindView(R.id.txt_random)
    TextView mRandom;
    @BindView(R.id.txt_multi_color)
    TextView mMultiColor;
    @BindView(R.id.txt_candle)
    TextView mCandle;
    @BindView(R.id.txt_hearbeat)
    TextView mHeartBeat;
    @BindView(R.id.light_switch)
    SwitchCompat mLightSwitch;
    @BindView(R.id.intensity)
    SeekBar mIntensity;
    @BindView(R.id.activity_light)
    LinearLayout mActivityLight;


    private RelativeLayout mLightTimerLayout;
    private ImageView mVoiceCommand;
    private ImageView mCustomColorBar;
    private TextView mEnterColor;
    /**
     * Set in onCreate and cleared in onDestroy. It is also passed to App.get when the database is
     * opened for a group.
     */
    private static Context mContext;
    private RgbToPwm rgbToPwm;
    /**
     * Request code that onActivityResult matches to recognize a speech recognition result.
     */
    private final int REQ_CODE_SPEECH_INPUT = 102;
    private String mType;
    /**
     * Non-null means group mode, in which commands go to each device in mList instead of to
     * deviceId.
     */
    private String strGroupID;
    /**
     * Static, so it outlives this activity instance and is shared by every instance. onCreate
     * refills it.
     */
    public static List<Device> mList = new ArrayList<>();
    /**
     * Read from the group_power_state extra. When true and mList is not empty, onCreate powers the
     * group on and restores the stored intensity and color.
     */
    private boolean isGroupPowerState;
    private SharedPreferences sharedPreferences;
    /**
     * Preference key for the stored color, the decimal deviceId. The intensity key appends the
     * digit 1, so device 42 uses "42" for color and "421" for intensity.
     */
    private String strKey;
    /**
     * Last color applied. It tints the intensity bar and is the fallback color when none is
     * stored.
     */
    private int intialColor;
    /**
     * Progress used in place of 0 so that a color send is never scaled down to zero on every
     * channel.
     */
    private int minLevel = 10;
    /**
     * Current color channels in 0..255. Later intensity changes and the candle and heartbeat
     * effects reuse them.
     */
    private int red, green, blue;
    /**
     * Set once a power-state reply has updated the switch. Later replies are ignored until
     * onResume clears it.
     */
    private boolean isCheckedState = false;
    /**
     * Each effect toggle holds "1" when idle and "2" while running. A press flips one, and
     * starting one resets the other three to "1".
     */
    private String isRandom = "1";
    private String isMultiColor = "1";


    private String deviceName = "";
    private int deviceId;
    private String isCandleColor = "1";
    private String isHeartBeatColor = "1";
    private byte SCENE_MODE = 0x10;//0x10, Second Byte ON = 1, OFF = 0;
    /**
     * Mode byte of the query that getPowerState sends. The reply is handled in onEvent.
     */
    private byte GET_POWER_STATE = 0x50;
    private byte RAMDOM_COLOR_MODE = 0x20;// 0x20, 2nd Byte Value = 1/0 to start/stop random colour
    private byte ALARM_MODE = 0x30;//0x30, 2nd Byte = 1/0 to start/stop candle colour
    private byte MULTI_COLOR_MODE = 0x22;//0x22 Mode, byte 2 = 1/0 for enable/disable
    private byte SINGLE_COLOR_MODE = 0x21;//0x21, 2nd Byte = 1/0 to start/stop heartbeat colour
    public static int BColor = 0;
    public static int RColor = 0;

    /**
     * Static hand-off read by onResume only while isCapture is true. touchedRGB becomes the color
     * and captureIntensity the bar progress.
     */
    public static int touchedRGB;
    public static int captureIntensity;
    public static boolean isCapture = false;
    public static int GColor = 0;
    private static final int REQUEST_CAMERA = 100;
    private static final int SELECT_FILE = 101;

    /**
     * Intent extra keys for the device id and display name that onCreate reads.
     */
    public static String DEVICE_ID = "Device Id";
    public static String DEVICE_NAME = "Device Name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light);

        // Creates the mesh manager with the Bluetooth channel on first use. getPowerState below
        // relies on the instance existing.
        if (MeshLibraryManager.getInstance() == null) {
            MeshLibraryManager.initInstance(getApplicationContext(), MeshLibraryManager.MeshChannel.BLUETOOTH);
        }

        // Registers for MeshResponseEvent delivery to onEvent. onDestroy unregisters.
        App.bus.register(this);
        // Must run after setContentView so the @BindView fields can be found in the inflated
        // layout.
        ButterKnife.bind(this);
        mContext = this;
        rgbToPwm = new RgbToPwm();
        mLightTimerLayout = (RelativeLayout) findViewById(R.id.rl_light_timer);
        mVoiceCommand = (ImageView) findViewById(R.id.img_mic);
        mCustomColorBar = (ImageView) findViewById(R.id.img_custom_color_bar);
        mEnterColor = (TextView) findViewById(R.id.txt_enter_color);
        // A missing extra gives device id 0.
        deviceId = getIntent().getIntExtra(DEVICE_ID, 0);
        deviceName = getIntent().getStringExtra(DEVICE_NAME);

        initToolbar();
        mType = getIntent().getStringExtra("type");
        strGroupID = getIntent().getStringExtra("group_id");
        isGroupPowerState = getIntent().getBooleanExtra("group_power_state", false);
        // mList is static, so it is emptied first to drop devices left over from an earlier
        // screen.
        mList.clear();
        if (strGroupID != null) {
            DBManager db = new DBManager(App.get(mContext));
            // The "sb" extra lists the group's device ids separated by commas, for example "1001,
            // 1002". Each entry is trimmed and parsed as a long.
            String mCustomDeviceId = getIntent().getStringExtra("sb");

            if (mCustomDeviceId != null) {
                String[] splited = mCustomDeviceId.split(",");
                for (int p = 0; p < splited.length; p++) {
                    String device = splited[p].toString().trim();
                    // Entries of three characters or fewer are skipped. A longer entry that is not
                    // a number makes Long.parseLong throw.
                    if (device.length() > 3) {
                        Device device1 = db.getDeviceByDeviceId(Long.parseLong(device));
                        mList.add(device1);
                    }

                }
            }

        } else {
            // Only a single device queries its power state here. The switch is set when the reply
            // reaches onEvent.
            getPowerState();
        }
        strKey = String.valueOf(deviceId);

        sharedPreferences = getSharedPreferences(Constants.SP_LIGHT,
                Context.MODE_PRIVATE);
        // Fallback color for gettingColorSharedPref while the group branch below runs. It is
        // replaced by green right after that branch.
        intialColor = getResources().getColor(R.color.light_red);

        // The group is opened as powered, so each light in mList gets a power-on frame. The stored
        // intensity is put on the bar before the stored color is sent, so that color send is
        // scaled by the restored intensity.
        if (isGroupPowerState) {
            if (mList != null && mList.size() > 0) {
                powerOnMethod(mList);
                gettingIntensitySharedPref();
                gettingColorSharedPref();
            }
        } else {
            // A single device, or a group not marked as powered, starts unchecked until a
            // power-state reply arrives.
            mLightSwitch.setChecked(false);
        }
        intialColor = Color.GREEN;
        Log.i(">>>LightActvity", "Intial Color" + intialColor);
        // MULTIPLY tints the progress drawable with the current color.
        mIntensity.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                intialColor, PorterDuff.Mode.MULTIPLY));

        // Consuming ACTION_MOVE keeps the thumb from being dragged. The state then changes only by
        // a tap, which triggers the click listener below.
        mLightSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                return action == MotionEvent.ACTION_MOVE;
            }
        });
        mLightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The switch has already toggled when its click listener runs, so isChecked is the
                // new state.
                if (mLightSwitch.isChecked()) {
                    // Switching on or off resets every effect flag and label, because a plain on
                    // or off frame follows.
                    disableColors();
                    if (strGroupID != null) {

                        SessionManager.setLightGroupPowerState(true);
                        if (mList != null && mList.size() > 0) {
                            // In group mode each device in mList gets its own frame. An empty list
                            // sends nothing.
                            for (int list = 0; list < mList.size(); list++) {
                                byte[] value = new byte[10];
                                value[0] = SCENE_MODE;
                                value[1] = 0x01;
                                value[2] = (byte) 0xFF;
                                value[3] = (byte) 0xFF;
                                value[4] = (byte) 0xFF;
                                value[5] = (byte) 0xFF;
                                value[6] = (byte) 0xFF;
                                value[7] = (byte) 0xFF;
                                value[8] = (byte) 0xFF;
                                value[9] = (byte) 0xFF;
                                DataModelApi.sendData(mList.get(list).getDeviceID(), value, false);
                            }
                        }
                    } else {
                        byte[] value = new byte[10];
                        value[0] = SCENE_MODE;
                        value[1] = 0x01;
                        value[2] = (byte) 0xFF;
                        value[3] = (byte) 0xFF;
                        value[4] = (byte) 0xFF;
                        value[5] = (byte) 0xFF;
                        value[6] = (byte) 0xFF;
                        value[7] = (byte) 0xFF;
                        value[8] = (byte) 0xFF;
                        value[9] = (byte) 0xFF;
                        DataModelApi.sendData(deviceId, value, false);
                    }
                    // After power-on the stored color is resent first and the intensity is
                    // restored afterwards. That color send therefore uses the bar's progress as it
                    // was, not the stored intensity.
                    gettingColorSharedPref();
                    gettingIntensitySharedPref();
                } else {
                    // Switching off sends only the off frame. The stored color and intensity stay
                    // in preferences for the next power-on.
                    disableColors();
                    if (strGroupID != null) {

                        SessionManager.setLightGroupPowerState(false);
                        if (mList != null && mList.size() > 0) {
                            for (int list = 0; list < mList.size(); list++) {
                                byte[] value = new byte[10];
                                value[0] = SCENE_MODE;//SCENE_MODE
                                value[1] = 0x00;
                                value[2] = (byte) 0xFF;
                                value[3] = (byte) 0xFF;
                                value[4] = (byte) 0xFF;
                                value[5] = (byte) 0xFF;
                                value[6] = (byte) 0xFF;
                                value[7] = (byte) 0xFF;
                                value[8] = (byte) 0xFF;
                                value[9] = (byte) 0xFF;
                                DataModelApi.sendData(mList.get(list).getDeviceID(), value, false);
                            }
                        }

                    } else {
                        byte[] value = new byte[10];
                        value[0] = SCENE_MODE;//SCENE_MODE
                        value[1] = 0x00;
                        value[2] = (byte) 0xFF;
                        value[3] = (byte) 0xFF;
                        value[4] = (byte) 0xFF;
                        value[5] = (byte) 0xFF;
                        value[6] = (byte) 0xFF;
                        value[7] = (byte) 0xFF;
                        value[8] = (byte) 0xFF;
                        value[9] = (byte) 0xFF;
                        DataModelApi.sendData(deviceId, value, false);
                    }
                }
            }
        });

        // Opens the timer screen with the device id and the "light" extra.
        mLightTimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LightActivity.this, FanTimerActivity.class);
                i.putExtra("DEVICE_ID", deviceId);
                i.putExtra("light", "1");
                startActivity(i);
            }
        });
        mVoiceCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptSpeechInput();
            }
        });

        // Only the release of the bar sends a command, so a drag produces one frame rather than
        // one per step.
        mIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // performClick runs the switch's power-on path first. That path sends its own
                // frames and reloads the stored intensity into the bar, so the dragged value is
                // stored first.
                if (!mLightSwitch.isChecked()) {
                    storingIntensityInSP(seekBar.getProgress());
                    mLightSwitch.performClick();
                }

                // A release at 0 is replaced by minLevel, and that 10 is also what gets stored at
                // the end.
                int progress = seekBar.getProgress();

                if (progress == 0) {
                    progress = minLevel;
                }

                // setChecked marks the switch on without calling its click listener, so no extra
                // power frame is sent here.
                mLightSwitch.setChecked(true);
                // Scales each channel by progress percent. A channel of 200 at progress 50 gives
                // (int)(200 * 0.5) = 100, and the byte cast below keeps only the low 8 bits.
                double mPercentage = 0.01 * progress;
                double pwmColor[] = rgbToPwm.RgbToPwm(red, green, blue);

                int pwmRed = (int) (pwmColor[0] * mPercentage);
                int pwmGreen = (int) (pwmColor[1] * mPercentage);
                int pwmBlue = (int) (pwmColor[2] * mPercentage);
                int pwmWhite = (int) (pwmColor[3] * mPercentage);

                if (strGroupID != null) {
                    if (mList != null && mList.size() > 0) {
                        for (int list = 0; list < mList.size(); list++) {
                            byte[] value = new byte[10];
                            value[0] = SCENE_MODE;
                            value[1] = 0x01;
                            value[2] = (byte) pwmRed;
                            value[3] = (byte) pwmGreen;
                            value[4] = (byte) pwmBlue;
                            value[5] = (byte) pwmWhite;
                            value[6] = (byte) 0xFF;
                            value[7] = (byte) 0xFF;
                            value[8] = (byte) 0xFF;
                            value[9] = (byte) 0xFF;
                            DataModelApi.sendData(mList.get(list).getDeviceID(), value, false);
                        }
                    }
                } else {

                    byte[] value = new byte[10];
                    value[0] = SCENE_MODE;
                    value[1] = 0x01;
                    value[2] = (byte) pwmRed;
                    value[3] = (byte) pwmGreen;
                    value[4] = (byte) pwmBlue;
                    value[5] = (byte) pwmWhite;
                    value[6] = (byte) 0xFF;
                    value[7] = (byte) 0xFF;
                    value[8] = (byte) 0xFF;
                    value[9] = (byte) 0xFF;
                    DataModelApi.sendData(deviceId, value, false);

                }
                // Stores the progress actually sent, so the next power-on or resend restores this
                // level.
                storingIntensityInSP(progress);
                disableColors();

            }
        });

        // Opens the color entry screen. device_id is passed as a string, and group_id is null for
        // a single device.
        mEnterColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LightActivity.this, ColorEnterActivity.class);
                i.putExtra("group_id", strGroupID);
                i.putExtra("device_id", "" + deviceId);
                startActivity(i);
            }
        });

        // Samples the color bar bitmap at the touch point and sends that color through
        // setColorOfBulb. The color is read when the press starts, and every event is consumed by
        // returning true.
        mCustomColorBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // The bar's drawable must be a BitmapDrawable for this cast to succeed.
                    Bitmap bitmap = ((BitmapDrawable) mCustomColorBar.getDrawable()).getBitmap();
                    int action = event.getAction();
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // getProjectedColor maps view coordinates to bitmap pixels. A touch
                            // outside the view yields -1, which Color splits into 255, 255, 255.
                            int pixel = getProjectedColor((ImageView) v, bitmap, x, y);
                            red = Color.red(pixel);
                            green = Color.green(pixel);
                            blue = Color.blue(pixel);
                            setColorOfBulb(red, green, blue);
                            break;
                        case MotionEvent.ACTION_MOVE:

                            pixel = getProjectedColor((ImageView) v, bitmap, x, y);
                            red = Color.red(pixel);
                            green = Color.green(pixel);
                            blue = Color.blue(pixel);
                            setColorOfBulb(red, green, blue);
                            break;
                        case MotionEvent.ACTION_UP:

                            pixel = getProjectedColor((ImageView) v, bitmap, x, y);
                            red = Color.red(pixel);
                            green = Color.green(pixel);
                            blue = Color.blue(pixel);
                            setColorOfBulb(red, green, blue);
                            break;
                    }
                    return true;
                }
                return true;
            }
        });
    }


    //-----------------Getting & Storing------Into------------SP---------------------

    private void gettingIntensitySharedPref() {
        // Reads the intensity stored under strKey + 1 with default 1. A value of 1 is taken to
        // mean nothing is stored and gives progress 50; any other value is set on the bar as is,
        // so a stored 1 also shows as 50.
        String intialIntensity = String.valueOf(sharedPreferences.getInt(
                strKey + 1, 1));
        if (intialIntensity.equals("1")) {
            mIntensity.setProgress(50);
        } else {
            int intIntensity = Integer.valueOf(intialIntensity);
            mIntensity.setProgress(intIntensity);
        }
    }

    private void gettingColorSharedPref() {
        // Reads the color stored under strKey, default 1, and sends it through setColorOfBulb,
        // which stores it again and re-tints the bar. A value of 1 means nothing is stored and
        // intialColor is used instead. For example, with nothing stored and intialColor green, the
        // bulb gets (0, 255, 0).
        String intialColorValue = String.valueOf(sharedPreferences.getInt(
                strKey, 1));
        if (intialColorValue != null) {
            if (intialColorValue.equals("1")) {
                intialColorValue = String.valueOf(intialColor);
                int intialValue = Integer.valueOf(intialColorValue);
                Log.i(">>>LighActivity", "SharedPrefrence-Getting Color" + intialValue);
                red = Color.red(intialValue);
                green = Color.green(intialValue);
                blue = Color.blue(intialValue);
                rgbToPwm = new RgbToPwm();
                setColorOfBulb(red, green, blue);
            } else {
                // Re-reads the same key. The first read already found a value, so the -1 default
                // is not reached.
                intialColorValue = String.valueOf(sharedPreferences.getInt(
                        strKey, -1));
                int intialValue = Integer.valueOf(intialColorValue);
                Log.i(">>>LighActivity", "SharedPrefrence-Getting Color" + intialValue);
                red = Color.red(intialValue);
                green = Color.green(intialValue);
                blue = Color.blue(intialValue);
                rgbToPwm = new RgbToPwm();
                setColorOfBulb(red, green, blue);
            }
        }
    }

    private void powerOnMethod(List<Device> mList) {

        // Sends a power-on frame only to devices whose UUID identifies them as a LIGHT or
        // LIGHT_CHIPMONK type. Devices without a UUID are skipped, yet the switch is checked as
        // soon as the list has any device.
        if (mList != null && mList.size() > 0) {
            for (int list = 0; list < mList.size(); list++) {
                mLightSwitch.setChecked(true);
                String deviceUID = mList.get(list).getUuidString();
                if (deviceUID != null) {
                    String identity = CommonClass.getDeviceIdentity(deviceUID);
                    if (identity.equals(Constants.LIGHT) || identity.equals(Constants.LIGHT_CHIPMONK)) {
                        // CSR Power ON
                        byte[] value = new byte[10];
                        value[0] = SCENE_MODE;
                        value[1] = 0x01;
                        value[2] = (byte) 0xFF;
                        value[3] = (byte) 0xFF;
                        value[4] = (byte) 0xFF;
                        value[5] = (byte) 0xFF;
                        value[6] = (byte) 0xFF;
                        value[7] = (byte) 0xFF;
                        value[8] = (byte) 0xFF;
                        value[9] = (byte) 0xFF;
                        DataModelApi.sendData(mList.get(list).getDeviceID(), value, false);
                    }
                }
            }
        }
    }

    /**
     * Applies one color in this order: reset effects, check the switch, tint the bar, store the
     * color, then send it scaled by the current intensity.
     */
    private void setColorOfBulb(int red, int green, int blue) {
        disableColors();
        mLightSwitch.setChecked(true);
        intialColor = Color.rgb(red, green, blue);

        mIntensity.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                intialColor, PorterDuff.Mode.MULTIPLY));
        // Saved before sending, so the color persists even when no frame goes out, as in group
        // mode with an empty mList.
        storeingInSharePrefrences(intialColor);

        double pwmColor[] = rgbToPwm.RgbToPwm(red, green, blue);

        // The fields are updated so later intensity releases and effects reuse this color.
        this.red = red;
        this.green = green;
        this.blue = blue;

        int progress = mIntensity.getProgress();
        // Follows the same 0-to-minLevel rule as the seek bar. If the converter gives 255 for a
        // channel at progress 10, (int)(255 * 0.1) = 25 is sent.
        if (progress == 0) {
            progress = minLevel;
        }

        double mPercentage = 0.01 * progress;

        int pwmRed = (int) (pwmColor[0] * mPercentage);
        int pwmGreen = (int) (pwmColor[1] * mPercentage);
        int pwmBlue = (int) (pwmColor[2] * mPercentage);
        int pwmWhite = (int) (pwmColor[3] * mPercentage);
        Log.i(">>>LightActivity", "pwmRed:" + pwmRed + "\npwmGreen:" + pwmGreen + "pwmBlue:" + pwmBlue + "pwmAlpha:" + pwmWhite);
        if (strGroupID != null) {
            if (mList != null && mList.size() > 0) {
                for (int list = 0; list < mList.size(); list++) {
                    byte[] value = new byte[10];
                    value[0] = SCENE_MODE;
                    value[1] = 0x01;
                    value[2] = (byte) pwmRed;
                    value[3] = (byte) pwmGreen;
                    value[4] = (byte) pwmBlue;
                    value[5] = (byte) pwmWhite;
                    value[6] = (byte) 0xFF;
                    value[7] = (byte) 0xFF;
                    value[8] = (byte) 0xFF;
                    value[9] = (byte) 0xFF;
                    DataModelApi.sendData(mList.get(list).getDeviceID(), value, false);
                }
            }
        } else {
            byte[] value = new byte[10];
            value[0] = SCENE_MODE;
            value[1] = 0x01;
            value[2] = (byte) pwmRed;
            value[3] = (byte) pwmGreen;
            value[4] = (byte) pwmBlue;
            value[5] = (byte) pwmWhite;
            value[6] = (byte) 0xFF;
            value[7] = (byte) 0xFF;
            value[8] = (byte) 0xFF;
            value[9] = (byte) 0xFF;
            DataModelApi.sendData(deviceId, value, false);
        }
    }


    /**
     * Single handler for the eight bound text views, dispatched by view id. Presets send fixed RGB
     * colors, theme_capture opens the capture screen, and the four effect buttons check the switch
     * and toggle their effect.
     */
    @OnClick({R.id.txt_morning, R.id.txt_evening, R.id.theme_capture, R.id.txt_night, R.id.txt_random, R.id.txt_multi_color, R.id.txt_candle, R.id.txt_hearbeat})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_morning:
                // Presets go through setColorOfBulb, so they are stored, tint the bar and are
                // scaled by the current intensity.
                setColorOfBulb(255, 180, 107);
                break;
            case R.id.txt_evening:
                setColorOfBulb(255, 141, 11);
                break;
            case R.id.txt_night:
                setColorOfBulb(255, 231, 204);
                break;

            case R.id.theme_capture:
                Intent i = new Intent(LightActivity.this, CaptureActivity.class);
                i.putExtra("deviceId", deviceId);
                i.putExtra("intensity", mIntensity.getProgress());
                // Passes Color.RED as the color extra, not the color currently applied.
                i.putExtra("color", Color.RED);
                i.putExtra("groupId", strGroupID);
                startActivity(i);
                break;
            case R.id.txt_random:
                // enableUi only checks the switch. The effect frame itself is sent by the toggle
                // method that follows.
                enableUi();
                setRandomColor();
                break;
            case R.id.txt_multi_color:
                enableUi();
                setMultiColor();
                break;
            case R.id.txt_candle:
                enableUi();
                setCandleColor();
                break;
            case R.id.txt_hearbeat:
                enableUi();
                setHeartBeatColor();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // Only the first recognition result is used. It is upper-cased and compared whole
                // to "TURN OFF" or "TURN ON", so "TURN ON LIGHT" shows the retry toast.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String strCommand = (result.get(0));
                    if (strCommand != null) {
                        String strInput = strCommand.toUpperCase();
                        Log.i(">>>LightActivity", "InputCommand:" + strInput);
                        if (strInput.equals("TURN OFF")) {
                            mLightSwitch.setChecked(false);
                            if (strGroupID != null) {
                                if (mList != null && mList.size() > 0) {
                                    for (int list = 0; list < mList.size(); list++) {
                                        // Power changes here go through PowerModel.setState
                                        // instead of a SCENE_MODE frame, so the stored color and
                                        // intensity are not resent.
                                        PowerModel.setState(mList.get(list).getDeviceID(), PowerState.OFF, true);
                                    }
                                }
                            } else {

                                PowerModel.setState(deviceId, PowerState.OFF, true);
                            }
                        } else if (strInput.equals("TURN ON")) {
                            mLightSwitch.setChecked(true);
                            if (strGroupID != null) {
                                if (mList != null && mList.size() > 0) {
                                    for (int list = 0; list < mList.size(); list++) {

                                        PowerModel.setState(mList.get(list).getDeviceID(), PowerState.ON, true);
                                    }
                                }
                            } else {
                                PowerModel.setState(deviceId, PowerState.ON, true);

                            }
                        } else {
                            Toast.makeText(this, R.string.toast_try_again, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
                break;
            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // isCapture is a static flag. onResume consumes it once: it applies captureIntensity,
        // stores the touched color, and clears isCheckedState so the next power-state reply
        // updates the switch again.
        if (isCapture) {
            Log.i(">>>LightActivity", "RESUME:" + "---------Called");
            intialColor = touchedRGB;
            mIntensity.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                    intialColor, PorterDuff.Mode.MULTIPLY));
            isCapture = false;
            // The bar is set before the preferences are written, so the visible and stored
            // intensity agree.
            mIntensity.setProgress(captureIntensity);
            storeingInSharePrefrences(intialColor);
            storingIntensityInSP(captureIntensity);
            red = Color.red(intialColor);
            green = Color.green(intialColor);
            blue = Color.blue(intialColor);
            isCheckedState = false;
            mLightSwitch.setChecked(true);
            // Queries the device. Because isCheckedState was just cleared, an "01" reply makes
            // onEvent reload the stored intensity and color and send the color.
            getPowerState();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.bus.unregister(this);
        // Clears the static context so it no longer refers to this destroyed activity.
        mContext = null;
    }

    // Storing Intensity & Color into SharedPrefrence
    private void storeingInSharePrefrences(int color) {
        // Writes the color under strKey with commit, which saves before returning. Nothing is
        // written while strKey is null.
        if (strKey != null) {

            Log.i(">>>LighActivity", "SharedPrefrence-Storing Color" + color);
            SharedPreferences.Editor editor = getSharedPreferences(
                    Constants.SP_LIGHT, MODE_PRIVATE).edit();
            editor.putInt(strKey, color);
            editor.commit();
        }
    }

    private void promptSpeechInput() {
        // Starts the speech recognizer in the default locale. The result comes back to
        // onActivityResult under REQ_CODE_SPEECH_INPUT, and a device without a recognizer gets a
        // toast instead.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void storingIntensityInSP(int progress) {

        Log.i(">>>LightActivity", "SharedPrefrence-Storing Intensity" + progress);
        // Same text as strKey + 1 and the key gettingIntensitySharedPref reads. Device 42 gives
        // "421".
        String strIntensityKey = String.valueOf(deviceId) + 1;
        SharedPreferences.Editor editor = getSharedPreferences(
                Constants.SP_LIGHT, MODE_PRIVATE).edit();
        editor.putInt(strIntensityKey, progress);
        editor.commit();
    }

    /**
     * Handles mesh replies from the bus. Events whose DeviceIdSrc differs from deviceId are
     * dropped, so in group mode only replies from deviceId count.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int deviceId = event.data.getInt("DeviceIdSrc");
        if (this.deviceId != deviceId) {
            return;
        }

        switch (event.what) {

            case DATA_RECEIVE_BLOCK:
                byte[] data = event.data.getByteArray("DATA");
                // For example, reply bytes 0x50 0x01 become "5001". Characters 2 and 3, "01", are
                // the hex of the second byte.
                String value = byteArrayToHex(data);
                Log.i(">>>LightActivity", "value-converted" + value);
                String states = value.substring(2, 3) + value.substring(3, 4);
                Log.i(">>>LightActivity", "PowerState" + states);
                // Only the first reply after creation or after onResume changes the switch. "01"
                // turns it on and reloads intensity then color, which resends the color; any other
                // value turns it off.
                if (!isCheckedState) {
                    if (states != null) {
                        if (states.equals("01")) {
                            enableUi();
                            isCheckedState = true;
                            // Reloading touches views, so it is posted to the main thread, as
                            // enableUi and disableUi also do.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gettingIntensitySharedPref();
                                    gettingColorSharedPref();
                                }
                            });
                        } else {
                            disableUi();
                            isCheckedState = true;

                        }
                    }
                }
        }
    }

    /**
     * Writes two lowercase hex digits per byte. A negative byte prints as its unsigned value, so
     * (byte) 0xFF gives "ff".
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }


    /**
     * Posted with runOnUiThread so that callers on any thread can set the switch. Only the switch
     * changes, not isCheckedState or the preferences.
     */
    private void enableUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLightSwitch.setChecked(true);
            }
        });
    }

    private void disableUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLightSwitch.setChecked(false);
            }
        });
    }

    private void initToolbar() {
        // Shows deviceName in the toolbar and in txt_name when the extra was given. The up arrow
        // calls onBackPressed and sets the static MyGroupsActivity.isRefresh flag.
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        if (deviceName != null) {
            toolbar.setTitle(deviceName);
            TextView mDeviceName = (TextView) findViewById(R.id.txt_name);
            mDeviceName.setText(deviceName);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                MyGroupsActivity.isRefresh = true;
            }
        });
    }


    // -------------------RandomColor--------------------------------
    private void setRandomColor() {
        // Resets the other three effects, then toggles random mode. From "1" it sends
        // RAMDOM_COLOR_MODE with byte 1 set to 1 and shows Stop; from "2" it sends byte 1 as 0 and
        // restores the Random label. No color bytes go with this effect.
        isCandleColor = "1";
        isHeartBeatColor = "1";
        isMultiColor = "1";
        mCandle.setText(R.string.candle);
        mHeartBeat.setText(R.string.heartBeat);
        mMultiColor.setText(R.string.multiColor);
        if (isRandom != null) {
            if (isRandom.equals("1")) {
                isRandom = "2";
                mRandom.setText(R.string.stop);
                if (strGroupID != null) {
                    if (mList != null && mList.size() > 0) {
                        for (int list = 0; list < mList.size(); list++) {
                            byte[] value = new byte[10];
                            value[0] = RAMDOM_COLOR_MODE;
                            value[1] = 0x01;
                            value[2] = (byte) 0xFF;
                            value[3] = (byte) 0xFF;
                            value[4] = (byte) 0xFF;
                            value[5] = (byte) 0xFF;
                            value[6] = (byte) 0xFF;
                            value[7] = (byte) 0xFF;
                            value[8] = (byte) 0xFF;
                            value[9] = (byte) 0xFF;
                            DataModelApi.sendData(mList.get(list).getDeviceID(), value, false);
                        }
                    }
                } else {
                    byte[] value = new byte[10];
                    value[0] = RAMDOM_COLOR_MODE;
                    value[1] = 0x01;
                    value[2] = (byte) 0xFF;
                    value[3] = (byte) 0xFF;
                    value[4] = (byte) 0xFF;
                    value[5] = (byte) 0xFF;
                    value[6] = (byte) 0xFF;
                    value[7] = (byte) 0xFF;
                    value[8] = (byte) 0xFF;
                    value[9] = (byte) 0xFF;
                    DataModelApi.sendData(deviceId, value, false);
                }
            } else {
                isRandom = "1";
                mRandom.setText(R.string.random);
                if (strGroupID != null) {
                    if (mList != null && mList.size() > 0) {
                        for (int list = 0; list < mList.size(); list++) {
                            byte[] value = new byte[10];
                            value[0] = RAMDOM_COLOR_MODE;
                            value[1] = 0x00;
                            value[2] = (byte) 0xFF;
                            value[3] = (byte) 0xFF;
                            value[4] = (byte) 0xFF;
                            value[5] = (byte) 0xFF;
                            value[6] = (byte) 0xFF;
                            value[7] = (byte) 0xFF;
                            value[8] = (byte) 0xFF;
                            value[9] = (byte) 0xFF;
                            DataModelApi.sendData(mList.get(list).getDeviceID(), value, false);
                        }
                    }
                } else {
                    byte[] value = new byte[10];
                    value[0] = RAMDOM_COLOR_MODE;
                    value[1] = 0x00;
                    value[2] = (byte) 0xFF;
                    value[3] = (byte) 0xFF;
                    value[4] = (byte) 0xFF;
                    value[5] = (byte) 0xFF;
                    value[6] = (byte) 0xFF;
                    value[7] = (byte) 0xFF;
                    value[8] = (byte) 0xFF;
                    value[9] = (byte) 0xFF;
                    DataModelApi.sendData(deviceId, value, false);
                }
            }
        }
    }

    private void setMultiColor() {
        // Same toggle pattern as setRandomColor, using MULTI_COLOR_MODE and the multi-color label.
        isRandom = "1";
        isCandleColor = "1";
        isHeartBeatColor = "1";
        mRandom.setText(R.string.random);
        mCandle.setText(R.string.candle);
        mHeartBeat.setText(R.string.heartBeat);
        if (isMultiColor != null) {
            if (isMultiColor.equals("1")) {
                isMultiColor = "2";
                mMultiColor.setText(R.string.stop);
                if (strGroupID != null) {
                    if (mList != null && mList.size() > 0) {
                        for (int list = 0; list < mList.size(); list++) {
                            byte[] value = new byte[10];
                            value[0] = MULTI_COLOR_MODE;
                            value[1] = 0x01;
                            value[2] = (byte) 0xFF;
                            value[3] = (byte) 0xFF;
                            value[4] = (byte) 0xFF;
                            value[5] = (byte) 0xFF;
                            value[6] = (byte) 0xFF;
                            value[7] = (byte) 0xFF;
                            value[8] = (byte) 0xFF;
                            value[9] = (byte) 0xFF;
                            DataModelApi.sendData(mList.get(list).getDeviceID(), value, false);
                        }
                    }
                } else {
                    byte[] value = new byte[10];
                    value[0] = MULTI_COLOR_MODE;
                    value[1] = 0x01;
                    value[2] = (byte) 0xFF;
                    value[3] = (byte) 0xFF;
                    value[4] = (byte) 0xFF;
                    value[5] = (byte) 0xFF;
                    value[6] = (byte) 0xFF;
                    value[7] = (byte) 0xFF;
                    value[8] = (byte) 0xFF;
                    value[9] = (byte) 0xFF;
                    DataModelApi.sendData(deviceId, value, false);
                }
            } else {
                isMultiColor = "1";
                mMultiColor.setText(R.string.multiColor);
                if (strGroupID != null) {
                    if (mList != null && mList.size() > 0) {
                        for (int list = 0; list < mList.size(); list++) {
                            byte[] value = new byte[10];
                            value[0] = MULTI_COLOR_MODE;
                            value[1] = 0x00;
                            value[2] = (byte) 0xFF;
                            value[3] = (byte) 0xFF;
                            value[4] = (byte) 0xFF;
                            value[5] = (byte) 0xFF;
                            value[6] = (byte) 0xFF;
                            value[7] = (byte) 0xFF;
                            value[8] = (byte) 0xFF;
                            value[9] = (byte) 0xFF;
                            DataModelApi.sendData(mList.get(list).getDeviceID(), value, false);
                        }
                    }
                } else {
                    byte[] value = new byte[10];
                    value[0] = MULTI_COLOR_MODE;
                    value[1] = 0x00;
                    value[2] = (byte) 0xFF;
                    value[3] = (byte) 0xFF;
                    value[4] = (byte) 0xFF;
                    value[5] = (byte) 0xFF;
                    value[6] = (byte) 0xFF;
                    value[7] = (byte) 0xFF;
                    value[8] = (byte) 0xFF;
                    value[9] = (byte) 0xFF;
                    DataModelApi.sendData(deviceId, value, false);
                }
            }
        }
    }

    private void setCandleColor() {
        // Toggles the candle effect with ALARM_MODE frames that carry the current color at full
        // strength. Progress is fixed at 100 here instead of being read from the bar.
        isRandom = "1";
        isHeartBeatColor = "1";
        isMultiColor = "1";
        mRandom.setText(R.string.random);
        mHeartBeat.setText(R.string.heartBeat);
        mMultiColor.setText(R.string.multiColor);
        // Converted once before the branch, so the start and stop frames carry the same channels.
        double pwmColor[] = rgbToPwm.RgbToPwm(red, green, blue);
        int progress = 100;
        double mPercentage = 0.01 * progress;
        int pwmRed = (int) (pwmColor[0] * mPercentage);
        int pwmGreen = (int) (pwmColor[1] * mPercentage);
        int pwmBlue = (int) (pwmColor[2] * mPercentage);
        int pwmWhite = (int) (pwmColor[3] * mPercentage);
        if (isCandleColor != null) {
            if (isCandleColor.equals("1")) {
                isCandleColor = "2";
                mCandle.setText(R.string.stop);
                if (strGroupID != null) {
                    if (mList != null && mList.size() > 0) {
                        for (int list = 0; list < mList.size(); list++) {
                            byte[] value = new byte[10];
                            value[0] = ALARM_MODE;
                            value[1] = 0x01;
                            value[2] = (byte) pwmRed;
                            value[3] = (byte) pwmGreen;
                            value[4] = (byte) pwmBlue;
                            value[5] = (byte) pwmWhite;
                            value[6] = (byte) 0xFF;
                            // Start frames put 0x10 in byte 7 only. The stop frames below put 0x10
                            // in both byte 6 and byte 7.
                            value[7] = (byte) 0x10;
                            value[8] = (byte) 0xFF;
                            value[9] = (byte) 0xFF;
                            DataModelApi.sendData(mList.get(list).getDeviceID(), value, false);
                        }
                    }
                } else {

                    byte[] value = new byte[10];
                    value[0] = ALARM_MODE;
                    value[1] = 0x01;
                    value[2] = (byte) pwmRed;
                    value[3] = (byte) pwmGreen;
                    value[4] = (byte) pwmBlue;
                    value[5] = (byte) pwmWhite;
                    value[6] = (byte) 0xFF;
                    value[7] = (byte) 0x10;
                    value[8] = (byte) 0xFF;
                    value[9] = (byte) 0xFF;
                    DataModelApi.sendData(deviceId, value, false);
                }
            } else {
                isCandleColor = "1";
                mCandle.setText(R.string.candle);
                if (strGroupID != null) {
                    if (mList != null && mList.size() > 0) {
                        for (int list = 0; list < mList.size(); list++) {
                            byte[] value = new byte[10];
                            value[0] = ALARM_MODE;
                            value[1] = 0x00;
                            value[2] = (byte) pwmRed;
                            value[3] = (byte) pwmGreen;
                            value[4] = (byte) pwmBlue;
                            value[5] = (byte) pwmWhite;
                            value[6] = (byte) 0x10;
                            value[7] = (byte) 0x10;
                            value[8] = (byte) 0xFF;
                            value[9] = (byte) 0xFF;
                            DataModelApi.sendData(mList.get(list).getDeviceID(), value, false);
                        }
                    }
                } else {
                    byte[] value = new byte[10];
                    value[0] = ALARM_MODE;
                    value[1] = 0x00;
                    value[2] = (byte) pwmRed;
                    value[3] = (byte) pwmGreen;
                    value[4] = (byte) pwmBlue;
                    value[5] = (byte) pwmWhite;
                    value[6] = (byte) 0x10;
                    value[7] = (byte) 0x10;
                    value[8] = (byte) 0xFF;
                    value[9] = (byte) 0xFF;
                    DataModelApi.sendData(deviceId, value, false);
                }
            }
        }
    }

    private void setHeartBeatColor() {
        // Toggles the heartbeat effect with SINGLE_COLOR_MODE frames that carry the current color
        // scaled by the bar.
        isRandom = "1";
        isCandleColor = "1";
        isMultiColor = "1";
        mRandom.setText(R.string.random);
        mCandle.setText(R.string.candle);
        mMultiColor.setText(R.string.multiColor);
        double pwmColor[] = rgbToPwm.RgbToPwm(red, green, blue);
        int progress = mIntensity.getProgress();
        // Progress 0 falls back to 50 here, not to minLevel.
        if (progress == 0) {
            progress = 50;
        }
        double mPercentage = 0.01 * progress;
        int pwmRed = (int) (pwmColor[0] * mPercentage);
        int pwmGreen = (int) (pwmColor[1] * mPercentage);
        int pwmBlue = (int) (pwmColor[2] * mPercentage);
        int pwmWhite = (int) (pwmColor[3] * mPercentage);
        if (isHeartBeatColor != null) {
            if (isHeartBeatColor.equals("1")) {
                isHeartBeatColor = "2";
                mHeartBeat.setText(R.string.stop);
                if (strGroupID != null) {
                    if (mList != null && mList.size() > 0) {
                        for (int list = 0; list < mList.size(); list++) {
                            byte[] value = new byte[10];
                            value[0] = SINGLE_COLOR_MODE;
                            value[1] = 0x01;
                            value[2] = (byte) pwmRed;
                            value[3] = (byte) pwmGreen;
                            value[4] = (byte) pwmBlue;
                            value[5] = (byte) pwmWhite;
                            // Bytes 6 to 9 are fixed at 0x11, 0x05, 0x05, 0x05 in both the start
                            // and stop frames.
                            value[6] = (byte) 0x11;
                            value[7] = (byte) 0x05;
                            value[8] = (byte) 0x05;
                            value[9] = (byte) 0x05;
                            DataModelApi.sendData(mList.get(list).getDeviceID(), value, false);
                        }
                    }
                } else {
                    byte[] value = new byte[10];
                    value[0] = SINGLE_COLOR_MODE;
                    value[1] = 0x01;
                    value[2] = (byte) pwmRed;
                    value[3] = (byte) pwmGreen;
                    value[4] = (byte) pwmBlue;
                    value[5] = (byte) pwmWhite;
                    value[6] = (byte) 0x11;
                    value[7] = (byte) 0x05;
                    value[8] = (byte) 0x05;
                    value[9] = (byte) 0x05;
                    DataModelApi.sendData(deviceId, value, false);
                }
            } else {
                isHeartBeatColor = "1";
                mHeartBeat.setText(R.string.heartBeat);
                if (strGroupID != null) {
                    if (mList != null && mList.size() > 0) {
                        for (int list = 0; list < mList.size(); list++) {
                            byte[] value = new byte[10];
                            value[0] = SINGLE_COLOR_MODE;
                            value[1] = 0x00;
                            value[2] = (byte) pwmRed;
                            value[3] = (byte) pwmGreen;
                            value[4] = (byte) pwmBlue;
                            value[5] = (byte) pwmWhite;
                            value[6] = (byte) 0x11;
                            value[7] = (byte) 0x05;
                            value[8] = (byte) 0x05;
                            value[9] = (byte) 0x05;
                            DataModelApi.sendData(mList.get(list).getDeviceID(), value, false);
                        }
                    }
                } else {
                    byte[] value = new byte[10];
                    value[0] = SINGLE_COLOR_MODE;
                    value[1] = 0x00;
                    value[2] = (byte) pwmRed;
                    value[3] = (byte) pwmGreen;
                    value[4] = (byte) pwmBlue;
                    value[5] = (byte) pwmWhite;
                    value[6] = (byte) 0x11;
                    value[7] = (byte) 0x05;
                    value[8] = (byte) 0x05;
                    value[9] = (byte) 0x05;
                    DataModelApi.sendData(deviceId, value, false);
                }
            }
        }
    }


    private void disableColors() {
        // Returns all four effect toggles to idle, "1", and restores their labels. Nothing is sent
        // to the device.
        isRandom = "1";
        isCandleColor = "1";
        isHeartBeatColor = "1";
        isMultiColor = "1";
        mRandom.setText(R.string.random);
        mCandle.setText(R.string.candle);
        mHeartBeat.setText(R.string.heartBeat);
        mMultiColor.setText(R.string.multiColor);
    }


    private void getPowerState() {
        // Sends the GET_POWER_STATE query to deviceId when the Bluetooth channel is ready, and
        // unchecks the switch when it is not. On any other channel it does nothing, and the reply
        // is handled by onEvent.
        MeshLibraryManager manager = MeshLibraryManager.getInstance();
        if (manager.getChannel() == MeshLibraryManager.MeshChannel.BLUETOOTH) {
            if (manager.isChannelReady()) {
                // request power state
                byte[] value = new byte[10];
                value[0] = GET_POWER_STATE;
                value[1] = (byte) 0xFF;
                value[2] = (byte) 0xFF;
                value[3] = (byte) 0xFF;
                value[4] = (byte) 0xFF;
                value[5] = (byte) 0xFF;
                value[6] = (byte) 0xFF;
                value[7] = (byte) 0xFF;
                value[8] = (byte) 0xFF;
                value[9] = (byte) 0xFF;
                DataModelApi.sendData(deviceId, value, false);
            } else {
                // not ready
                mLightSwitch.setChecked(false);
            }
        }
    }

    private int getProjectedColor(ImageView v, Bitmap bitmap, int x, int y) {
        // Scales view coordinates to bitmap coordinates by the size ratio. For a 540-pixel-wide
        // view showing a 1080-pixel-wide bitmap, x = 100 reads bitmap column 200; points outside
        // the view return -1.
        int resultPixel = -1;
        if (x >= 0 && y >= 0 && x < v.getWidth() && y < v.getHeight()) {
            resultPixel = bitmap.getPixel((int) (x * ((double) bitmap.getWidth() / v.getWidth())), (int) (y * ((double) bitmap.getHeight() / v.getHeight())));
        }
        return resultPixel;
    }
}
