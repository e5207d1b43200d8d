/*
 * Shows and edits a 96-entry schedule of alternating CCT and intensity values for one mesh device
 * or a group, twelve vertical seek bars at a time. For a single device, onCreate requests the
 * twelve 8-value blocks one by one through getSchedulePacket. onEvent receives Otto bus events
 * between onResume and onPause, writes each reply into getResponseArray and marks its flag. A
 * group instead starts from the preset values or its last schedule saved in DBGrouping. The
 * spinner picks the preset list or that array, and the switches pick the day or night half and
 * whether the bars show CCT or intensity. The button copies the bars back, fills the in-between
 * entries with averages and sends twelve blocks through sendSinglePacket, while a 20-second
 * timeOutDialog closes the progress dialog and reports the outcome.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.calterex.csrmesh2.DataModelApi;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.db.DBGrouping;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.pojo.ScheduleGrouping;
import com.lorvivio.havellssmart.ui.adapters.DeviceNotRespondingAdapter;
import com.lorvivio.havellssmart.ui.customView.VerticalSeekBar;
import com.lorvivio.havellssmart.ui.utils.CommonClass;
import com.lorvivio.havellssmart.ui.utils.Constants;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The get loop and the set loop share currentPosition, currentSequnceId, currentSequnceIdResponse
 * and retryCount, so only one of them can be in flight at a time without the two disturbing each
 * other's slot and retry counts.
 */
public class TwScheduleActivity extends AppCompatActivity {

    /**
     * cctList and intensityList each hold the 24 entries of one kind from the half now shown,
     * rebuilt on every showScheduleHalf call; the bars read and write only their even positions 0,
     * 2, ... 22. responseSeqId is only appended to.
     */
    List<String> cctList = null, intensityList = null, responseSeqId = null;
    private LinearLayout mLinearGraph;
    /**
     * One flag per device sequence id 0 to 11, indexed by the id itself rather than by slot; init
     * fills it with false, and that must happen before getAllScheduleCountFlagArray unboxes the
     * entries.
     */
    Boolean getResponseFlagArray[] = new Boolean[12];
    DBGrouping dbGrouping;
    /**
     * For a group, the tunable members still expected to reply; onEvent strikes out each sender,
     * and whatever remains is shown as not responding.
     */
    List<Device> deviceList;
    private Button mSetValues;
    private Spinner mSpinner;
    /**
     * mCCT and mIntensity are held opposite by their listeners; mDayOrNight checked selects the
     * day half, schedule indices 48 to 95, and unchecked the night half, 0 to 47.
     */
    private Switch mCCT, mDayOrNight, mIntensity;
    private VerticalSeekBar mSeekBar1, mSeekBar2, mSeekBar3,
            mSeekBar4, mSeekBar5, mSeekBar6, mSeekBar7, mSeekBar8, mSeekBar9, mSeekBar10,
            mSeekBar11, mSeekBar12;
    private TextView mTxtBottom1, mTxtBottom2, mTxtBottom3, mTxtBottom4, mTxtBottom5,
            mTxtBottom6, mTxtBottom7, mTxtBottom8, mTxtBottom9, mTxtBottom10, mTxtBottom11, mTxtBottom12, mTitleTop, mTimeType,
            mScaleValue1, mScaleValue2, mScaleValue3, mScaleValue4, mScaleValue5, mScaleValue6, mScaleValue7, mScaleValue8,
            mScaleValue9, mScaleValue10, mScaleValue11;


    private TextView value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11, value12;
    private String TAG = ">>>TwScheduleActivity";
    /**
     * Destination of every packet sent here; when a group id is passed it is replaced by that id
     * parsed as an int.
     */
    private int deviceId;
    /**
     * currentSequnceId is the device id of the block in flight; totalSize and startSize are set by
     * showScheduleHalf, to 96 and 48 for a full schedule.
     */
    private int hour, minute, seconds, currentSequnceId, totalSize, startSize;
    /**
     * sequenceIds maps a slot to the device sequence id sent for it: slot 0 sends 10, slot 1 sends
     * 11, and slot s from 2 upward sends s minus 2. themesTypes position 0 is Preset and 1 is
     * Manual.
     */
    private String[] presetList, themesTypes = {"Preset", "Manual"}, sequenceIds = {"10", "11", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private ProgressDialog mProgressDialog;
    /**
     * Bar range; each value is later sent as one byte, so 255 is the largest that fits.
     */
    private int maxSeekBar = 255;
    /**
     * Milliseconds: 20 s before timeOutDialog acts, and 21,600,000 ms, which is six hours, between
     * periodic time syncs.
     */
    private long PROGRESS_TIME_OUT = 20000;
    private long SIX_HOURS_TIME = 21600000;
    private int currentPosition;
    /**
     * 96 entries is 12 blocks of 8; 24 is the count of one kind (CCT or intensity) in one half of
     * 48.
     */
    private int maxSize = 96, minSize = 24;
    private String strTheme, strPreset = "Preset", id;
    private String strManual = "Manual", strGroupId;
    /**
     * When true, every touch on a bar is consumed and a toast explains why.
     */
    private boolean blockSeekbar = false;
    private boolean isGroupScheduleStatus = false;
    private boolean isSingleDevice = false;
    /**
     * Starts at 1; each missed reply adds one and sending stops once it reaches 4, so a block is
     * sent at most three times.
     */
    private int retryCount = 1;
    /**
     * Milliseconds to wait for a block's reply before deciding to move on or resend.
     */
    private long TIME_OUT_VALUE = 800;
    /**
     * Slot s occupies indices s*8 to s*8+7 as CCT, intensity pairs; entries stay null until their
     * block is received or the array is replaced.
     */
    private String[] getResponseArray = new String[96];
    /**
     * Sequence id of the latest get or set reply; the delayed checks in both send loops compare it
     * to currentSequnceId.
     */
    private int currentSequnceIdResponse;
    /**
     * Set on the first button press and not cleared anywhere in this class, so every later timeout
     * takes the finishSetSchedule path.
     */
    private boolean isSetScheduleClicked = false;
    /**
     * The 12 eight-value views sendSinglePacket reads, built by setSchedules.
     */
    List<List<String>> smallerLists;
    /**
     * Drives the six-hourly time sync; cancelled in onDestroy.
     */
    private Timer timer;
    private String groupErrorMessage = "Device is added in group, you can't edit schedule";
    private String errorPresetModeEnabled = "Preset mode is selected and hence manual control is blocked";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tw_schedule);
        // Views are still looked up by findViewById in init; no fields here carry binding
        // annotations.
        ButterKnife.bind(this);
        dbGrouping = new DBGrouping(this);
        // Defaults to 0 when the intent carries no deviceId.
        deviceId = getIntent().getIntExtra("deviceId", 0);
        strGroupId = getIntent().getStringExtra("groupId");
        isGroupScheduleStatus = getIntent().getBooleanExtra("isGroupScheduleStatus", false);
        // Group row id string, read by gettingTwOnlyFromGroup before each send.
        id = getIntent().getStringExtra("id");
        deviceList = new ArrayList<>();
        // A group id that is not a number makes parseInt throw here and onCreate fails.
        if (strGroupId != null) {
            deviceId = Integer.parseInt(strGroupId);
        }
        // init must run first: it binds every view the later calls touch and clears the response
        // flags that getAllScheduleCountFlagArray unboxes.
        init();
        // Loaded before any spinner callback can call showScheduleHalf(presetList).
        presetList = CommonClass.getPresetValues();
        // Fills hour, minute and seconds so the sync packet sent just below carries the current
        // time.
        getCurrentTime();
        initToolbar();
        clickListeners();
        sendSyncTimePacket();
        if (strGroupId != null) {
            isSingleDevice = false;
            // Groups are not queried over the mesh. The last schedule saved for this group is
            // shown in Manual mode; a group with none saved starts from the preset values.
            getResponseArray = CommonClass.getPresetValues();
            List<ScheduleGrouping> listSchedule = dbGrouping.getAllScheduleGroups();
            if (listSchedule != null && listSchedule.size() > 0) {
                for (int i = 0; i < listSchedule.size(); i++) {
                    String scheduleGroupId = listSchedule.get(i).getScheduleGroupId();
                    if (strGroupId.equals(scheduleGroupId)) {
                        // The saved string ends in a comma, as updateScheduleInDatabase writes it;
                        // split drops the trailing empty piece, so "a,b,...," yields the 96
                        // values. If several rows carry this group id, the last one wins.
                        getResponseArray = listSchedule.get(i).getSchedule().split(",");
                        // Selecting Manual makes onItemSelected re-show this array as a group
                        // (isSingleDevice is false) and unlock the bars.
                        mSpinner.setSelection(1);
                        showScheduleHalf(getResponseArray);
                    }
                }
            }
        } else {
            // This dialog is closed only by timeOutDialog, by the Manual branch of the spinner, or
            // by a failed set, not when the last block arrives.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Please wait...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            isSingleDevice = true;
            // currentPosition is 0, so the first request is for sequence id 10.
            getSchedulePacket(currentPosition);
            timeOutDialog();
        }
        // The timer's first run has no delay, so a second time packet with byte 0x02 follows right
        // after the 0x00 one sent above.
        startPeriodicTimeSync();
    }

    /**
     * Collects the Device records of the tunable members of group id into deviceList, matching the
     * stored ids against each device's UUID string. The list is cleared first.
     */
    private void gettingTwOnlyFromGroup(String id) {
        deviceList.clear();
        try {
            // If id is null or not numeric, parseInt throws, the catch below logs it and
            // deviceList stays empty; in single-device mode id may be absent.
            String devicesIds = dbGrouping.getGroup(Integer.parseInt(id)).getDevicesIds();
            DBManager mDbManager = new DBManager(App.get(this));
            List<Device> allDevices = mDbManager.getAllDevicesList();
            String[] devicesIdsList = devicesIds.split(",");
            List<String> uuidsList = new ArrayList<>();
            if (devicesIdsList != null && devicesIdsList.length > 0) {
                for (int j = 0; j < devicesIdsList.length; j++) {
                    // The trimmed id decides the category, but the untrimmed string is stored and
                    // trimmed again when matched below.
                    String deviceCategory = CommonClass.getDeviceIdentity(devicesIdsList[j].trim());
                    if (deviceCategory.equals(Constants.TUNABLE)) {
                        uuidsList.add(devicesIdsList[j]);
                    }

                }
            }
            if (uuidsList.size() > 0) {
                for (int j = 0; j < uuidsList.size(); j++) {
                    String s = uuidsList.get(j).toString().trim();
                    // Each stored id is matched against every device's UUID string, and the Device
                    // is re-read by its row id before it is added.
                    for (int k = 0; k < allDevices.size(); k++) {
                        if (s.equals(allDevices.get(k).getUuidString())) {
                            Device device = mDbManager.getDevice(allDevices.get(k).getId());
                            deviceList.add(device);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Exception-------" + e.getMessage());
        }
    }

    private void clickListeners() {
        // Returning blockSeekbar decides the touch: true consumes it so the bar does not move,
        // false lets the bar handle it. While blocked, every touch event, including each move,
        // shows a toast; the group message takes precedence. The other eleven listeners below are
        // identical.
        mSeekBar1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (blockSeekbar) {
                    if (isGroupScheduleStatus) {
                        CommonClass.shortToast(TwScheduleActivity.this, groupErrorMessage);

                    } else {
                        CommonClass.shortToast(TwScheduleActivity.this, errorPresetModeEnabled);
                    }
                }
                return blockSeekbar;
            }
        });
        mSeekBar2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (blockSeekbar) {
                    if (isGroupScheduleStatus) {
                        CommonClass.shortToast(TwScheduleActivity.this, groupErrorMessage);

                    } else {
                        CommonClass.shortToast(TwScheduleActivity.this, errorPresetModeEnabled);
                    }
                }
                return blockSeekbar;
            }
        });
        mSeekBar3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (blockSeekbar) {
                    if (isGroupScheduleStatus) {
                        CommonClass.shortToast(TwScheduleActivity.this, groupErrorMessage);

                    } else {
                        CommonClass.shortToast(TwScheduleActivity.this, errorPresetModeEnabled);
                    }
                }
                return blockSeekbar;
            }
        });
        mSeekBar4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (blockSeekbar) {
                    if (isGroupScheduleStatus) {
                        CommonClass.shortToast(TwScheduleActivity.this, groupErrorMessage);

                    } else {
                        CommonClass.shortToast(TwScheduleActivity.this, errorPresetModeEnabled);
                    }
                }
                return blockSeekbar;
            }
        });
        mSeekBar5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (blockSeekbar) {
                    if (isGroupScheduleStatus) {
                        CommonClass.shortToast(TwScheduleActivity.this, groupErrorMessage);

                    } else {
                        CommonClass.shortToast(TwScheduleActivity.this, errorPresetModeEnabled);
                    }
                }
                return blockSeekbar;
            }
        });
        mSeekBar6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (blockSeekbar) {
                    if (isGroupScheduleStatus) {
                        CommonClass.shortToast(TwScheduleActivity.this, groupErrorMessage);

                    } else {
                        CommonClass.shortToast(TwScheduleActivity.this, errorPresetModeEnabled);
                    }
                }
                return blockSeekbar;
            }
        });
        mSeekBar7.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (blockSeekbar) {
                    if (isGroupScheduleStatus) {
                        CommonClass.shortToast(TwScheduleActivity.this, groupErrorMessage);

                    } else {
                        CommonClass.shortToast(TwScheduleActivity.this, errorPresetModeEnabled);
                    }
                }
                return blockSeekbar;
            }
        });
        mSeekBar8.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (blockSeekbar) {
                    if (isGroupScheduleStatus) {
                        CommonClass.shortToast(TwScheduleActivity.this, groupErrorMessage);

                    } else {
                        CommonClass.shortToast(TwScheduleActivity.this, errorPresetModeEnabled);
                    }
                }
                return blockSeekbar;
            }
        });
        mSeekBar9.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (blockSeekbar) {
                    if (isGroupScheduleStatus) {
                        CommonClass.shortToast(TwScheduleActivity.this, groupErrorMessage);

                    } else {
                        CommonClass.shortToast(TwScheduleActivity.this, errorPresetModeEnabled);
                    }
                }
                return blockSeekbar;
            }
        });
        mSeekBar10.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (blockSeekbar) {
                    if (isGroupScheduleStatus) {
                        CommonClass.shortToast(TwScheduleActivity.this, groupErrorMessage);

                    } else {
                        CommonClass.shortToast(TwScheduleActivity.this, errorPresetModeEnabled);
                    }
                }
                return blockSeekbar;
            }
        });
        mSeekBar11.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (blockSeekbar) {
                    if (isGroupScheduleStatus) {
                        CommonClass.shortToast(TwScheduleActivity.this, groupErrorMessage);

                    } else {
                        CommonClass.shortToast(TwScheduleActivity.this, errorPresetModeEnabled);
                    }
                }
                return blockSeekbar;
            }
        });
        mSeekBar12.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (blockSeekbar) {
                    if (isGroupScheduleStatus) {
                        CommonClass.shortToast(TwScheduleActivity.this, groupErrorMessage);

                    } else {
                        CommonClass.shortToast(TwScheduleActivity.this, errorPresetModeEnabled);
                    }
                }
                return blockSeekbar;
            }
        });


        // Mirrors the bar's value into its text view; SeekBar also calls this for programmatic
        // setProgress, so loading a schedule updates these views too, though init makes them
        // INVISIBLE. The other eleven listeners match.
        mSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressValue = mSeekBar1.getProgress();
                value1.setText("" + progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressValue = mSeekBar2.getProgress();
                value2.setText("" + progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressValue = mSeekBar3.getProgress();
                value3.setText("" + progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressValue = mSeekBar4.getProgress();
                value4.setText("" + progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressValue = mSeekBar5.getProgress();
                value5.setText("" + progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekBar6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressValue = mSeekBar6.getProgress();
                value6.setText("" + progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekBar7.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressValue = mSeekBar7.getProgress();
                value7.setText("" + progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekBar8.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressValue = mSeekBar8.getProgress();
                value8.setText("" + progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekBar9.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressValue = mSeekBar9.getProgress();
                value9.setText("" + progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekBar10.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressValue = mSeekBar10.getProgress();
                value10.setText("" + progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekBar11.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressValue = mSeekBar11.getProgress();
                value11.setText("" + progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekBar12.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressValue = mSeekBar12.getProgress();
                value12.setText("" + progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Relabels the twelve bars, then reloads the other half from presetList under Preset or
        // from getResponseArray under Manual; nothing reloads before a theme is chosen.
        mDayOrNight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTimeType.setText("Day");
                    dayValueChanges();
                    if (strTheme != null) {
                        if (strTheme.equals(strPreset)) {
                            showScheduleHalf(presetList);
                        } else {
                            // A response array not holding all 96 entries is skipped, leaving the
                            // bars as they were.
                            if (getResponseArray != null && getResponseArray.length == maxSize) {
                                showScheduleHalf(getResponseArray);
                            }

                        }
                    }

                } else {
                    nigthValueChanges();
                    mTimeType.setText("Night");
                    if (strTheme != null) {
                        if (strTheme.equals(strPreset)) {
                            showScheduleHalf(presetList);
                        } else {
                            if (getResponseArray != null && getResponseArray.length == maxSize) {
                                showScheduleHalf(getResponseArray);
                            }
                        }
                    }
                }
            }
        });
        // Turning intensity on turns CCT off, which fires the CCT listener's else branch; that
        // calls mIntensity.setChecked(true), already true, so no further callback fires and the
        // chain stops.
        mIntensity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCCT.setChecked(false);
                    if (strTheme != null) {
                        if (strTheme.equals(strPreset)) {
                            showScheduleHalf(presetList);
                        } else {
                            if (getResponseArray != null && getResponseArray.length == maxSize) {
                                showScheduleHalf(getResponseArray);
                            }
                        }
                    }
                    // The title and the eleven scale labels change only as text; bar values stay
                    // raw 0 to 255.
                    mTitleTop.setText(R.string.intensity_title);
                    intensityScale();
                } else {
                    mCCT.setChecked(true);
                    if (strTheme != null) {
                        if (strTheme.equals(strPreset)) {
                            showScheduleHalf(presetList);
                        } else {
                            if (getResponseArray != null && getResponseArray.length == maxSize) {
                                showScheduleHalf(getResponseArray);
                            }
                        }
                    }
                    mTitleTop.setText("CCT");
                    cctScale();
                }
            }
        });
        // Only CCT mode shows the graph background; intensity mode clears it.
        mCCT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mIntensity.setChecked(false);
                    mLinearGraph.setBackgroundResource(R.drawable.cct_bg1);
                    if (strTheme != null) {
                        if (strTheme.equals(strPreset)) {
                            showScheduleHalf(presetList);
                        } else {
                            if (getResponseArray != null && getResponseArray.length == maxSize) {
                                showScheduleHalf(getResponseArray);
                            }

                        }
                    }
                } else {
                    mIntensity.setChecked(true);
                    mLinearGraph.setBackground(null);
                    if (strTheme != null) {
                        if (strTheme.equals(strPreset)) {
                            showScheduleHalf(presetList);
                        } else {
                            if (getResponseArray != null && getResponseArray.length == maxSize) {
                                showScheduleHalf(getResponseArray);
                            }
                        }
                    }
                }
            }
        });
        mSetValues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilt before each send so onEvent can strike off members as they reply and
                // finishSetSchedule can list the rest.
                gettingTwOnlyFromGroup(id);
                retryCount = 1;
                if (isGroupScheduleStatus) {
                    CommonClass.shortToast(TwScheduleActivity.this, groupErrorMessage);
                } else {
                    // This flag makes timeOutDialog run finishSetSchedule instead of the
                    // load-result handling.
                    isSetScheduleClicked = true;
                    mProgressDialog = new ProgressDialog(TwScheduleActivity.this);
                    mProgressDialog.setMessage("Please wait...");
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    mProgressDialog.show();
                    // Armed before any block is sent; twelve blocks at 800 ms or more each take at
                    // least 9.6 s, so a run with few retries ends before the 20 s check.
                    timeOutDialog();
                    int positioning = 0;
                    if (mIntensity.isChecked()) {
                        // Bars fill only the even positions of the 24-entry list; the odd
                        // positions keep their old values until avgHourCalculation replaces them.
                        intensityList.set(0, String.valueOf(mSeekBar1.getProgress()));
                        intensityList.set(2, String.valueOf(mSeekBar2.getProgress()));
                        intensityList.set(4, String.valueOf(mSeekBar3.getProgress()));
                        intensityList.set(6, String.valueOf(mSeekBar4.getProgress()));
                        intensityList.set(8, String.valueOf(mSeekBar5.getProgress()));
                        intensityList.set(10, String.valueOf(mSeekBar6.getProgress()));
                        intensityList.set(12, String.valueOf(mSeekBar7.getProgress()));
                        intensityList.set(14, String.valueOf(mSeekBar8.getProgress()));
                        intensityList.set(16, String.valueOf(mSeekBar9.getProgress()));
                        intensityList.set(18, String.valueOf(mSeekBar10.getProgress()));
                        intensityList.set(20, String.valueOf(mSeekBar11.getProgress()));
                        intensityList.set(22, String.valueOf(mSeekBar12.getProgress()));
                        if (mDayOrNight.isChecked()) {
                            // Day intensity: odd indices 49, 51, ... 95 take list entries 0 to 23
                            // in turn, so bar 1 lands at 49 and bar 2 (list 2) at 53.
                            for (int i = startSize; i < getResponseArray.length; i++) {
                                if (i % 2 != 0) {
                                    // With no theme chosen nothing is written, but positioning
                                    // still advances.
                                    if (strTheme != null) {
                                        if (strTheme.equals(strPreset)) {
                                            presetList[i] = intensityList.get(positioning).toString();
                                        } else {
                                            getResponseArray[i] = intensityList.get(positioning).toString();

                                        }
                                    }
                                    positioning++;
                                }


                            }
                        } else {
                            int positioning1 = 0;
                            // Night half: indices 0 to 47, odd ones for intensity, so bar 1 lands
                            // at 1 and bar 2 at 5.
                            for (int i = 0; i < startSize; i++) {
                                if (i % 2 != 0) {
                                    if (strTheme != null) {
                                        if (strTheme.equals(strPreset)) {
                                            presetList[i] = intensityList.get(positioning1).toString();

                                        } else {
                                            getResponseArray[i] = intensityList.get(positioning1).toString();

                                        }
                                    }
                                    positioning1++;
                                }
                            }
                        }
                    } else {

                        cctList.set(0, String.valueOf(mSeekBar1.getProgress()));
                        cctList.set(2, String.valueOf(mSeekBar2.getProgress()));
                        cctList.set(4, String.valueOf(mSeekBar3.getProgress()));
                        cctList.set(6, String.valueOf(mSeekBar4.getProgress()));
                        cctList.set(8, String.valueOf(mSeekBar5.getProgress()));
                        cctList.set(10, String.valueOf(mSeekBar6.getProgress()));
                        cctList.set(12, String.valueOf(mSeekBar7.getProgress()));
                        cctList.set(14, String.valueOf(mSeekBar8.getProgress()));
                        cctList.set(16, String.valueOf(mSeekBar9.getProgress()));
                        cctList.set(18, String.valueOf(mSeekBar10.getProgress()));
                        cctList.set(20, String.valueOf(mSeekBar11.getProgress()));
                        cctList.set(22, String.valueOf(mSeekBar12.getProgress()));
                        if (mDayOrNight.isChecked()) {
                            // Day CCT: even indices 48, 50, ... 94 take list entries 0 to 23, so
                            // bar 1 lands at 48 and bar 2 at 52.
                            for (int i = startSize; i < getResponseArray.length; i++) {
                                if (i % 2 == 0) {
                                    if (strTheme != null) {
                                        if (strTheme.equals(strPreset)) {
                                            presetList[i] = cctList.get(positioning);

                                        } else {
                                            getResponseArray[i] = cctList.get(positioning);

                                        }
                                    }
                                    positioning++;
                                }
                            }
                        } else {
                            int positioning1 = 0;
                            for (int i = 0; i < startSize; i++) {
                                if (i % 2 == 0) {
                                    if (strTheme != null) {
                                        if (strTheme.equals(strPreset)) {
                                            presetList[i] = cctList.get(positioning1);

                                        } else {
                                            getResponseArray[i] = cctList.get(positioning1);

                                        }
                                    }
                                    positioning1++;
                                }

                            }
                        }
                    }
                    // The chosen array is averaged in place and then sent; with no theme nothing
                    // is sent, and only the 20 s timeout reaches finishSetSchedule.
                    if (strTheme != null) {
                        if (strTheme.equals(strPreset)) {
                            avgHourCalculation(presetList);
                        } else {
                            avgHourCalculation(getResponseArray);
                        }
                    }
                }


            }
        });
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                // position indexes themesTypes, so 0 gives Preset and 1 gives Manual.
                strTheme = themesTypes[position].toString();
                if (strTheme!=null){
                    // Preset always locks the bars, even for a device not in a group.
                    if (strTheme.equals(strPreset)){
                        showScheduleHalf(presetList);
                        blockSeekbar = true;
                    } else {
                        if (isSingleDevice){
                            // Manual for a single device needs all 12 blocks received; a partial
                            // array is not shown.
                            if (getAllScheduleCountFlagArray() == 12) {
                                showScheduleHalf(getResponseArray);
                                if (isGroupScheduleStatus){
                                    blockSeekbar = true;
                                } else {
                                    blockSeekbar = false;
                                }
                            } else {
                                Toast.makeText(TwScheduleActivity.this, R.string.error_device_manual, Toast.LENGTH_SHORT).show();
                                // Re-selecting Preset makes this listener run again and lock the
                                // bars.
                                mSpinner.setSelection(0);
                                // Closing the dialog here means the pending timeOutDialog finds it
                                // closed and does nothing.
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.cancel();
                                }
                            }
                        } else {
                            // A group in Manual gets unlocked bars without checking
                            // isGroupScheduleStatus.
                            showScheduleHalf(getResponseArray);
                            blockSeekbar = false;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Binds all views, clears the response flags and sets the initial CCT view; it reads no switch
     * state, so day or night and the bar labels start as the layout defines them.
     */
    private void init() {
        currentPosition = 0;
        for (int i = 0; i < getResponseFlagArray.length; i++) {
            getResponseFlagArray[i] = false;
        }
        responseSeqId = new ArrayList<>();
        mLinearGraph = (LinearLayout) findViewById(R.id.ll_graph);
        mDayOrNight = (Switch) findViewById(R.id.switch_am_pm);
        mIntensity = (Switch) findViewById(R.id.switch_intensity);
        mSpinner = (Spinner) findViewById(R.id.spinner_theme);
        mCCT = (Switch) findViewById(R.id.switch_cct);
        mTimeType = (TextView) findViewById(R.id.txt_am_pm);
        mSetValues = (Button) findViewById(R.id.btn_set_values);
        //Intensity
        mTitleTop = (TextView) findViewById(R.id.txt_intensity);
        value1 = (TextView) findViewById(R.id.txt1);
        value2 = (TextView) findViewById(R.id.txt2);
        value3 = (TextView) findViewById(R.id.txt3);
        value4 = (TextView) findViewById(R.id.txt4);
        value5 = (TextView) findViewById(R.id.txt5);
        value6 = (TextView) findViewById(R.id.txt6);
        value7 = (TextView) findViewById(R.id.txt7);
        value8 = (TextView) findViewById(R.id.txt8);
        value9 = (TextView) findViewById(R.id.txt9);
        value10 = (TextView) findViewById(R.id.txt10);
        value11 = (TextView) findViewById(R.id.txt11);
        value12 = (TextView) findViewById(R.id.txt12);
        mTxtBottom1 = (TextView) findViewById(R.id.txt_bottom1);
        mTxtBottom2 = (TextView) findViewById(R.id.txt_bottom2);
        mTxtBottom3 = (TextView) findViewById(R.id.txt_bottom3);
        mTxtBottom4 = (TextView) findViewById(R.id.txt_bottom4);
        mTxtBottom5 = (TextView) findViewById(R.id.txt_bottom5);
        mTxtBottom6 = (TextView) findViewById(R.id.txt_bottom6);
        mTxtBottom7 = (TextView) findViewById(R.id.txt_bottom7);
        mTxtBottom8 = (TextView) findViewById(R.id.txt_bottom8);
        mTxtBottom9 = (TextView) findViewById(R.id.txt_bottom9);
        mTxtBottom10 = (TextView) findViewById(R.id.txt_bottom10);
        mTxtBottom11 = (TextView) findViewById(R.id.txt_bottom11);
        mTxtBottom12 = (TextView) findViewById(R.id.txt_bottom12);
        mScaleValue1 = (TextView) findViewById(R.id.txt_scale1);
        mScaleValue2 = (TextView) findViewById(R.id.txt_scale2);
        mScaleValue3 = (TextView) findViewById(R.id.txt_scale3);
        mScaleValue4 = (TextView) findViewById(R.id.txt_scale4);
        mScaleValue5 = (TextView) findViewById(R.id.txt_scale5);
        mScaleValue6 = (TextView) findViewById(R.id.txt_scale6);
        mScaleValue7 = (TextView) findViewById(R.id.txt_scale7);
        mScaleValue8 = (TextView) findViewById(R.id.txt_scale8);
        mScaleValue9 = (TextView) findViewById(R.id.txt_scale9);
        mScaleValue10 = (TextView) findViewById(R.id.txt_scale10);
        mScaleValue11 = (TextView) findViewById(R.id.txt_scale11);
        mSeekBar1 = (VerticalSeekBar) findViewById(R.id.seekbar1);
        mSeekBar2 = (VerticalSeekBar) findViewById(R.id.seekbar2);
        mSeekBar3 = (VerticalSeekBar) findViewById(R.id.seekbar3);
        mSeekBar4 = (VerticalSeekBar) findViewById(R.id.seekbar4);
        mSeekBar5 = (VerticalSeekBar) findViewById(R.id.seekbar5);
        mSeekBar6 = (VerticalSeekBar) findViewById(R.id.seekbar6);
        mSeekBar7 = (VerticalSeekBar) findViewById(R.id.seekbar7);
        mSeekBar8 = (VerticalSeekBar) findViewById(R.id.seekbar8);
        mSeekBar9 = (VerticalSeekBar) findViewById(R.id.seekbar9);
        mSeekBar10 = (VerticalSeekBar) findViewById(R.id.seekbar10);
        mSeekBar11 = (VerticalSeekBar) findViewById(R.id.seekbar11);
        mSeekBar12 = (VerticalSeekBar) findViewById(R.id.seekbar12);
        // All bars span 0 to 255, the range of one byte in a packet.
        mSeekBar1.setMax(maxSeekBar);
        mSeekBar2.setMax(maxSeekBar);
        mSeekBar3.setMax(maxSeekBar);
        mSeekBar4.setMax(maxSeekBar);
        mSeekBar5.setMax(maxSeekBar);
        mSeekBar6.setMax(maxSeekBar);
        mSeekBar7.setMax(maxSeekBar);
        mSeekBar8.setMax(maxSeekBar);
        mSeekBar9.setMax(maxSeekBar);
        mSeekBar10.setMax(maxSeekBar);
        mSeekBar11.setMax(maxSeekBar);
        mSeekBar12.setMax(maxSeekBar);
        value1.setVisibility(View.INVISIBLE);
        value2.setVisibility(View.INVISIBLE);
        value3.setVisibility(View.INVISIBLE);
        value4.setVisibility(View.INVISIBLE);
        value5.setVisibility(View.INVISIBLE);
        value6.setVisibility(View.INVISIBLE);
        value7.setVisibility(View.INVISIBLE);
        value8.setVisibility(View.INVISIBLE);
        value9.setVisibility(View.INVISIBLE);
        value10.setVisibility(View.INVISIBLE);
        value11.setVisibility(View.INVISIBLE);
        value12.setVisibility(View.INVISIBLE);

        // Setting the adapter leads the spinner to report its initial position 0, Preset, which
        // locks the bars and shows presetList.
        ArrayAdapter<String> spnNameAdapter = new ArrayAdapter<String>(this, android.R.layout.
                simple_spinner_item, themesTypes);
        spnNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spnNameAdapter);
        // CCT scale and background at start, matching the CCT branch of the switch listeners.
        cctScale();
        mLinearGraph.setBackgroundResource(R.drawable.cct_bg1);

    }

    /**
     * Delivered only while the activity is registered on App.bus, between onResume and onPause.
     */
    @Subscribe
    public void onEvent(final MeshResponseEvent event) {
        final int deviceIdSrc = event.data.getInt("DeviceIdSrc");
        // Any event from a group member removes it from deviceList, whatever its kind.
        if (strGroupId != null) {
            if (deviceList != null && deviceList.size() > 0) {
                for (int j = 0; j < deviceList.size(); j++) {
                    if (deviceList.get(j).getDeviceID() == deviceIdSrc) {
                        deviceList.remove(j);
                    }
                }
            }
        }
        switch (event.what) {
            case DATA_RECEIVE_BLOCK:
                // The hex string is read two characters per byte by the substrings below.
                String result = CommonClass.byteArrayToHex(event.data.getByteArray("DATA"));
                Log.i(TAG, "DATA_RECEIVE_BLOCK---" + result);
                // Byte 0 is the reply code; GET_SCHEDULES_RESULT and SET_SCHEDULES_RESULT are
                // handled, and other codes are ignored.
                String replyCode = result.substring(0, 2);
                if (replyCode != null) {

                    if (replyCode.equals(Constants.GET_SCHEDULES_RESULT)) {
                        // Byte 1 is the sequence id in hex, for example "0a" gives 10.
                        String strSequnceResposne = result.substring(2, 4);
                        currentSequnceIdResponse = Integer.parseInt(strSequnceResposne, 16);
                        responseSeqId.add(String.valueOf(currentSequnceIdResponse));
                        Log.i(">>>TwScheduleActivity", "GET_SCHEDULES_RESULT---" + result);
                        // Characters 4 to 19 are the eight schedule bytes; a shorter reply throws
                        // here.
                        final String finalResult = result.substring(4, 20);
                        // Indexed by sequence id, so the id must be 0 to 11 to fit the 12 flags.
                        getResponseFlagArray[currentSequnceIdResponse] = true;
                        CommonClass.shortToast(TwScheduleActivity.this, "Schedule Id " + currentSequnceIdResponse + " Successfully executed");
                        Log.i(TAG, "Got response for this position:" + currentSequnceId);
                        // Parsing touches getResponseArray, which the UI reads, so it runs on the
                        // UI thread; the runnable reads currentSequnceIdResponse when it runs, not
                        // when posted.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getResponseArray != null) {
                                    parsingGetScheduleResponse(currentSequnceIdResponse, finalResult);
                                }
                            }
                        });

                    } else if (replyCode.equals(Constants.SET_SCHEDULES_RESULT)) {
                        Log.i(TAG, "SET_SCHEDULES---" + result);
                        String sequenceId = result.substring(2, 4);
                        // Updating this field is how a set reply advances sendSinglePacket's
                        // pending check.
                        currentSequnceIdResponse = Integer.parseInt(sequenceId, 16);
                        Toast.makeText(this, "Schedule Id " + currentSequnceIdResponse + " Successfully executed", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests the block for slot position and, 800 ms later, compares the latest reply's sequence
     * id with the one requested. A match moves to the next slot; a miss resends. With retryCount
     * at 1, misses raise it to 2 and 3 with a resend each, and at 4 sending stops, leaving later
     * slots unrequested.
     */
    private void getSchedulePacket(int position) {
        currentPosition = position;
        currentSequnceId = Integer.parseInt(sequenceIds[currentPosition]);
        Log.i(TAG, "SequenceID" + currentSequnceId);
        // Ten bytes: GET_SCHEDULES, the sequence id, then eight 0xFF bytes of padding.
        byte[] scheduleData = {Constants.GET_SCHEDULES, (byte) currentSequnceId, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF};
        DataModelApi.sendData(deviceId, scheduleData, false);
        // Handler() binds to the calling thread's looper; calls start on the UI thread, so the
        // check runs there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentSequnceId == currentSequnceIdResponse) {
                    retryCount = 1;
                    currentPosition++;
                    // After slot 11 the loop just stops; timeOutDialog reports the result.
                    if (currentPosition < 12) {
                        getSchedulePacket(currentPosition);
                    }
                } else {
                    retryCount++;

                    Log.i(TAG, "Get schedule retryCount" + retryCount);
                    if (retryCount < 4) {
                        getSchedulePacket(currentPosition);
                    }
                }
            }
        }, TIME_OUT_VALUE);
    }

    /**
     * Converts one reply's eight hex bytes to decimal strings and stores them in the block's slot.
     */
    private void parsingGetScheduleResponse(int position, String result) {
        // A reply that is not exactly 16 hex characters is only logged and getResponseArray keeps
        // its old values.
        if (result != null && result.length() == 16) {
            String strPart1 = result.substring(0, 2);
            String strPart2 = result.substring(2, 4);
            String strPart3 = result.substring(4, 6);
            String strPart4 = result.substring(6, 8);
            String strPart5 = result.substring(8, 10);
            String strPart6 = result.substring(10, 12);
            String strPart7 = result.substring(12, 14);
            String strPart8 = result.substring(14, 16);
            // Each byte is read as hex, for example "c8" gives 200 and "ff" gives 255.
            int decimalValue1 = Integer.parseInt(strPart1, 16);
            int decimalValue2 = Integer.parseInt(strPart2, 16);
            int decimalValue3 = Integer.parseInt(strPart3, 16);
            int decimalValue4 = Integer.parseInt(strPart4, 16);
            int decimalValue5 = Integer.parseInt(strPart5, 16);
            int decimalValue6 = Integer.parseInt(strPart6, 16);
            int decimalValue7 = Integer.parseInt(strPart7, 16);
            int decimalValue8 = Integer.parseInt(strPart8, 16);
            String decimalText1 = String.valueOf(decimalValue1);
            String decimalText2 = String.valueOf(decimalValue2);
            String decimalText3 = String.valueOf(decimalValue3);
            String decimalText4 = String.valueOf(decimalValue4);
            String decimalText5 = String.valueOf(decimalValue5);
            String decimalText6 = String.valueOf(decimalValue6);
            String decimalText7 = String.valueOf(decimalValue7);
            String decimalText8 = String.valueOf(decimalValue8);
            // Map the device sequence id to its slot in the schedule array
            if (position == 10) {
                Log.i(">>>Check", "10 excuted");
                position = 0;
            } else if (position == 11) {
                Log.i(">>>Check", "11 excuted");
                position = 1;
            } else if (position == 0) {
                Log.i(">>>Check", "0 excuted");
                position = 2;
            } else if (position == 1) {
                position = 3;
            } else if (position == 2) {
                position = 4;
            } else if (position == 3) {
                position = 5;
            } else if (position == 4) {
                position = 6;
            } else if (position == 5) {
                position = 7;
            } else if (position == 6) {
                position = 8;
            } else if (position == 7) {
                position = 9;
            } else if (position == 8) {
                position = 10;
            } else if (position == 9) {
                position = 11;
            }
            // Slot 2, from sequence id 0, fills indices 16 to 23.
            int startIndex = position * 8;
            getResponseArray[startIndex] = decimalText1;
            getResponseArray[startIndex + 1] = decimalText2;
            getResponseArray[startIndex + 2] = decimalText3;
            getResponseArray[startIndex + 3] = decimalText4;
            getResponseArray[startIndex + 4] = decimalText5;
            getResponseArray[startIndex + 5] = decimalText6;
            getResponseArray[startIndex + 6] = decimalText7;
            getResponseArray[startIndex + 7] = decimalText8;
        } else {
            Log.i(TAG, "The response is improper from device ||");
        }
        if (getResponseArray != null) {
            if (getResponseArray.length == maxSize) {
                for (int i = 0; i < getResponseArray.length; i++) {
                    String s = getResponseArray[i];
                    Log.i(TAG, "Getschedule---" + i + "---" + s);
                }
            }
        }
    }

    /**
     * Splits one half of a 96-entry schedule into CCT and intensity lists and moves the bars to
     * the selected kind; other lengths and null are ignored.
     */
    private void showScheduleHalf(final String[] scheduleValues) {
        if (scheduleValues != null) {
            if (scheduleValues.length == maxSize) {
                // New lists on every call, so the button later edits the lists of whichever half
                // and array were last shown.
                cctList = new ArrayList<String>();
                intensityList = new ArrayList<String>();
                totalSize = scheduleValues.length;
                startSize = totalSize / 2;
                Log.i(TAG, "startSize:" + startSize);
                    for (int i = 0; i < scheduleValues.length; i++) {

                        Log.i(">>>>TwScheduleActivity", "schedule:" + i + "---" + scheduleValues[i]);
                    }
                // Day uses 48 to 95; since 48 is even, index parity still separates CCT (even)
                // from intensity (odd) in either half.
                if (mDayOrNight.isChecked()) {
                    for (int i = startSize; i <= scheduleValues.length - 1; i++) {
                        if (i % 2 == 0) {
                            cctList.add(scheduleValues[i]);
                        } else {
                            intensityList.add(scheduleValues[i]);

                        }

                    }
                } else {
                    for (int i = 0; i < startSize; i++) {
                        if (i % 2 == 0) {
                            cctList.add(scheduleValues[i]);
                        } else {
                            intensityList.add(scheduleValues[i]);
                        }
                    }
                }
                // Only one kind reaches the bars, since the switch listeners keep the two switches
                // opposite.
                if (mIntensity.isChecked()) {
                    if (intensityList != null) {
                        if (intensityList.size() == minSize) {
                            setSeekBarValues(intensityList);
                        }
                    }
                }
                if (mCCT.isChecked()) {
                    if (cctList != null) {
                        if (cctList.size() == minSize) {
                            setSeekBarValues(cctList);
                        }
                    }
                }

            }
        }
    }

    /**
     * Moves bar k to list position 2(k-1), so positions 0, 2, ... 22 set bars 1 to 12; each entry
     * must parse as an integer.
     */
    private void setSeekBarValues(List<String> seekbarValues) {
        mSeekBar1.setProgress(Integer.parseInt(seekbarValues.get(0).toString()));
        mSeekBar2.setProgress(Integer.parseInt(seekbarValues.get(2).toString()));
        mSeekBar3.setProgress(Integer.parseInt(seekbarValues.get(4).toString()));
        mSeekBar4.setProgress(Integer.parseInt(seekbarValues.get(6).toString()));
        mSeekBar5.setProgress(Integer.parseInt(seekbarValues.get(8).toString()));
        mSeekBar6.setProgress(Integer.parseInt(seekbarValues.get(10).toString()));
        mSeekBar7.setProgress(Integer.parseInt(seekbarValues.get(12).toString()));
        mSeekBar8.setProgress(Integer.parseInt(seekbarValues.get(14).toString()));
        mSeekBar9.setProgress(Integer.parseInt(seekbarValues.get(16).toString()));
        mSeekBar10.setProgress(Integer.parseInt(seekbarValues.get(18).toString()));
        mSeekBar11.setProgress(Integer.parseInt(seekbarValues.get(20).toString()));
        mSeekBar12.setProgress(Integer.parseInt(seekbarValues.get(22).toString()));
        mSeekBar1.updateThumb();
        mSeekBar2.updateThumb();
        mSeekBar3.updateThumb();
        mSeekBar4.updateThumb();
        mSeekBar5.updateThumb();
        mSeekBar6.updateThumb();
        mSeekBar7.updateThumb();
        mSeekBar8.updateThumb();
        mSeekBar9.updateThumb();
        mSeekBar10.updateThumb();
        mSeekBar11.updateThumb();
        mSeekBar12.updateThumb();
    }

    /**
     * Labels bars 1 to 12 with 8 to 19 for the day half, indices 48 to 95.
     */
    private void dayValueChanges() {

        mTxtBottom1.setText("8");
        mTxtBottom2.setText("9");
        mTxtBottom3.setText("10");
        mTxtBottom4.setText("11");
        mTxtBottom5.setText("12");
        mTxtBottom6.setText("13");
        mTxtBottom7.setText("14");
        mTxtBottom8.setText("15");
        mTxtBottom9.setText("16");
        mTxtBottom10.setText("17");
        mTxtBottom11.setText("18");
        mTxtBottom12.setText("19");
    }

    /**
     * Labels bars 1 to 12 with 20 to 23 and 0 to 7 for the night half, indices 0 to 47.
     */
    private void nigthValueChanges() {
        mTxtBottom1.setText("20");
        mTxtBottom2.setText("21");
        mTxtBottom3.setText("22");
        mTxtBottom4.setText("23");
        mTxtBottom5.setText("0");
        mTxtBottom6.setText("1");
        mTxtBottom7.setText("2");
        mTxtBottom8.setText("3");
        mTxtBottom9.setText("4");
        mTxtBottom10.setText("5");
        mTxtBottom11.setText("6");
        mTxtBottom12.setText("7");
    }

    /**
     * Ten bytes: SYNC_TIME, 0x00, hour, minute, seconds, then five 0xFF bytes; the time is
     * whatever getCurrentTime last stored.
     */
    private void sendSyncTimePacket() {
        byte[] timeData = {Constants.SYNC_TIME, (byte) 0x00, (byte) hour, (byte) minute, (byte) seconds, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        DataModelApi.sendData(deviceId, timeData, false);
    }

    /**
     * Same layout as sendSyncTimePacket but with 0x02 as the second byte; sent by the periodic
     * timer.
     */
    private void setTimePacket() {
        Log.i(TAG, "setTimePacket was called");
        byte[] timeData = {Constants.SYNC_TIME, (byte) 0x02, (byte) hour, (byte) minute, (byte) seconds, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        DataModelApi.sendData(deviceId, timeData, false);
    }

    /**
     * Twenty seconds later, acts only if the progress dialog is still showing, so any path that
     * closes it first disarms this check.
     */
    private void timeOutDialog() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                    // Reset so the next get or set starts with a full three sends per block.
                    retryCount = 1;
                    // After a set, the outcome is handled by finishSetSchedule.
                    if (isSetScheduleClicked) {
                        finishSetSchedule();
                    } else {
                        // A group's load needs no report, since onCreate already filled its
                        // schedule.
                        if (strGroupId==null){
                            // All 12 flags set: show the received schedule and switch to Manual;
                            // otherwise fall back to Preset with an error toast.
                            if (getAllScheduleCountFlagArray() == 12) {
                                showScheduleHalf(getResponseArray);
                                mSpinner.setSelection(1);

                            }else {
                                Toast.makeText(TwScheduleActivity.this, R.string.error_device_manual, Toast.LENGTH_SHORT).show();
                                mSpinner.setSelection(0);
                            }
                        }
                    }
                    Log.i(TAG, "time out dialog was called");
                }
            }
        }, PROGRESS_TIME_OUT);
    }

    private void intensityScale() {
        mScaleValue1.setText("0%");
        mScaleValue2.setText("10%");
        mScaleValue3.setText("20%");
        mScaleValue4.setText("30%");
        mScaleValue5.setText("40%");
        mScaleValue6.setText("50%");
        mScaleValue7.setText("60%");
        mScaleValue8.setText("70%");
        mScaleValue9.setText("80%");
        mScaleValue10.setText("90%");
        mScaleValue11.setText("100%");
    }

    /**
     * mScaleValue1 to mScaleValue11 read 3000k to 6000k in steps of 300k.
     */
    private void cctScale() {
        mScaleValue11.setText("6000k");
        mScaleValue10.setText("5700k");
        mScaleValue9.setText("5400k");
        mScaleValue8.setText("5100k");
        mScaleValue7.setText("4800k");
        mScaleValue6.setText("4500k");
        mScaleValue5.setText("4200k");
        mScaleValue4.setText("3900k");
        mScaleValue3.setText("3600k");
        mScaleValue2.setText("3300k");
        mScaleValue1.setText("3000k");
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText("TW Scheduler");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also sets MyGroupsActivity.isRefresh to true after leaving.
                onBackPressed();
                MyGroupsActivity.isRefresh = true;
                App.bus.unregister(this);
            }
        });

    }

    /**
     * Formats the clock as "HH-mm-ss" and splits on the dashes, for example 14:05:09 becomes
     * "14-05-09", giving hour 14, minute 5, seconds 9.
     */
    private void getCurrentTime() {
        SimpleDateFormat df = new SimpleDateFormat("HH-mm-ss");
        String formattedDate = df.format(new Date());
        String[] arrCurrentTime = formattedDate.split("-");
        hour = Integer.parseInt(arrCurrentTime[0]);
        minute = Integer.parseInt(arrCurrentTime[1]);
        seconds = Integer.parseInt(arrCurrentTime[2]);
    }

    private void startPeriodicTimeSync() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the read and send are posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCurrentTime();
                        setTimePacket();
                        Log.i(TAG, "SIX_HOURS_TIME_REACHED");
                    }
                });
            }
        };
        // First run at once, then every 21,600,000 ms at a fixed rate until onDestroy cancels the
        // timer.
        timer.scheduleAtFixedRate(timerTask, 0, SIX_HOURS_TIME);

    }

    /**
     * Chops the 96 values into twelve blocks of eight and starts sending from slot 0.
     */
    private void setSchedules(String[] setValues) {

        List<String> stringList = new ArrayList<String>();
        // Resets the shared loop state left by the get loop or an earlier set.
        currentPosition = 0;
        currentSequnceId = 0;
        for (int j = 0; j < setValues.length; j++) {
            // add at index j, equal to the list's size, appends.
            stringList.add(j, setValues[j]);
        }
        // One packet carries 8 values
        int maxListSize = 8;
        smallerLists = new ArrayList<>();
        // 96 values give twelve chunks, 0 to 7 up to 88 to 95; subList returns views backed by
        // stringList.
        for (int i = 0; i < stringList.size(); i += maxListSize) {
            int end = Math.min(stringList.size(), i + maxListSize);
            smallerLists.add(stringList.subList(i, end));
        }
        sendSinglePacket(currentPosition, smallerLists);

    }

    private void sendSinglePacket(int pos, List<List<String>> smallerLists) {
        currentPosition = pos;
        // Slot 0 carries schedule values 0 to 7 under sequence id 10, the same slot mapping
        // parsingGetScheduleResponse uses.
        int cct1 = Integer.parseInt(smallerLists.get(currentPosition).get(0).toString());
        int intensity1 = Integer.parseInt(smallerLists.get(currentPosition).get(1).toString());
        int cct2 = Integer.parseInt(smallerLists.get(currentPosition).get(2).toString());
        int intensity2 = Integer.parseInt(smallerLists.get(currentPosition).get(3).toString());
        int cct3 = Integer.parseInt(smallerLists.get(currentPosition).get(4).toString());
        int intensity3 = Integer.parseInt(smallerLists.get(currentPosition).get(5).toString());
        int cct4 = Integer.parseInt(smallerLists.get(currentPosition).get(6).toString());
        int intensity4 = Integer.parseInt(smallerLists.get(currentPosition).get(7).toString());
        currentSequnceId = Integer.parseInt(sequenceIds[currentPosition]);
        // Ten bytes: SET_SCHEDULES, sequence id, then four CCT, intensity pairs; a value such as
        // 200 casts to byte -56, whose bits are still 0xC8.
        byte[] scheduleData = {Constants.SET_SCHEDULES, (byte) currentSequnceId, (byte) cct1, (byte) intensity1,
                (byte) cct2, (byte) intensity2, (byte) cct3, (byte) intensity3, (byte) cct4,
                (byte) intensity4};
        DataModelApi.sendData(deviceId, scheduleData, false);
        String result = CommonClass.byteArrayToHex(scheduleData);
        Log.i(TAG, "SetSchedule---" + result);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same check as the get loop: a matching reply id advances to the next slot, and a
                // miss resends.
                if (currentSequnceId == currentSequnceIdResponse) {
                    retryCount = 1;
                    currentPosition++;
                    // After slot 11 nothing more is sent. The progress dialog stays until
                    // timeOutDialog fires and calls finishSetSchedule.
                    if (currentPosition < 12) {
                        sendSinglePacket(currentPosition, smallerLists);
                    }
                } else {
                    retryCount++;
                    // Three sends at most, as in getSchedulePacket; after that the remaining slots
                    // are not sent.
                    if (retryCount < 4) {
                        sendSinglePacket(currentPosition, smallerLists);
                    } else {
                        // Closing the dialog keeps the pending timeOutDialog from calling
                        // finishSetSchedule a second time.
                        if (mProgressDialog!=null && mProgressDialog.isShowing()){
                            mProgressDialog.cancel();
                            Log.i(">>>check","Progress3");
                        }
                        Log.i(TAG, "Set schedule is failed seq id---" + currentSequnceId);
                        Toast.makeText(TwScheduleActivity.this, "Set schedule is failed....", Toast.LENGTH_SHORT).show();
                      finishSetSchedule();

                    }
                }
            }
        }, TIME_OUT_VALUE);

    }

    /**
     * The bus is taken on each resume, so mesh replies reach onEvent while the screen is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        App.bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Log.i(TAG, "Un register bus in on pause");
            // The catch absorbs the exception Otto's unregister throws when this object is not
            // registered, for example after onBackPressed already unregistered it.
            App.bus.unregister(this);
        } catch (Exception e) {
            e.getMessage();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the six-hourly sync; the timer is created in onCreate, so it is set by now.
        timer.cancel();
    }

    /**
     * Builds the same bytes as sendSyncTimePacket.
     */
    private void setRebootTimePacket() {
        byte[] timeData = {Constants.SYNC_TIME, (byte) 0x00, (byte) hour, (byte) minute, (byte) seconds, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        DataModelApi.sendData(deviceId, timeData, false);
    }

    /**
     * Rewrites the whole schedule in place so each in-between entry is the integer mean of its
     * neighbours, then sends it. The array is treated as ordered from the night half (labels 20 to
     * 7) into the day half (labels 8 to 19), wrapping at the end.
     */
    private void avgHourCalculation(String[] scheduleValues) {

        String[] intensityValues = new String[48];
        String[] cctValues = new String[48];
        int k = 0, l = 0;
        // Even schedule indices go to cctValues and odd ones to intensityValues, so cctValues[c]
        // is schedule entry 2c and intensityValues[c] is 2c+1.
        for (int i = 0; i < scheduleValues.length; i++) {
            if (i % 2 == 0) {
                cctValues[k] = scheduleValues[i];
                k++;
            } else {
                intensityValues[l] = scheduleValues[i];
                l++;
            }
        }
        if (cctValues.length == 48) {
            // The even entries of each 48-array are the bar values; each odd entry gets the mean
            // of its two even neighbours, for example 100 and 201 give 150 by integer division.
            int starting = 0, next = 2, arrayPosition = 1;
            for (int i = 0; i < minSize; i++) {
                int firstValue = Integer.parseInt(cctValues[starting]);
                int lastValue = Integer.parseInt(cctValues[next]);
                int avgResult = (firstValue + lastValue) / 2;
                Log.i(TAG, "cct avg---firstValue:" + firstValue + "---lastValue:" + lastValue + "---avgResult:" + avgResult);
                cctValues[arrayPosition] = String.valueOf(avgResult);
                arrayPosition += 2;
                starting = next;
                int nextPlusMax = next + 2;
                // next runs 2, 4, ... 46, so the 23rd pass fills entry 45 and then entry 47 wraps,
                // averaging entry 46 (day bar 12) with entry 0 (night bar 1), before breaking.
                if (nextPlusMax == cctValues.length) {
                    int firstValue1 = Integer.parseInt(cctValues[46]);
                    int lasValue1 = Integer.parseInt(cctValues[0]);
                    int avgResult1 = (firstValue1 + lasValue1) / 2;
                    cctValues[47] = String.valueOf(avgResult1);
                    break;
                }
                next += 2;
            }
        }
        //Intensity
        if (intensityValues.length == 48) {
            int starting = 0, next = 2, arrayPosition = 1;
            for (int i = 0; i < minSize; i++) {
                int firstValue = Integer.parseInt(intensityValues[starting]);
                int lastValue = Integer.parseInt(intensityValues[next]);
                int avgResult = (firstValue + lastValue) / 2;
                Log.i(TAG, "intensity avg---firstValue:" + firstValue + "---lastValue:" + lastValue + "---avgResult:" + avgResult);
                intensityValues[arrayPosition] = String.valueOf(avgResult);
                arrayPosition += 2;
                starting = next;
                int nextPlusMax = next + 2;
                if (nextPlusMax == intensityValues.length) {
                    int firstValue1 = Integer.parseInt(intensityValues[46]);
                    int lasValue1 = Integer.parseInt(intensityValues[0]);
                    int avgResult1 = (firstValue1 + lasValue1) / 2;
                    intensityValues[47] = String.valueOf(avgResult1);
                    break;
                }
                next += 2;
            }
        }
        int cct = 0, intensity = 0;
        // Interleaves the two arrays back, cctValues to even indices and intensityValues to odd,
        // over the array passed in.
        for (int i = 0; i < scheduleValues.length; i++) {
            if (i % 2 == 0) {
                scheduleValues[i] = cctValues[cct];
                cct++;
            } else {
                scheduleValues[i] = intensityValues[intensity];
                intensity++;
            }
        }
        setSchedules(scheduleValues);
    }

    /**
     * Number of sequence ids answered so far, 0 to 12; 12 means every block of getResponseArray
     * came from the device.
     */
    private int getAllScheduleCountFlagArray() {
        int count = 0;
        for (int i = 0; i < getResponseFlagArray.length; i++) {
            if (getResponseFlagArray[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Lists the group members that sent no event since the last button press.
     */
    private void dialogNotRespondingDevices(List<Device> deviceList) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_devices_not_responding);
        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        DeviceNotRespondingAdapter adapter = new DeviceNotRespondingAdapter(this, deviceList);
        listView.setAdapter(adapter);
        dialog.show();
    }

    private void updateScheduleInDatabase() {
        dbGrouping = new DBGrouping(this);
        // Row id of this group's saved schedule, 0 when none matches.
        int groupRowId = getScheduleGroupId();
        ScheduleGrouping scheduleGrouping = dbGrouping.getSingleScheduleGrouping(groupRowId);
        int rowId = scheduleGrouping.getId();
        String groupId = scheduleGrouping.getScheduleGroupId();
        String deviceIds = scheduleGrouping.getDeviceId();
        String getSchedule = "";
        StringBuffer buffer = new StringBuffer();
        int getResponseCount = getAllScheduleCountFlagArray();
        // For a group this activity sends no get requests, so this branch usually stays empty and
        // the theme branch below decides.
        if (getResponseCount == 12) {
            for (int j = 0; j < getResponseArray.length; j++) {
                String getScheduleString = getResponseArray[j] + ",";
                buffer.append(getScheduleString);
            }
            getSchedule = buffer.toString();
        }
        String failedDeviceIds = "";
        StringBuffer buffer1;
        // Ids of members that sent no event, comma-joined with a trailing comma, for example
        // "5,9,".
        if (deviceList != null && deviceList.size() > 0) {
            buffer1 = new StringBuffer();
            for (int j = 0; j < deviceList.size(); j++) {
                String deviceId = deviceList.get(j).getDeviceID() + ",";
                buffer1.append(deviceId);
            }
            failedDeviceIds = buffer1.toString();
        }
        // The theme overrides the value above: the preset list or the response array, each entry
        // trimmed and followed by a comma, the form onCreate splits back.
        if (strTheme != null) {
            buffer1 = new StringBuffer();
            if (strTheme.equals(strPreset)) {
                for (int j = 0; j < presetList.length; j++) {
                    String presetString = presetList[j].trim() + ",";
                    buffer1.append(presetString);
                }
                getSchedule = buffer1.toString();
            } else {
                for (int j = 0; j < getResponseArray.length; j++) {
                    String getScheduleString = getResponseArray[j].trim() + ",";
                    buffer1.append(getScheduleString);
                }
                getSchedule = buffer1.toString();
            }
        }
        // Id, device ids and group id are written back unchanged; only the schedule and the failed
        // devices are new.
        scheduleGrouping.setId(rowId);
        scheduleGrouping.setDeviceId(deviceIds);
        scheduleGrouping.setScheduleGroupId(groupId);
        scheduleGrouping.setSchedule(getSchedule);
        scheduleGrouping.setFailedDevices(failedDeviceIds);
        dbGrouping.updateScheduleGroup(scheduleGrouping);
        Log.i(TAG, "Schedule was updated in database...");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            App.bus.unregister(this);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Returns the row id of the last schedule row whose group id equals strGroupId, or 0 when
     * there is none.
     */
    private int getScheduleGroupId() {
        List<ScheduleGrouping> listSchedule = dbGrouping.getAllScheduleGroups();
        int id = 0;
        if (listSchedule != null && listSchedule.size() > 0) {
            for (int i = 0; i < listSchedule.size(); i++) {
                String scheduleGroupId = listSchedule.get(i).getScheduleGroupId();
                if (scheduleGroupId.equals(strGroupId)) {
                    id = listSchedule.get(i).getId();
                }
            }
        }
        return id;
    }
    /**
     * Runs once per set, from timeOutDialog or after a block fails three times. A group shows its
     * non-responding members, saves the schedule, and refreshes only if all 12 flags are set. A
     * single device shows the schedule in Manual when all 12 flags are set, else reverts to
     * Preset.
     */
    private void finishSetSchedule(){
        if (strGroupId != null){
            if (deviceList != null && deviceList.size() > 0) {
                dialogNotRespondingDevices(deviceList);
            }
            updateScheduleInDatabase();
            if (getAllScheduleCountFlagArray() == 12) {
                showScheduleHalf(getResponseArray);
                mSpinner.setSelection(1);
            }
        } else {
            if (getAllScheduleCountFlagArray() == 12) {
                showScheduleHalf(getResponseArray);
                mSpinner.setSelection(1);

            } else {
                Toast.makeText(this, R.string.error_device_manual, Toast.LENGTH_SHORT).show();
                mSpinner.setSelection(0);
            }
        }
    }
}
