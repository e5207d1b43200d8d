/*
 * Screen that controls one tunable mesh light, or a group of them. The power switch, bulb
 * checkbox, intensity bar, hue bar, three preset themes and voice command all end in
 * PowerModelApi, LightModelApi, LightModel or DataModelApi calls. onCreate reads the intent, sends
 * the first mesh requests and builds the group's device list. It sets the first checked states
 * before any listener is attached, then restores the saved intensity and hue from the SP_LIGHT
 * preferences. Replies arrive through the App.bus subscription in onEvent, which updates the
 * switches and the blockSeekbar flag. The bars, switch, checkbox and theme methods all check that
 * flag and isGroupScheduleStatus first, and show a short toast instead of acting when either is
 * set.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.calterex.csrmesh2.DataModelApi;
import com.calterex.csrmesh2.LightModelApi;
import com.calterex.csrmesh2.PowerModelApi;
import com.calterex.csrmesh2.PowerState;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.LightModel;
import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.api.PowerModel;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.GroupingModel;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.db.DBGrouping;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.ui.utils.CommonClass;
import com.lorvivio.havellssmart.ui.utils.Constants;
import com.lorvivio.havellssmart.utils.SessionManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TunnableActivity extends AppCompatActivity{
    private Switch mCarcadianRythom;
    private SeekBar mIntensity, mhue;
    private String TAG = ">>>TunnableActivity";
    /**
     * Intent extra key holding the int mesh id of a single device; onCreate falls back to 9 when
     * the extra is absent.
     */
    public static String DEVICE_ID = "Device Id";
    /**
     * Devices of the group being controlled. It is filled in onCreate only when a group id is
     * present and stays empty for a single device, so every group loop then sends nothing.
     */
    private List<Device> mList = new ArrayList<>();
    private Toolbar mToolbar;
    /**
     * Channel value set by the theme methods and packed into all four ARGB channels by
     * setColorTunnable.
     */
    private int color = 0;
    private int mGetHue, mGetInsesity;
    private TextView mSetHue, mSetIntesity;
    /**
     * Maximum of both seek bars, and the second argument handed to CommonClass.getPercentageValue
     * for the percent labels.
     */
    private int intensityMax = 255;
    private DBManager dbManager;
    private int deviceId;
    private String strGroupId, strGroupName;
    private ImageView mRelax, mNoon, mConcentrate, mVoiceCommand;
    private Button mRelaxBtn, mNoonBtn, mConcentrateBtn;
    private Switch mLightSwitch, mEnableSchedule;
    private CheckBox mBigbulb;
    private final int REQ_CODE_SPEECH_INPUT = 102;
    /**
     * Bar position used when nothing is stored for the device, that is when the stored value reads
     * -1.
     */
    private int intialProgressValue = 125;
    /**
     * When true, the touch listeners consume touches on the bars, switch and checkbox, and the
     * theme methods refuse to act. It is set by the schedule switch and by schedule-status
     * replies, and forced true whenever isGroupScheduleStatus is true.
     */
    private boolean blockSeekbar = false;
    /**
     * True when the single device appears in any stored group (getGroupScheduleStatus); only a
     * schedule-status reply with a status other than 01 clears it.
     */
    private boolean isGroupScheduleStatus = false;
    private boolean isGroupPowerState;
    private String id;
    /**
     * Latches after the first POWER_STATE reply, so later replies are ignored for the rest of this
     * activity's life.
     */
    private boolean isCheckedState = false;
    /**
     * Milliseconds after which the lock toasts are cancelled, well before Toast.LENGTH_SHORT would
     * end them.
     */
    private long SHORT_DELAY = 800;
    /**
     * Stored intensity and hue, read as strings in onCreate; the text -1 means nothing was saved
     * for this device.
     */
    private String spKey, spHue;

    /**
     * Last power state reported on the bus; 1 is shown as on, any other value as off.
     */
    private int twPowerState;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tunanable);
        // Creates the mesh manager on the Bluetooth channel only if no instance exists yet;
        // getPowerState and the model calls below rely on it.
        if (MeshLibraryManager.getInstance() == null){
            MeshLibraryManager.initInstance(getApplicationContext(), MeshLibraryManager.MeshChannel.BLUETOOTH);
        }
        // Registered before the mesh requests below are sent, so their replies can reach onEvent;
        // onDestroy undoes it.
        App.bus.register(this);
        ButterKnife.bind(this);
        // Views must be looked up before any of the setChecked or setProgress calls that follow.
        init();
        dbManager = new DBManager(App.get(TunnableActivity.this));
        deviceId = getIntent().getIntExtra(DEVICE_ID, 9);
        // Group mode is chosen only by whether group_id is present. deviceId is still read and
        // used as the preference key in both modes.
        strGroupId = getIntent().getStringExtra("group_id");
        strGroupName = getIntent().getStringExtra("groupName");
        isGroupPowerState = getIntent().getBooleanExtra("group_power_state",false);
        id = getIntent().getStringExtra("");

        // Uses only strGroupId or deviceId, so it can run before the group list is built. A group
        // id that is not a decimal int makes Integer.parseInt throw here and aborts onCreate.
        getScheduleStatus();


        // For a group, the comma-separated device ids are parsed into Device records; a single
        // device instead asks for its power state.
        if (strGroupId != null) {

            DBManager devicesDb = new DBManager(App.get(TunnableActivity.this));
            String strRepeatedString = getIntent().getStringExtra("");
            String[] aStrings;
            if (strRepeatedString != null) {
                aStrings = strRepeatedString.split(",");
                for (int i = 0; i < aStrings.length; i++) {
                    String strDeviceId = aStrings[i].toString().trim();
                    // Entries of three characters or fewer after trimming are skipped, and longer
                    // ones must parse as a long or parseLong throws. Example: "12, 4096" gives
                    // "12" (length 2, skipped) and "4096" (length 4, looked up and added).
                    if (strDeviceId.length() > 3) {
                        Device mDevice = devicesDb.getDeviceByDeviceId(Long.parseLong(strDeviceId));
                        mList.add(mDevice);
                    }
                }
            }
        } else {
            getPowerState();
        }




        // Runs before clickListeners attaches the checked listeners, so these setChecked calls
        // send no power commands; the loop sends ON to each group member directly instead.
        if (isGroupPowerState){
            if (mList != null && mList.size() > 0) {
                if (mList != null && mList.size() > 0) {
                    for (int i = 0; i < mList.size(); i++) {
                        PowerModelApi.setState(mList.get(i).getDeviceID(), PowerState.ON, true);
                    }
                    mLightSwitch.setChecked(true);
                    mBigbulb.setChecked(true);
                }
            }
        }else {
            mLightSwitch.setChecked(false);
            mBigbulb.setChecked(false);
        }

        initToolbar();
        clickListeners();


        //Shared Preference initialization
        SharedPreferences sharedPref = getSharedPreferences(Constants.SP_LIGHT, MODE_PRIVATE);
        // Reads the ints written by storingIntensityInSP and storingHueInSP under deviceId and
        // deviceId + "2". For device 9 the keys are "9" and "92", and a missing entry becomes the
        // string -1.
        spKey = String.valueOf(sharedPref.getInt(String.valueOf(deviceId), -1));
        spHue = String.valueOf(sharedPref.getInt(String.valueOf(deviceId)+ "2", -1));


        // For a powered group, and for any single device below, the stored values are put on the
        // bars and sent to deviceId only, not to the members of mList. A single device with
        // group_power_state true goes through this twice.
        if (isGroupPowerState){
            gettingIntensitySharedPref();
            gettingHueSharedPref();
        }else {
            // The widgets are already unchecked from the block above, so although the listeners
            // are attached by now, no checked listener fires and no OFF is sent.
            mLightSwitch.setChecked(false);
            mBigbulb.setChecked(false);
        }

        if (strGroupId == null) {
            gettingIntensitySharedPref();
            gettingHueSharedPref();
        }

        // Tints the progress tracks of both bars with orange_csr, multiplied over the drawable.
        mIntensity.getProgressDrawable().setColorFilter(new PorterDuffColorFilter
                (getResources().getColor(R.color.orange_csr), PorterDuff.Mode.MULTIPLY));

        mhue.getProgressDrawable().setColorFilter(new PorterDuffColorFilter
                (getResources().getColor(R.color.orange_csr), PorterDuff.Mode.MULTIPLY));

        //getting current grouping schedule status
        if (strGroupId == null) {
            // Group membership is checked only for a single device; in group mode
            // isGroupScheduleStatus stays false.
            isGroupScheduleStatus = getGroupScheduleStatus();
        }


    }

    /**
     * Attaches every listener. It must run after init and after onCreate sets the first checked
     * states, since from here on setChecked on the switch or checkbox sends power commands.
     */
    private void clickListeners() {
        // Returning true consumes the touch, so the bar never moves. Once isGroupScheduleStatus is
        // true, blockSeekbar is forced true and stays so until a schedule reply clears both; the
        // toast names which lock applies.
        mIntensity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isGroupScheduleStatus) {
                    blockSeekbar = isGroupScheduleStatus;
                }
                if (blockSeekbar){
                    if (isGroupScheduleStatus) {
                        toastGroupScheduleEnabled();
                    }else {
                        toastScheduleEnabled();
                    }
                }
                return blockSeekbar;
            }
        });

        // Same locking rule as the intensity bar, applied to the hue bar.
        mhue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isGroupScheduleStatus) {
                    blockSeekbar = isGroupScheduleStatus;
                }
                if (blockSeekbar){
                    if (isGroupScheduleStatus) {
                        toastGroupScheduleEnabled();
                    }else {
                        toastScheduleEnabled();
                    }
                }
                return blockSeekbar;
            }
        });

        // Same lock for the power switch; a consumed touch means it cannot be toggled by hand.
        mLightSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isGroupScheduleStatus) {
                    blockSeekbar = isGroupScheduleStatus;
                }
                if (blockSeekbar){
                    if (isGroupScheduleStatus) {
                        toastGroupScheduleEnabled();
                    }else {
                        toastScheduleEnabled();
                    }
                }
                return blockSeekbar;
            }
        });

        // Same lock for the bulb checkbox.
        mBigbulb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isGroupScheduleStatus) {
                    blockSeekbar = isGroupScheduleStatus;
                }
                if (blockSeekbar){
                    if (isGroupScheduleStatus) {
                        toastGroupScheduleEnabled();
                    }else {
                        toastScheduleEnabled();
                    }
                }
                return blockSeekbar;
            }
        });

        // Opens TwScheduleActivity with the device id, the group id (null for a single device) and
        // the current group-membership flag.
        findViewById(R.id.rl_view_scheudle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TunnableActivity.this, TwScheduleActivity.class);
                i.putExtra("deviceId", deviceId);
                i.putExtra("isGroupScheduleStatus", isGroupScheduleStatus);
                i.putExtra("groupId", strGroupId);
                i.putExtra("",id);
                startActivity(i);
            }
        });

        // The checkbox and the switch mirror each other: poweOnMethod and powerOffMethod set both.
        // Because setChecked notifies only on a real change, the other widget's listener re-enters
        // once and then stops. A single toggle therefore sends the power command twice, once from
        // each entry.
        mBigbulb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    poweOnMethod();
                } else {
                    powerOffMethod();
                }
            }
        });

        mLightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    poweOnMethod();
                } else {
                    powerOffMethod();
                }
            }
        });

        mIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The level is sent only when the finger is lifted. Checking both power widgets first
            // powers an off light on through their listeners. The raw 0..255 progress is then sent
            // as the level to every group member or to deviceId, and saved for this deviceId.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int mProgress = seekBar.getProgress();
                mBigbulb.setChecked(true);
                mLightSwitch.setChecked(true);
                mGetInsesity = CommonClass.getPercentageValue(mProgress, intensityMax);
                mSetIntesity.setText(mGetInsesity + "%");
                Log.i(TAG, "Intensity" + mProgress);
                if (strGroupId != null) {
                    if (mList != null && mList.size() > 0) {
                        for (int j = 0; j < mList.size(); j++) {
                            LightModelApi.setLevel(mList.get(j).getDeviceID(), mProgress, true);
                        }
                    }
                } else {
                    LightModelApi.setLevel(deviceId, mProgress, true);
                }
                storingIntensityInSP(mProgress);
            }

        });

        mhue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // On release, a switched-off light is first turned on with performClick, which toggles
            // the switch and runs its checked listener. The progress p is then sent as
            // Color.argb(p, p, p, p), so all four channels carry the same value; p = 200 gives
            // 0xC8C8C8C8.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int mProgress = seekBar.getProgress();
                if (!mLightSwitch.isChecked()) {
                    Log.i(TAG, "checked_called");
                    mLightSwitch.performClick();
                }
                mGetHue = CommonClass.getPercentageValue(mProgress, intensityMax);
                mSetHue.setText(mGetHue + "%");
                Log.i(TAG, "" + mProgress + "");
                if (strGroupId != null) {
                    if (mList != null && mList.size() > 0) {
                        for (int i = 0; i < mList.size(); i++) {
                            LightModel.setRgb(mList.get(i).getDeviceID(), Color.argb(mProgress, mProgress, mProgress, mProgress), 0, true);
                        }
                    }
                } else {
                    LightModel.setRgb(deviceId, Color.argb(mProgress, mProgress, mProgress, mProgress), 0, true);
                }
                // Saved under deviceId + "2" so gettingHueSharedPref restores it on the next
                // visit.
                storingHueInSP(mProgress);


            }
        });

        // Each preset can be reached from both its image and its button; both call the same theme
        // method.
        mRelax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relaxTheme();
            }
        });

        mNoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noonTheme();
            }
        });

        mConcentrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                concentrateTheme();
            }
        });
        mRelaxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relaxTheme();
            }
        });

        mNoonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                noonTheme();
            }
        });

        mConcentrateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                concentrateTheme();
            }
        });

        // Starts the speech recognizer; the reply comes back in onActivityResult under
        // REQ_CODE_SPEECH_INPUT.
        mVoiceCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptSpeechInput();
            }
        });
        // Only records the circadian flag in preferences; no mesh command is sent from here.
        mCarcadianRythom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addinCardianRythom();
                } else {
                    removingCardianRythom();
                }
            }


        });

        // The schedule switch is locked only by group membership, not by blockSeekbar. Its own
        // checked listener sets blockSeekbar, so locking it on that flag would stop it from being
        // switched back off.
        mEnableSchedule.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isGroupScheduleStatus) {
                    toastGroupScheduleEnabled();
                }
                return isGroupScheduleStatus;
            }
        });

        // Turning the schedule on or off only changes blockSeekbar locally; the same packet goes
        // to the group id or deviceId in both branches. setChecked from onEvent also lands here,
        // so a status reply that flips the switch triggers one more send.
        mEnableSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    blockSeekbar = true;
                    if (strGroupId != null) {
                        DataModelApi.sendData(Integer.parseInt(strGroupId), new byte[]{}, false);

                    } else {

                        DataModelApi.sendData(deviceId, new byte[]{}, false);
                    }
                } else {
                    blockSeekbar = false;
                    if (strGroupId != null) {
                        DataModelApi.sendData(Integer.parseInt(strGroupId), new byte[]{}, false);

                    } else {

                        DataModelApi.sendData(deviceId, new byte[]{}, false);
                    }
                }
            }
        });
    }

    /**
     * Stores the circadian flag as the string 0 under deviceId + "c" (device 9 uses key "9c");
     * commit writes synchronously before returning.
     */
    private void removingCardianRythom() {
        String value = "";
        value = value + String.valueOf(deviceId);
        value = value + "c";
        SharedPreferences sharedPref = getSharedPreferences(Constants.SP_LIGHT, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(value, "0");
        editor.commit();
    }

    /**
     * Same key as removingCardianRythom, with the string 1.
     */
    private void addinCardianRythom() {
        String value = "";
        value = value + String.valueOf(deviceId);
        value = value + "c";
        SharedPreferences sharedPref = getSharedPreferences(Constants.SP_LIGHT, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(value, "1");
        editor.commit();
    }

    /**
     * The key is the bare deviceId, the same key onCreate reads into spKey; commit blocks until
     * written.
     */
    private void storingIntensityInSP(int mProgress) {
        Log.i(TAG, "SharedPrefrence-Storing Intensity" + mProgress);
        String key = "";
        key = key + String.valueOf(deviceId);
        SharedPreferences sharedPref = getSharedPreferences(Constants.SP_LIGHT, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, mProgress);
        editor.commit();
    }

    /**
     * The key is deviceId followed by 2, matching the spHue lookup in onCreate.
     */
    private void storingHueInSP(int mProgress) {
        Log.i(TAG, "SharedPrefrence-Storing Hue" + mProgress);
        String key = "";
        key = key + String.valueOf(deviceId);
        SharedPreferences sharedPref = getSharedPreferences(Constants.SP_LIGHT, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key + "2", mProgress);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the bus drops its reference to the destroyed
        // activity.
        App.bus.unregister(this);
    }

    //Initialization
    private void init() {
        mCarcadianRythom = (Switch) findViewById(R.id.switch_carcadian);
        mLightSwitch = (Switch) findViewById(R.id.fan_switch);
        mIntensity = (SeekBar) findViewById(R.id.intensity1);
        mhue = (SeekBar) findViewById(R.id.hue1);
        mRelax = (ImageView) findViewById(R.id.img_relax);
        mNoon = (ImageView) findViewById(R.id.img_noon);
        mConcentrate = (ImageView) findViewById(R.id.img_concentrate);
        mVoiceCommand = (ImageView) findViewById(R.id.img_mic);
        mSetIntesity = (TextView) findViewById(R.id.txt_setIntesity);
        mSetHue = (TextView) findViewById(R.id.txt_setHue);
        mEnableSchedule = (Switch) findViewById(R.id.switch_schedule);
        mBigbulb = (CheckBox) findViewById(R.id.checkbox_blub);
        mRelaxBtn = (Button) findViewById(R.id.btn_relax);
        mNoonBtn = (Button) findViewById(R.id.btn_noon);
        mConcentrateBtn = (Button) findViewById(R.id.btn_concentrate);
        // Progress is set before the maximum is raised to 255, and a SeekBar clamps progress to
        // the maximum in force at the moment it is set.
        mIntensity.setProgress(intialProgressValue);
        mhue.setProgress(intialProgressValue);
        mIntensity.setMax(intensityMax);
        mhue.setMax(intensityMax);
    }


    //Toolbar init
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation arrow only finishes the activity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The title is the group name in group mode, otherwise the device name from the database;
        // with no name, the layout's own title text stays.
        TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        if (strGroupId != null) {
            if (strGroupName != null) {
                title.setText(strGroupName);
            }
        } else {
            // A missing device record makes getName throw; the catch logs it and keeps onCreate
            // going.
            try {
                String strDeviceName = dbManager.getDeviceByDeviceId(deviceId).getName();
                if (strDeviceName != null) {
                    title.setText(strDeviceName);
                }
            } catch (Exception e) {
                e.getMessage();
                Log.i(TAG, "EXCEPTION:" + e.getMessage());
            }

        }
    }

    /**
     * Sends the preset as Color.argb(color, color, color, color) to every group member or to
     * deviceId, then refreshes the hue label from the bar the theme method has already moved. No
     * preference is written, so a preset is not restored on the next visit.
     */
    private void setColorTunnable() {
        if (strGroupId != null) {
            if (mList != null && mList.size() > 0) {
                for (int i = 0; i < mList.size(); i++) {
                    LightModel.setRgb(mList.get(i).getDeviceID(), Color.argb(color, color, color, color), 0, true);
                }
            }
        } else {
            LightModel.setRgb(deviceId, Color.argb(color, color, color, color), 0, true);
        }
        mGetHue = mhue.getProgress();
        mGetHue = CommonClass.getPercentageValue(mGetHue, intensityMax);
        mSetHue.setText(mGetHue + "%");
    }


    //Showing google speech input dialog
    private void promptSpeechInput() {
        // Asks for free-form recognition in the default locale with the speech_prompt text; a
        // device with no recognizer activity gets a toast instead.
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

    //Receiving speech input
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // A null data intent is ignored. Only the first hypothesis is used, upper-cased in
                // the default locale, and it must equal TURN OFF or TURN ON exactly; anything else
                // shows the try-again toast.
                if (null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String InputCommand = result.get(0);
                    if (InputCommand != null) {
                        InputCommand = InputCommand.toUpperCase();
                        Log.i(TAG,"InputCommand:"+InputCommand);
                        if (InputCommand.equals("TURN OFF")) {
                            // setChecked runs the checked listeners when the state changes, and
                            // they send OFF through PowerModelApi; PowerModel.setState below then
                            // sends OFF to the same targets as well.
                            mLightSwitch.setChecked(false);
                            mBigbulb.setChecked(false);
                            if (strGroupId != null) {
                                if (mList != null && mList.size() > 0) {
                                    for (int i = 0; i < mList.size(); i++) {
                                        PowerModel.setState(mList.get(i).getDeviceID(), PowerState.OFF, true);
                                    }
                                }

                            } else {
                                PowerModel.setState(deviceId, PowerState.OFF, true);
                            }
                        } else if (InputCommand.equals("TURN ON")) {
                            mLightSwitch.setChecked(true);
                            mBigbulb.setChecked(true);
                            if (strGroupId != null) {
                                if (mList != null && mList.size() > 0) {
                                    for (int i = 0; i < mList.size(); i++) {
                                        PowerModel.setState(mList.get(i).getDeviceID(), PowerState.ON, true);
                                    }
                                }
                            } else {
                                PowerModel.setState(deviceId, PowerState.ON, true);
                            }
                        } else {
                            Toast.makeText(TunnableActivity.this, R.string.toast_try_again, Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                break;
            }

        }
    }

    //POWER ON AND OFF METHODS
    private void poweOnMethod() {
        // Sets both widgets before sending. In group mode it also records the group power state in
        // SessionManager, then sends ON to each member, or to deviceId for a single light.
        mLightSwitch.setChecked(true);
        mBigbulb.setChecked(true);
        if (strGroupId != null) {
            SessionManager.setTWGroupPowerState(true);
            if (mList != null && mList.size() > 0) {
                for (int i = 0; i < mList.size(); i++) {
                    PowerModelApi.setState(mList.get(i).getDeviceID(), PowerState.ON, true);
                }
            }
        } else {
            PowerModelApi.setState(deviceId, PowerState.ON, true);
        }
    }

    private void powerOffMethod() {
        // Mirror of poweOnMethod, with OFF and a false group power state.
        mLightSwitch.setChecked(false);
        mBigbulb.setChecked(false);
        if (strGroupId != null) {
            SessionManager.setTWGroupPowerState(false);
            if (mList != null && mList.size() > 0) {
                for (int i = 0; i < mList.size(); i++) {
                    PowerModelApi.setState(mList.get(i).getDeviceID(), PowerState.OFF, true);
                }
            }
        } else {
            PowerModelApi.setState(deviceId, PowerState.OFF, true);
        }
    }


    //Response from Event Bus
    @Subscribe
    public void onEvent(MeshResponseEvent response) {
        // Dispatches on the response kind; other kinds are ignored.
        switch (response.what) {
            case POWER_STATE:
                // Only the first POWER_STATE reply is applied; isCheckedState stays true
                // afterwards.
                if (isCheckedState) {
                    return;
                }
                twPowerState = response.data.getInt("POWERSTATE");
                Log.i(TAG, "PowerState" + twPowerState);
                // enableUi and disableUi post the change to the UI thread, whatever thread
                // delivered the event. Their setChecked calls run the checked listeners, so a
                // reply that changes the state also sends that state back to the light.
                if (twPowerState == 1) {
                    isCheckedState = true;
                    enableUi();
                } else {
                    isCheckedState = true;
                    disableUi();
                }
                break;
            case DATA_RECEIVE_BLOCK:
                // The reply bytes become a hex string. Its first two characters are compared with
                // Constants.GET_STATUS_RESULT and the next two with 01. A hex string shorter than
                // four characters makes substring throw.
                String strData = CommonClass.byteArrayToHex(response.data.getByteArray("DATA"));
                final String packetType = strData.substring(0, 2);
                final String scheduleStatus = strData.substring(2, 4);
                // Widgets are changed on the UI thread. A status other than 01 clears both
                // blockSeekbar and isGroupScheduleStatus, unlocking every control.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (packetType != null &&
                                packetType.equals(Constants.GET_STATUS_RESULT)) {
                            if (scheduleStatus.equals("01")) {
                                Log.i(TAG, "EnabledSchedule");
                                mEnableSchedule.setChecked(true);
                                blockSeekbar = true;
                            } else {
                                Log.i(TAG, "DisableSchedule");
                                mEnableSchedule.setChecked(false);
                                blockSeekbar = false;
                                isGroupScheduleStatus = false;
                            }
                        }
                    }
                });
                break;

        }
    }


    /**
     * setChecked(true) on both widgets runs their checked listeners when the state changes, so
     * poweOnMethod sends ON to the light.
     */
    private void enableUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLightSwitch.setChecked(true);
                mBigbulb.setChecked(true);
            }
        });
    }

    /**
     * Same as enableUi with false, so powerOffMethod sends OFF when the state changes.
     */
    private void disableUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLightSwitch.setChecked(false);
                mBigbulb.setChecked(false);
            }
        });
    }

    /**
     * Same lock check as the touch listeners. When unlocked and the switch is on, color 0 is sent
     * as Color.argb(0, 0, 0, 0), that is 0x00000000, and the hue bar goes to 0. When the switch is
     * off, nothing happens.
     */
    public void relaxTheme() {
        if (isGroupScheduleStatus) {
            blockSeekbar = isGroupScheduleStatus;
        }
        if (blockSeekbar){
            if (isGroupScheduleStatus) {
                toastGroupScheduleEnabled();
            }else {
                toastScheduleEnabled();
            }
        }else {
            if (mLightSwitch.isChecked()) {
                color = 0;
                mhue.setProgress(0);
                setColorTunnable();
            }
        }
    }

    /**
     * Sends color 128 (Color.argb gives 0x80808080) while the hue bar is set to 127, so the label
     * shows the percentage for 127.
     */
    public void noonTheme() {
        if (isGroupScheduleStatus) {
            blockSeekbar = isGroupScheduleStatus;
        }

        if (blockSeekbar){
            if (isGroupScheduleStatus) {
                toastGroupScheduleEnabled();
            }else {
                toastScheduleEnabled();
            }
        }else {
            if (mLightSwitch.isChecked()) {
                color = 128;
                mhue.setProgress(127);
                setColorTunnable();
            }
        }
    }

    /**
     * Sends 255 in all four channels (0xFFFFFFFF) and puts the hue bar at its maximum.
     */
    public void concentrateTheme() {
        if (isGroupScheduleStatus) {
            blockSeekbar = isGroupScheduleStatus;
        }
        if (blockSeekbar){
            if (isGroupScheduleStatus) {
                toastGroupScheduleEnabled();
            }else {
                toastScheduleEnabled();
            }
        }else {
            if (mLightSwitch.isChecked()) {
                color = 255;
                mhue.setProgress(255);
                setColorTunnable();
            }
        }
    }


    /*Schedule  Piece of code
     */
    private void getScheduleStatus() {
        // Called once from onCreate. It addresses the group id parsed as an int when present,
        // otherwise deviceId.
        if (strGroupId != null) {
            DataModelApi.sendData(Integer.parseInt(strGroupId), new byte[]{}, false);
        } else {
            DataModelApi.sendData(deviceId, new byte[]{}, false);
        }
    }

    /*
    Getting Power State
     */

    private void getPowerState() {
        // The state is requested only when the mesh channel is Bluetooth and ready; otherwise
        // nothing is sent and the switch keeps what onCreate gave it.
        boolean muiCurrentlyConnected = false;
        muiCurrentlyConnected = MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.BLUETOOTH ;
        muiCurrentlyConnected = muiCurrentlyConnected && MeshLibraryManager.getInstance().isChannelReady();

        if(muiCurrentlyConnected) {
            PowerModelApi.getState(deviceId);
        }
    }



    /**
     * For -1, the bar goes to 125 and its percentage is shown without sending anything. A stored
     * value v is put on the bar and sent to deviceId as Color.argb(v, v, v, v). Integer.valueOf
     * cannot fail here, because spHue comes from String.valueOf of an int.
     */
    private void gettingHueSharedPref() {
        if (spHue != null) {
            if (spHue.equals("-1")) {
                mhue.setProgress(intialProgressValue);
                mGetHue = mhue.getProgress();
                mGetHue = CommonClass.getPercentageValue(mGetHue, intensityMax);
                mSetHue.setText(mGetHue + "%");
            } else {
                int intSpHue = Integer.valueOf(spHue);
                mhue.setProgress(intSpHue);
                LightModel.setRgb(deviceId, Color.argb(intSpHue, intSpHue, intSpHue, intSpHue), 0, true);
                mGetHue = mhue.getProgress();
                mGetHue = CommonClass.getPercentageValue(mGetHue, intensityMax);
                mSetHue.setText(mGetHue + "%");
            }

        }
    }

    /**
     * Same pattern for intensity: a stored value is put on the bar and sent as the light level for
     * deviceId, while -1 only shows the default 125.
     */
    private void gettingIntensitySharedPref() {
        if (spKey != null) {
            if (spKey.equals("-1")) {
                mIntensity.setProgress(intialProgressValue);
                mGetInsesity = mIntensity.getProgress();
                mGetInsesity = CommonClass.getPercentageValue(mGetInsesity, intensityMax);
                mSetIntesity.setText(mGetInsesity + "%");
            } else {
                int intSpKey = Integer.valueOf(spKey);
                mIntensity.setProgress(intSpKey);
                LightModel.setLevel(deviceId, intSpKey, true);
                mGetInsesity = mIntensity.getProgress();
                mGetInsesity = CommonClass.getPercentageValue(mGetInsesity, intensityMax);
                mSetIntesity.setText(mGetInsesity + "%");
            }

        }
    }

    /**
     * Locks the power and level controls by disabling them; setChecked(true) on the schedule
     * switch also runs its checked listener.
     */
    private void enableScheduleUi() {
        mEnableSchedule.setChecked(true);
        mLightSwitch.setEnabled(false);
        mBigbulb.setEnabled(false);
        mIntensity.setEnabled(false);
        mhue.setEnabled(false);
    }

    /**
     * Re-enables the controls; its setChecked(false) likewise runs the schedule listener when the
     * state changes.
     */
    private void disableScheduleUi() {
        mEnableSchedule.setChecked(false);
        mLightSwitch.setEnabled(true);
        mBigbulb.setEnabled(true);
        mIntensity.setEnabled(true);
        mhue.setEnabled(true);
    }

    /**
     * Non-cancellable alert with the schedule message; its single button cancels the dialog.
     */
    private void dialogScheduleEnabled() {
        AlertDialog.Builder alertDialogBuilder = new
                AlertDialog.Builder(TunnableActivity.this);
        alertDialogBuilder.setMessage(R.string.error_schedule_enable);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Posts the cancel on a Handler bound to the calling thread's Looper, so the caller needs a
     * thread with a Looper, as the UI listeners here have.
     */
    private void toastScheduleEnabled(){
        final Toast toast = Toast.makeText(this, R.string.error_schedule_enable, Toast.LENGTH_SHORT);
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, SHORT_DELAY);
    }

    /**
     * Same as toastScheduleEnabled, with the group-schedule message.
     */
    private void toastGroupScheduleEnabled(){
        final Toast toast = Toast.makeText(this, R.string.toast_device_in_group_shedule, Toast.LENGTH_SHORT);
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, SHORT_DELAY);
    }
    /*End of Schedule  Piece of code
        */

    // Whether this device belongs to any stored group
    private boolean getGroupScheduleStatus() {
        // Compares the device's trimmed UUID string, not its numeric id, with each trimmed
        // comma-separated entry of every stored group; the labeled break stops both loops at the
        // first match. Example: UUID u and a group listing "a, u" gives true at the second entry.
        // If the device lookup returns null, getUuidString throws.
        DBGrouping groupingDB = new DBGrouping(this);
        DBManager devicesDb = new DBManager(App.get(TunnableActivity.this));
        Device mDevice = devicesDb.getDeviceByDeviceId(deviceId);
        String strDeviceUuid = mDevice.getUuidString().trim();
        List<GroupingModel> mGroupingModelList = groupingDB.getAllGroups();
        boolean isDeviceInGroup = false;
        if (mGroupingModelList != null && mGroupingModelList.size() > 0) {
            groupLoop:
            for (int i = 0; i < mGroupingModelList.size(); i++) {
                GroupingModel mGroupingModel = mGroupingModelList.get(i);
                String[] aStrings;
                String strDeviceIds = mGroupingModel.getDevicesIds();
                aStrings = strDeviceIds.split(",");
                for (int j = 0; j < aStrings.length; j++) {
                    if (strDeviceUuid.equals(aStrings[j].trim())) {
                        isDeviceInGroup = true;
                        break groupLoop;
                    }
                }
            }
        }
        Log.i(TAG, "getGroupScheduleStatus---" + isDeviceInGroup);
        return isDeviceInGroup;
    }
}
