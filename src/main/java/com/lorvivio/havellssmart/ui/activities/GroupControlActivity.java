/*
 * Shows the members of one mesh group and controls them. onCreate matches the group's
 * comma-separated UUIDs against the stored devices to fill the static mList. It then powers the
 * group on and asks each member for its power state, and onEvent turns the replies into green or
 * red icons drawn by GroupContolAdapter. Tiles pass the member IDs of one kind to the fan, light
 * or tunable screens, and the switch sends group power. For tunable devices, a stored schedule is
 * averaged, split into packets of eight values and sent with per-packet acknowledgement. A 27 s
 * timer then records success or failure. Bus events arrive only between onResume and onPause.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.calterex.csrmesh2.DataModelApi;
import com.calterex.csrmesh2.PowerModelApi;
import com.calterex.csrmesh2.PowerState;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.GroupModel;
import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.api.PowerModel;
import com.lorvivio.havellssmart.api.RestChannel;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.DeviceWithArea;
import com.lorvivio.havellssmart.data.model.GroupingModel;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.db.DBGrouping;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.pojo.ScheduleGrouping;
import com.lorvivio.havellssmart.ui.utils.CommonClass;
import com.lorvivio.havellssmart.ui.utils.Constants;
import com.lorvivio.havellssmart.utils.SessionManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupControlActivity extends AppCompatActivity {

    private ListView mListView;

    private RelativeLayout mLinearLayout;

    private ImageView mRefresh, mAddDevice;

    private RelativeLayout mRelativeLight, mRelativeTunnable, mRelativeFan ,mRelativeOff;

    private TextView mError, mGroupTitle;

    private Context mContext;

    private Switch mSwitch;

    /**
     * Static, so it outlives this activity instance; onCreate clears it before refilling, and the
     * adapter is built on this same list, so a removal here is what the list view shows after
     * notifyDataSetChanged.
     */
    public static List<Device> mList = new ArrayList();

    /**
     * Loaded once in onCreate; onEvent sets powerAck on its entries and the adapter reads them
     * back through the same list reference, which is how the icon tint follows power replies.
     */
    public List<DeviceWithArea> deviceWithAreas;

    private GroupContolAdapter adapter;

    private DBManager dbManager;

    /**
     * strID is the grouping table row key and is passed through Integer.parseInt wherever the
     * group is re-read or rewritten, so it must hold integer text.
     */
    public static String strGroupName = "", strID;

    /**
     * Static flag that can be set from outside; onResume consumes it once, resetting it to false
     * before rebuilding the member list from the database.
     */
    public static boolean isRefresh = false;

    /**
     * Mesh group address as text, parsed to int for PowerModel.setState and
     * GroupModel.setModelGroupId; addingGroupModel replaces it after a delete, and
     * getScheduleGroupId matches schedule rows against it.
     */
    public static String strGroupID = "";


    // check devices name available in group
    private boolean isFanIsThere = false;
    /**
     * All three flags are reset to false and recomputed from the database by checkAvailble at the
     * start of each tile click and in onRestart.
     */
    private boolean isLightIsThere = false;
    private boolean isTwIsThere = false;


    // pass devices id to another activity
    private String strDeviceUUID = "";
    private String TAG = ">>>GroupControlActivity";

    /**
     * UUIDs parsed from the group's device list with all spaces removed; onResume clears and
     * refills it, while onCreate only appends to it.
     */
    List<String> lstIDs = new ArrayList<>();

    /**
     * Opcode byte at the start of the light packets built in dataModelPowerOn and
     * dataModelPowerOff.
     */
    private byte SCENE_MODE = (byte) 0x10;

    /**
     * Opcode byte at the start of the power query that getPowerState sends to lights.
     */
    private byte GET_POWER_STATE = (byte) 0x50;

    private ProgressDialog mProgressDialog;

    /**
     * Passed to MeshLibraryManager.setRetryCount in onCreate; nothing here changes it from 0.
     */
    private int retry = 0;
    /**
     * Mesh device ID that sendSinglePacket addresses. It is set from the tapped row on a retry or
     * from the new device in newTwDeviceAvgHourCalculation, and is then used to update hashMap and
     * the failed list.
     */
    private int clickedDeviceId;
    /**
     * Index into smallerLists of the packet being sent; each acknowledged packet advances it by
     * one.
     */
    private int currentPosition = 0;


    /**
     * Attempt number for the current packet, starting at 1; the delayed check resends while it
     * stays below 4, so a packet goes out at most three times.
     */
    private int retryCount = 1;

    /**
     * maxSize / 2 gives 48 slots each for the cct and intensity arrays. minSize caps the averaging
     * loop at 24 rounds, but the loop breaks in its 23rd round when it reaches the end of the
     * array.
     */
    private int maxSize = 96;
    private int minSize = 24;


    /**
     * Access to group rows, which hold the member UUID list, and schedule grouping rows, which
     * hold the schedule text and failed device IDs.
     */
    private DBGrouping dbGrouping;

    //Smaller Array List Of Lists
    @SuppressWarnings("rawtypes")
    private List<List<String>> smallerLists;


    /**
     * Static ID of a device just added to a group. onResume compares it with deviceWithAreas to
     * decide whether a tunable device needs the schedule pushed, and newDeviceTimeOutDialog
     * appends it to the failed list.
     */
    public static int groupAddedDeviceId;


    /**
     * Maps packet position to the sequence ID byte sent with it. Position 0 sends 10, position 1
     * sends 11, and positions 2 to 11 send 0 to 9, so each of the IDs 0 to 11 is used once and can
     * index getResponseFlagArray.
     */
    private String[] sequenceIds = {"10", "11", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    /**
     * TIME_OUT_VALUE is the wait before sendSinglePacket checks the last reply, and
     * PROGRESS_TIME_OUT is the wait before the result check. Twelve packets acknowledged on the
     * first try spend 12 × 800 = 9600 ms waiting.
     */
    private long TIME_OUT_VALUE = 800;
    private long PROGRESS_TIME_OUT = 27000;

    /**
     * One flag per sequence ID 0 to 11, set true by onEvent when a schedule-result block names
     * that ID; a run counts as done only when getAllScheduleCountFlagArray finds all 12.
     */
    Boolean[] getResponseFlagArray = new Boolean[12];
    /**
     * Sequence ID of the packet in flight; the delayed check compares it with
     * currentSequnceIdResponse, the ID most recently reported back by a device.
     */
    private int currentSequnceId;
    private int currentSequnceIdResponse;
    /**
     * Device ID text mapped to whether a schedule retry is offered. getView puts true for devices
     * found in the stored failed list, and a successful retry puts false.
     */
    private HashMap<String, Boolean> hashMap = new HashMap<>();

    @SuppressWarnings("rawtypes")
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_control);
        ButterKnife.bind(this);
        // Creating CSR MESH single-instance
        MeshLibraryManager dm = null;

        // Sets the retry count on the shared mesh library instance; if this throws, the exception
        // is swallowed and setup carries on.
        try {
            dm = MeshLibraryManager.getInstance();
            dm.setRetryCount(retry);
        } catch (Exception e) {
            e.getMessage();
        }
        dbGrouping = new DBGrouping(this);
        // A Boolean[] starts out holding nulls, so every slot is set to false before
        // getAllScheduleCountFlagArray unboxes them.
        for (int i = 0; i < getResponseFlagArray.length; i++) {
            getResponseFlagArray[i] = false;
        }

        try {
            Bundle extras = getIntent().getExtras();
            if (null != extras) {
                strGroupName = extras.getString("groupName");
                strDeviceUUID = extras.getString("deviceUUID");
                strGroupID = extras.getString("group_id");
                strID = extras.getString("id");

                // Powers the whole group on as the screen opens, matching the switch that init
                // sets to checked. A non-numeric group_id throws into the catch below, and the
                // clearing of mList is then skipped.
                if (null != strGroupID) {
                    int groupId = Integer.parseInt(strGroupID);
                    PowerModel.setState(groupId, PowerState.ON, true);
                }
            }

            // mList is static, so entries left from an earlier instance are dropped before this
            // group's devices are added.
            if (mList != null && mList.size() > 0) {
                mList.clear();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, "BundleRecivedData\n" +
                "groupName:" + strGroupName + "\n" +
                "deviceUUID:" + strDeviceUUID
        );

        // init must run before initToolbar, which writes to mGroupTitle once init has found it.
        init();
        initToolbar();

        // instanctiate sql database
        dbManager = new DBManager(App.get(this));
        // If the database holds no devices at all, the list area is hidden and the error text is
        // shown.
        deviceWithAreas = dbManager.getAllDevicesWithArea();

        if (deviceWithAreas != null && deviceWithAreas.size() > 0) {
            mError.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mError.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.GONE);
        }

        // Parses the comma-separated UUID extra: each part is trimmed and inner spaces are
        // removed, so "ab12 , cd 34" yields ab12 and cd34. A blank extra hides the list, and a
        // null one leaves lstIDs empty.
        if (null != strDeviceUUID) {
            if (!strDeviceUUID.equals("") && !strDeviceUUID.equals(" ")) {
                String[] parts = strDeviceUUID.split(",");
                for (int i = 0; i < parts.length; i++) {
                    String endM = parts[i].toString().trim();
                    String replace = endM.replace(" ", "");
                    Log.i(TAG, "deviceUUID:" + replace);
                    lstIDs.add(replace);
                }
            } else {
                mLinearLayout.setVisibility(View.GONE);
                mError.setVisibility(View.VISIBLE);
            }
        }

        // Getting all devices and matching them with the group's UUIDs...
        List<Device> allDevicesList = dbManager.getAllDevicesList();

        // Each listed UUID is compared with every stored device's trimmed UUID, and each hit is
        // reloaded by row ID into mList. A UUID listed twice adds its device twice, and an unknown
        // UUID adds nothing.
        if (null != lstIDs && lstIDs.size() > 0) {
            for (int i = 0; i < lstIDs.size(); i++) {
                String idStr = lstIDs.get(i).toString().trim();
                for (int j = 0; j < allDevicesList.size(); j++) {
                    if (idStr.equals(String.valueOf(allDevicesList.get(j).getUuidString().trim()))) {
                        long id = allDevicesList.get(j).getId();
                        Device device = dbManager.getDevice(id);
                        mList.add(device);
                    }
                }
            }
        }

        // The group's lights get the SCENE_MODE on packet with the group power on above.
        dataModelPowerOn();
        // Runs after mList is filled because this method and dataModelPowerOn both walk only
        // mList.
        getPowerState();

        // The adapter is built on mList and deviceWithAreas themselves, so later changes to either
        // need only notifyDataSetChanged.
        if (mList != null && mList.size() > 0) {
            adapter = new GroupContolAdapter(mContext, R.layout.item_group_control_adapter, mList, deviceWithAreas);
            mListView.setAdapter(adapter);
        } else {
            mLinearLayout.setVisibility(View.GONE);
            mError.setVisibility(View.VISIBLE);
        }

        // Listeners are attached last. The switch listener comes after init has already checked
        // the switch, so that first check sends no power command.
        clickListener();
    }


    private void init() {
        // The activity itself serves as the context for dialogs, intents and toasts throughout
        // this class and its adapter.
        mContext = this;
        mError = (TextView) findViewById(R.id.txt_error);
        mGroupTitle = (TextView) findViewById(R.id.txt_group_on_off);
        mListView = (ListView) findViewById(R.id.listView);

        mLinearLayout = (RelativeLayout) findViewById(R.id.ll);

        mRelativeFan = (RelativeLayout) findViewById(R.id.rl_fan);
        mRelativeLight = (RelativeLayout) findViewById(R.id.rl_light);
        mRelativeTunnable = (RelativeLayout) findViewById(R.id.rl_tunnable);
        mRelativeOff = (RelativeLayout) findViewById(R.id.rl_off);

        mAddDevice = (ImageView) findViewById(R.id.img_add_device);
        mRefresh = (ImageView) findViewById(R.id.img_refresh);
        mSwitch = (Switch) findViewById(R.id.fan_switch);

        // Done before clickListener attaches the change listener, so no command is sent for this.
        mSwitch.setChecked(true);

    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a group name, the toolbar title and switch label keep the text from the layout.
        if (strGroupName != null) {
            toolbar.setTitle(strGroupName);
            mGroupTitle.setText(strGroupName + " On/Off");
        }
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up navigation goes through onBackPressed, which already flags MyGroupsActivity for
        // refresh; the flag is set again after it returns.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                MyGroupsActivity.isRefresh = true;
            }
        });
    }

    private void clickListener() {
        mRelativeFan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tile first re-reads the group from the database through checkAvailble. It
                // then collects the matching member device IDs from mList into a comma string with
                // a trailing comma, so devices 12 and 15 give "12,15,", and passes it as extra sb.
                StringBuilder sb = new StringBuilder();
                checkAvailble();

                if (isFanIsThere) {

                    if (mList != null && mList.size() > 0) {
                        for (int i = 0; i < mList.size(); i++) {
                            String strFanDeviceID = String.valueOf(mList.get(i).getDeviceID());
                            String strDeviceUUID = mList.get(i).getUuidString();
                            if (strDeviceUUID != null) {
                                String deviceIdentity = CommonClass.getDeviceIdentity(strDeviceUUID);
                                if (deviceIdentity.equals(Constants.FAN)) {
                                    sb.append(strFanDeviceID).append(",");
                                }
                            }
                        }
                    }

                    boolean isSwitchOn = mSwitch.isChecked();
                    // The fan screen opens only when the mesh channel is Bluetooth; on any other
                    // channel the tap does nothing and shows no message.
                    MeshLibraryManager.MeshChannel channel = MeshLibraryManager.getInstance().getChannel();
                    if (channel == MeshLibraryManager.MeshChannel.BLUETOOTH) {

                        Bundle bundle = new Bundle();
                        bundle.putString("groupName", strGroupName);
                        bundle.putString("group_id", strGroupID);
                        bundle.putString("sb", String.valueOf(sb));
                        bundle.putBoolean("group_power_state", isSwitchOn);
                        Intent intent = new Intent(mContext, GroupFanActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                } else {
                    Toast.makeText(mContext, "No Fan device is added in the group " + strGroupName, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mRelativeLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StringBuilder sb = new StringBuilder();
                checkAvailble();
                if (isLightIsThere) {

                    if (mList != null && mList.size() > 0) {
                        for (int i = 0; i < mList.size(); i++) {
                            String strLightDeviceID = String.valueOf(mList.get(i).getDeviceID());
                            String strDeviceUUID = mList.get(i).getUuidString();
                            if (strDeviceUUID != null) {
                                String deviceIdentity = CommonClass.getDeviceIdentity(strDeviceUUID);
                                // Both LIGHT and LIGHT_CHIPMONK identities count as lights here,
                                // as they do in checkAvailble and in the power packet methods.
                                if (deviceIdentity.equals(Constants.LIGHT) || deviceIdentity.equals(Constants.LIGHT_CHIPMONK)) {
                                    sb.append(strLightDeviceID).append(",");
                                }
                            }
                        }
                    }

                    boolean isSwitchOn = mSwitch.isChecked();

                    Bundle bundle = new Bundle();
                    bundle.putString("groupName", strGroupName);
                    bundle.putString("type", "group");
                    bundle.putString("group_id", strGroupID);
                    bundle.putString("sb", String.valueOf(sb));
                    bundle.putBoolean("group_power_state", isSwitchOn);
                    Intent intent = new Intent(mContext, LightActivity.class);
                    intent.putExtra(LightActivity.DEVICE_NAME, strGroupName);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    Toast.makeText(mContext, "No RGB device is added in the group " + strGroupName, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mRelativeTunnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StringBuilder sb = new StringBuilder();
                checkAvailble();
                if (isTwIsThere) {

                    if (mList != null && mList.size() > 0) {
                        for (int i = 0; i < mList.size(); i++) {
                            String strTwDeviceID = String.valueOf(mList.get(i).getDeviceID());
                            String strDeviceUUID = mList.get(i).getUuidString();
                            if (strDeviceUUID != null) {
                                String deviceIdentity = CommonClass.getDeviceIdentity(strDeviceUUID);
                                if (deviceIdentity.equals(Constants.TUNABLE)) {
                                    sb.append(strTwDeviceID).append(",");
                                }
                            }
                        }
                    }

                    boolean isSwitchOn = mSwitch.isChecked();

                    Bundle bundle = new Bundle();
                    bundle.putString("groupName", strGroupName);
                    bundle.putString("group_id", strGroupID);
                    bundle.putString("sb", String.valueOf(sb));
                    bundle.putBoolean("group_power_state", isSwitchOn);
                    // Of the three tile screens, only the tunable screen also receives the local
                    // row id.
                    bundle.putString("id", strID);

                    Intent intent = new Intent(mContext, TunnableActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    Log.i(TAG, "StringBuilder" + sb.toString());

                } else {
                    Toast.makeText(mContext, "No Tunable White device is added in the group " + strGroupName, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sends group power to strGroupID through the power model and, for lights, the matching
        // scene packet. The setChecked calls in onResume and onRestart also reach this listener
        // whenever they change the state.
        mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                PowerModel.setState(Integer.parseInt(strGroupID), PowerState.ON, true);
                dataModelPowerOn();

            } else {
                PowerModel.setState(Integer.parseInt(strGroupID), PowerState.OFF, true);
                dataModelPowerOff();
            }
        });


        mAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // The device list screen receives add_device set to "1" along with the current
                // UUID list, group address and row id; when this screen resumes, members are
                // rebuilt only if isRefresh was set.
                bundle.putString("add_device", "1");
                bundle.putString("device_id", strDeviceUUID);
                bundle.putString("group_id", strGroupID);
                bundle.putString("id", strID);

                Intent intent = new Intent(mContext, MyDevicesActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting with the same intent reruns onCreate with the intent's original
                // extras, so the member list is rebuilt from the UUID text in those extras.
                finish();
                startActivity(getIntent());
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume, to match the unregister in onPause.
        App.bus.register(this);
        // On the refresh path, members come from the database row for strID rather than from the
        // intent, and each matched device is sent its group assignment again.
        if (isRefresh) {
            isRefresh = false;

            // Here getting database value
            Log.i(TAG, "Resume Called");
            // Setting the switch on fires its listener if it was off, which powers the group on
            // and sends the light scene packets.
            mSwitch.setChecked(true);


            mList.clear();
            lstIDs.clear();
            String deviceUUID = dbGrouping.getGroup(Integer.parseInt(strID)).getDevicesIds();

            if (null != deviceUUID) {

                try {
                    if (!deviceUUID.equals("") && !deviceUUID.equals(" ")) {
                        // A stored list of five characters or fewer is treated as empty, which
                        // leaves mList empty and shows the error text.
                        if (deviceUUID != null && deviceUUID.length() > 5) {
                            String[] parts = deviceUUID.split(",");
                            for (int i = 0; i < parts.length; i++) {
                                String endM = parts[i].toString().trim();
                                String replace = endM.replace(" ", "");

                                if (replace != null) {
                                    if (!replace.equals("") && !replace.equals(" ")) {
                                        Log.i(TAG, "deviceUUID:" + replace);
                                        lstIDs.add(replace);
                                    }
                                }
                            }

                            // Getting all devices and matching them with the group's UUIDs...
                            List<Device> allDevicesList = dbManager.getAllDevicesList();

                            if (null != lstIDs && lstIDs.size() > 0) {
                                for (int i = 0; i < lstIDs.size(); i++) {
                                    // Unlike onCreate, the stored device UUID is compared without
                                    // trimming; a device whose UUID is null becomes the text
                                    // "null" and matches nothing.
                                    String idStr = lstIDs.get(i).toString();
                                    for (int j = 0; j < allDevicesList.size(); j++) {
                                        String devUUID = String.valueOf(allDevicesList.get(j).getUuidString());
                                        if (devUUID != null) {
                                            if (idStr.equals(devUUID)) {
                                                long id = allDevicesList.get(j).getId();
                                                Device device = dbManager.getDevice(id);
                                                mList.add(device);
                                                // Re-sends the group assignment for this device over
                                                // the mesh, with the numeric strGroupID as the last
                                                // argument; a parse failure lands in the catch
                                                // below.
                                                GroupModel.setModelGroupId(device.getDeviceID(), 0xFF, 0, 0, Integer.parseInt(strGroupID));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "EXCEPTION" + e.getMessage());
                }
            }

            // The adapter is rebuilt on the refreshed mList so the rows reflect the database, and
            // the list or the error text is shown to match.
            if (mList != null && mList.size() > 0) {
                adapter = new GroupContolAdapter(mContext, R.layout.item_group_control_adapter, mList, deviceWithAreas);
                mListView.setAdapter(adapter);
                mLinearLayout.setVisibility(View.VISIBLE);
                mError.setVisibility(View.GONE);
            } else {
                mLinearLayout.setVisibility(View.GONE);
                mError.setVisibility(View.VISIBLE);
            }


            // The comparison runs against deviceWithAreas as it was loaded in onCreate; a match
            // whose UUID identifies a tunable light opens the progress dialog and starts the push.
            if (deviceWithAreas != null && deviceWithAreas.size() > 0) {
                for (int i = 0; i < deviceWithAreas.size(); i++) {
                    // Only a newly added device that is tunable triggers the schedule push. The
                    // dialog cannot be cancelled, and only newDeviceTimeOutDialog closes it.
                    if (deviceWithAreas.get(i).getDeviceId() == groupAddedDeviceId) {
                        String strDeviceUUID = deviceWithAreas.get(i).getUuidString();
                        if (strDeviceUUID != null) {
                            String deviceIdentity = CommonClass.getDeviceIdentity(strDeviceUUID);
                            if (deviceIdentity.equals(Constants.TUNABLE)) {
                                mProgressDialog = new ProgressDialog(this);
                                mProgressDialog.setMessage("Please wait,schedule is adding...");
                                mProgressDialog.setCanceledOnTouchOutside(false);
                                mProgressDialog.setCancelable(false);
                                mProgressDialog.show();

                                Log.i(TAG, "new device is tunnable so we are pushing db schedule to device....");
                                // This runs on the main thread, and the packet sends and result
                                // checks that follow are scheduled with Handler.postDelayed.
                                newTwDeviceAvgHourCalculation(groupAddedDeviceId);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Receives mesh replies from the app's event bus. Power replies set powerAck and redraw the
     * list, and schedule-result blocks set the flag for the acknowledged sequence ID.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {

        // Reads the ID of the device that originated the current response
        event.data.getInt("DeviceIdSrc");

        // TIMEOUT and ERROR share one branch: codes 404 and -1003 show a toast, and every case
        // ends with an error log line.
        switch (event.what) {
            case TIMEOUT:
            case ERROR:
                int errorCode = event.data.getInt("ERRORCODE");
                int msgId = event.data.getInt("EXPECTEDMESSAGE");
                String msg = null;
                if (errorCode == 404) {
                    msg = MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY
                            ? "Gateway not found. Ensure you are connected to the right Gateway WIFI."
                            : "Cloud not found.";
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
                if (errorCode == -1003) {
                    msg = "Invalid Host. Check the Cloud URL in Developer Options.";
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                } else {
                    msg = "Unknown error " + errorCode + " - Expected Operation Message ID: " + msgId;
                }
                Log.e("FAN controller", msg);
                System.out.println("fan controller event time out");
                break;

            case POWER_STATE:
                // The source device ID marks the matching deviceWithAreas entry as acknowledged,
                // and the adapter reads that flag to tint the icon green.
                int from = event.data.getInt("DeviceIdSrc");
                if (deviceWithAreas != null && deviceWithAreas.size() > 0) {
                    for (int i = 0; i < deviceWithAreas.size(); i++) {
                        if (from == deviceWithAreas.get(i).getDeviceId()) {
                            deviceWithAreas.get(i).setPowerAck(true);
                        }
                    }
                }
                // The list is redrawn on the UI thread, and only once the adapter exists and mList
                // is not empty.
                runOnUiThread(() -> {
                    if (mList != null && mList.size() > 0)
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                });
                break;

            case DATA_RECEIVE_BLOCK:

                byte[] data = event.data.getByteArray("DATA");
                // The block is turned into hex text, and its first two characters, which hold the
                // first byte, select the kind of reply.
                String hexString = CommonClass.byteArrayToHex(data);
                Log.i(TAG, "DATA_RECEIVE_BLOCK---" + hexString);
                String substring = hexString.substring(0, 2);
                int idSrc = event.data.getInt("DeviceIdSrc");

                if (substring.equals(Constants.GET_POWER_STATE)) {

                    if (deviceWithAreas != null && deviceWithAreas.size() > 0) {
                        for (int i = 0; i < deviceWithAreas.size(); i++) {
                            if (idSrc == deviceWithAreas.get(i).getDeviceId()) {
                                deviceWithAreas.get(i).setPowerAck(true);
                            }
                        }
                    }
                    runOnUiThread(() -> {
                        if (mList != null && mList.size() > 0)
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                    });
                }

                if (substring.equals(Constants.SET_SCHEDULES_RESULT)){
                    Log.i(TAG,"SET_SCHEDULES---"+hexString);

                    // The next two hex characters, which hold the second byte, give the sequence
                    // ID; text 0a parses to 10 and sets flag 10. The delayed check in
                    // sendSinglePacket compares this value with the ID it sent.
                    currentSequnceIdResponse = Integer.parseInt(hexString.substring(2, 4), 16);
                    getResponseFlagArray[currentSequnceIdResponse] = true;

                    Toast.makeText(this,"Schedule Id "+currentSequnceIdResponse+" Successfully executed",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @SuppressWarnings("rawtypes")
    class GroupContolAdapter extends ArrayAdapter<Device> {
        Context context;
        int layoutId;
        List<Device> devices;
        List<DeviceWithArea> allDevice;
        private LayoutInflater mInflater;

        public GroupContolAdapter(Context context, int layoutId, List<Device> devices, List<DeviceWithArea> allDevice) {
            super(context, layoutId, devices);
            this.context = context;
            this.layoutId = layoutId;
            this.devices = devices;
            this.allDevice = allDevice;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void updateDevice(List<Device> devices, List<DeviceWithArea> allDevice) {
            this.devices = new ArrayList<>(devices);
            this.allDevice = new ArrayList<>();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses convertView when one is given and inflates the row layout otherwise; every
            // child view is looked up again on each call.
            View listItemView = convertView;
            if (null == convertView) {
                listItemView = mInflater.inflate(R.layout.item_group_control_adapter, null);
            }
            TextView txt_device_name = (TextView) listItemView.findViewById(R.id.txt_device_name);
            TextView txt_schedule_status = (TextView) listItemView.findViewById(R.id.txt_schedule_status);
            ImageView img_device = (ImageView) listItemView.findViewById(R.id.img_device);
            ImageView img_delete = (ImageView) listItemView.findViewById(R.id.img_delete);
            RelativeLayout rl = (RelativeLayout) listItemView.findViewById(R.id.rl);

            // Getting the device name
            String strName = devices.get(position).getName();

            String strDeviceUUID = devices.get(position).getUuidString();
            String deviceIdentity = CommonClass.getDeviceIdentity(strDeviceUUID);

            // assign value
            if (deviceIdentity != null) {
                if (deviceIdentity.equals(Constants.FAN)) {
                    img_device.setImageResource(R.drawable.img_clileing_fan);
                    txt_schedule_status.setVisibility(View.INVISIBLE);
                } else if (deviceIdentity.equals(Constants.TUNABLE)) {
                    img_device.setImageResource(R.drawable.bulb_white);
                    txt_schedule_status.setVisibility(View.VISIBLE);

                    try {

                        // The failed list lives on the schedule grouping row found for strGroupID.
                        // It is comma text of device IDs in which entries reading "null" are
                        // skipped, and any error in the lookup is printed while the row is still
                        // drawn.
                        int scheduleGroupId = getScheduleGroupId();
                        String failedDevices = dbGrouping.getSingleScheduleGrouping(scheduleGroupId).getFailedDevices();

                        if (failedDevices != null && !failedDevices.equals("") && !failedDevices.equals(" ")) {
                            // A failed list of four characters or fewer is treated as empty.
                            if (failedDevices.length() > 4) {

                                String[] split = failedDevices.split(",");
                                String deviceId = String.valueOf(devices.get(position).getDeviceID());
                                if (split != null && split.length > 0) {
                                    txt_schedule_status.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < split.length; i++) {
                                        String s = split[i];
                                        if (s != null && !s.equals("") && !s.equals(" ") && !s.equals("null")) {
                                            if (s.equals(deviceId)) {
                                                txt_schedule_status.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.retry_white, 0);
                                                // Marks the device as retryable for the status tap
                                                // handler below.
                                                hashMap.put(deviceId, true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (deviceIdentity.equals(Constants.LIGHT) || deviceIdentity.equals(Constants.LIGHT_CHIPMONK)) {
                    img_device.setImageResource(R.drawable.bulb_white);
                    txt_schedule_status.setVisibility(View.INVISIBLE);
                }
            }

            // The name text is set only when a device with the same UUID has a non-null group
            // name; with several matches, the last one wins.
            if (deviceWithAreas != null && deviceWithAreas.size() > 0) {
                String strD_UUID = devices.get(position).getUuidString();
                for (int i = 0; i < deviceWithAreas.size(); i++) {
                    String d_UUId = deviceWithAreas.get(i).getUuidString();
                    if (strD_UUID.equals(d_UUId)) {
                        String strGroupName = deviceWithAreas.get(i).getGroupName();
                        if (strGroupName != null) {
                            txt_device_name.setText(strName + " , " + strGroupName);
                        }
                    }
                }
            }

            int deviceID = devices.get(position).getDeviceID();
            // The tint comes from the entry with the same mesh device ID: green once powerAck is
            // true and red before that. With no matching entry, the tint is left as it was.
            for (int j = 0; j < allDevice.size(); j++) {
                if (deviceID == allDevice.get(j).getDeviceId()) {
                    if (allDevice.get(j).getPowerAck()) {
                        img_device.setColorFilter(Color.GREEN);
                    } else {
                        img_device.setColorFilter(Color.RED);
                    }
                }
            }

            img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    builder.setTitle("Delet device");

                    builder.setMessage("You want delete this " + strName + " from your group!")
                            .setCancelable(false)
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // The member's UUID is cut out of the stored text, empty
                                        // parts are dropped, and List.toString output is stripped
                                        // of its brackets. From "u1,u2,u3", removing u2 gives
                                        // "u1,,u3", then [u1, u3], then "u1, u3"; the space is
                                        // removed again whenever the list is parsed.
                                        String deviceUUID = devices.get(position).getUuidString();
                                        String gId = strID;
                                        String groupName = strGroupName;
                                        String groupID = strGroupID;


                                        if (deviceUUID != null) {
                                            GroupingModel contact = dbGrouping.getGroup(Integer.parseInt(gId));
                                            String devicesIds = contact.getDevicesIds();
                                            devicesIds = devicesIds.replace(deviceUUID, "");
                                            String[] devicesIdsArraytemp = devicesIds.split(",");
                                            List remainingIds = new ArrayList();

                                            for (int i = 0; i < devicesIdsArraytemp.length; i++) {
                                                String value = devicesIdsArraytemp[i];
                                                if (value != null && !value.equals(",") && !value.equals("")
                                                        && !value.equals(" ")) {
                                                    remainingIds.add(devicesIdsArraytemp[i]);
                                                }
                                            }
                                            String replace = String.valueOf(remainingIds).replace("[", "");
                                            String valueString = replace.replace("]", "");

                                            Log.i(">>>check", "" + valueString);

                                            if (valueString != null) {

                                                // new group id derived from the current one
                                                String groupId = String.valueOf(CommonClass.getRandomNumber(Integer.parseInt(groupID)));

                                                contact.setId(Integer.parseInt(gId));
                                                contact.setDevicesIds(valueString);
                                                contact.setGroupName(groupName);
                                                contact.setGroupID(groupId);

                                                // The row keeps its local id and name but gets the
                                                // new group address, and it is written before the
                                                // mesh is told.
                                                dbGrouping.updateGroup(contact);

                                                // mList and this adapter's devices are the same
                                                // list, so this removal also removes the device from
                                                // the list that addingGroupModel walks next.
                                                mList.remove(position);
                                                addingGroupModel(groupId);
                                                notifyDataSetChanged();

                                            }

                                            // When the last member is removed, the screen closes
                                            // and the group list is flagged for refresh.
                                            if (mList == null || mList.size() <= 0) {
                                                finish();
                                                MyGroupsActivity.isRefresh = true;
                                            }
                                        }

                                    } catch (Exception e) {
                                        // Any failure in the delete, such as a non-numeric id, is
                                        // printed and shown as the try-again toast.
                                        e.printStackTrace();
                                        Toast.makeText(mContext, "Device is not respond,Please try again...", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    // Create the AlertDialog object and show it
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });

            txt_schedule_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped device as the target of the retry run, because
                    // sendSinglePacket addresses clickedDeviceId.
                    clickedDeviceId = devices.get(position).getDeviceID();
                    String name = devices.get(position).getName();

                    boolean canRetry = false;
                    // Only the clicked device's entry decides the result. A device with no entry
                    // is offered no retry.
                    for (String key: hashMap.keySet()){
                        canRetry = Boolean.TRUE.equals(hashMap.get(""+clickedDeviceId));
                    }

                    if (canRetry){
                        alertDialogForRetrySChedule(name,txt_schedule_status);
                    }
                }
            });

            return listItemView;
        }
        
        private void alertDialogForRetrySChedule(String name,TextView textView) {

            new AlertDialog.Builder(mContext)
                    .setTitle("Retry schedule!")
                    .setTitle("You want retry Schedule for " + name)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The progress dialog cannot be dismissed by the user; timeOutDialog
                            // acts only while it is still showing and closes it.
                            mProgressDialog = new ProgressDialog(mContext);
                            mProgressDialog.setMessage("Please wait,Retrying schedule...");
                            mProgressDialog.setCanceledOnTouchOutside(false);
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();

                            int scheduleGroupId = getScheduleGroupId();
                            ScheduleGrouping contact = dbGrouping.getSingleScheduleGrouping(scheduleGroupId);
                            String schedule = contact.getSchedule();
                            // The stored schedule is comma text; String.split drops the empty part
                            // after a trailing comma.
                            String[] getResponseArray = schedule.split(",");
                            Log.i(TAG, "getResponseArray--" + getResponseArray.length);
                            // The status TextView is passed along so that the result check can
                            // swap its icon to a check mark or to retry.
                            avgHourCalculation(getResponseArray,textView);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'NO' Button
                            dialog.cancel();
                        }
                    })
                    .create().show();

        }

        /**
         * Assigns every remaining member to the new group address and only then switches
         * strGroupID to it. If no device remains, or a parse fails, strGroupID is left unchanged
         * and the failure is logged.
         */
        private void addingGroupModel(String groupId) {

            try {

                if (devices != null && devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {

                        int deviceID = devices.get(i).getDeviceID();
                        GroupModel.setModelGroupId(deviceID, 0xFF, 0, 0, Integer.parseInt(groupId));
                    }
                    strGroupID = groupId;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.i(">>>GroupControlAdapter", "EXCEPTION:" + e.getMessage());
            }

        }
    }

    @Override
    public void onBackPressed() {

        // Flags the group list for refresh however this screen is left by back.
        super.onBackPressed();
        MyGroupsActivity.isRefresh = true;
    }


    /**
     * Recomputes the three kind flags from the group row in the database rather than from mList.
     * UUIDs of five characters or fewer are ignored, and both light identities set isLightIsThere.
     */
    public void checkAvailble() {
        isLightIsThere = false;
        isTwIsThere = false;
        isFanIsThere = false;
        String deviceUUID = dbGrouping.getGroup(Integer.parseInt(strID)).getDevicesIds();

        List<String> lstIDs = new ArrayList<>();
        if (null != deviceUUID) {
            if (!deviceUUID.equals("") && !deviceUUID.equals(" ")) {
                if (deviceUUID != null) {
                    String[] parts = deviceUUID.split(",");
                    for (int i = 0; i < parts.length; i++) {
                        String endM = parts[i].toString().trim();
                        String replace = endM.replace(" ", "");

                        if (replace != null) {
                            if (!replace.equals("") && !replace.equals(" ")) {
                                Log.i(TAG, "deviceUUID:" + replace);
                                lstIDs.add(replace);
                            }
                        }
                    }
                }
            }

            if (lstIDs.size() > 0) {
                for (int i = 0; i < lstIDs.size(); i++) {
                    String strUUID = lstIDs.get(i).toString().trim();
                    if (strUUID != null) {
                        if (strUUID.length() > 5) {
                            String deviceIdentity = CommonClass.getDeviceIdentity(strUUID);
                            if (deviceIdentity.equals(Constants.FAN)) {
                                isFanIsThere = true;
                                Log.i(TAG, "Fan:" + isFanIsThere);
                            } else if (deviceIdentity.equals(Constants.LIGHT_CHIPMONK)) {
                                isLightIsThere = true;
                                Log.i(TAG, "Light:" + isLightIsThere);
                            } else if (deviceIdentity.equals(Constants.LIGHT)) {
                                isLightIsThere = true;
                                Log.i(TAG, "Light:" + isLightIsThere);
                            } else if (deviceIdentity.equals(Constants.TUNABLE)) {
                                isTwIsThere = true;
                                Log.i(TAG, "Tunnable:" + isTwIsThere);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends the scene packet only to lights, each addressed by its own mesh device ID, and skips
     * UUIDs of ten characters or fewer. The ten bytes are SCENE_MODE, 0x01 and then eight 0xFF
     * bytes.
     */
    private void dataModelPowerOn() {
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {

                String strDeviceUUID = mList.get(i).getUuidString();
                if (strDeviceUUID != null) {

                    if (strDeviceUUID.length()>10) {
                        String deviceIdentity = CommonClass.getDeviceIdentity(strDeviceUUID);
                        if (deviceIdentity != null) {
                            if (deviceIdentity.equals(Constants.LIGHT_CHIPMONK) || deviceIdentity.equals(Constants.LIGHT)) {
                                byte[] data = {SCENE_MODE, (byte) 0x01, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                                DataModelApi.sendData(mList.get(i).getDeviceID(), data, false);
                            }
                        }
                    }
                }
            }
        }
    }

    private void dataModelPowerOff() {
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {

                String strDeviceUUID = mList.get(i).getUuidString();
                if (strDeviceUUID != null) {
                    if (strDeviceUUID.length() > 10) {
                        String deviceIdentity = CommonClass.getDeviceIdentity(strDeviceUUID);
                        if (deviceIdentity != null) {
                            if (deviceIdentity.equals(Constants.LIGHT_CHIPMONK) || deviceIdentity.equals(Constants.LIGHT)) {
                                // Same packet as in dataModelPowerOn except that the second byte
                                // is 0x00.
                                byte[] data = {SCENE_MODE, (byte) 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                                DataModelApi.sendData(mList.get(i).getDeviceID(), data, false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lights are queried with a ten-byte GET_POWER_STATE data packet, and every other kind through
     * PowerModelApi.getState. onEvent marks a device acknowledged on a POWER_STATE event or on a
     * data block whose first byte matches Constants.GET_POWER_STATE.
     */
    private void getPowerState() {

        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                int deviceId = mList.get(i).getDeviceID();
                String strDeviceUUID = mList.get(i).getUuidString();
                String deviceIdentity = CommonClass.getDeviceIdentity(strDeviceUUID);
                if (deviceIdentity != null) {
                    if (deviceIdentity.equals(Constants.LIGHT) || deviceIdentity.equals(Constants.LIGHT_CHIPMONK)) {
                        byte[] data = {GET_POWER_STATE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                        DataModelApi.sendData(deviceId, data, false);
                    } else {
                        PowerModelApi.getState(deviceId);
                    }
                }
            }
        }

    }


    /**
     * Searches all schedule rows for one whose schedule group ID equals strGroupID. The last match
     * wins, and 0 means none, which newTwDeviceAvgHourCalculation uses to decide whether to create
     * a row.
     */
    private int getScheduleGroupId() {

        List<ScheduleGrouping> allScheduleGroups = dbGrouping.getAllScheduleGroups();

        int scheduleGroupingId = 0;
        if (allScheduleGroups != null && allScheduleGroups.size() > 0) {

            for (int i = 0; i < allScheduleGroups.size(); i++) {
                String scheduleGroupId = allScheduleGroups.get(i).getScheduleGroupId();
                if (scheduleGroupId.equals(strGroupID)) {
                    scheduleGroupingId = allScheduleGroups.get(i).getId();
                }
            }
        }
        return scheduleGroupingId;
    }


    @Override
    protected void onRestart() {
        super.onRestart();

        checkAvailble();

        // The switch follows the saved power states only when the group holds a fan, a light and a
        // tunable device and all three saved states agree; a mix leaves it untouched. A change
        // fires the switch listener, which sends the power commands.
        if (isFanIsThere && isLightIsThere && isTwIsThere) {

            boolean fanGroupPowerState = SessionManager.getFanGroupPowerState();
            boolean lightGroupPowerState = SessionManager.getLightGroupPowerState();
            boolean twGroupPowerState = SessionManager.getTWGroupPowerState();
            Log.i(TAG, "isFanGroupPowerState:" + fanGroupPowerState + "---isLightGroupPowerState:" + lightGroupPowerState + "---isTwGroupPowerState:" + twGroupPowerState);
            if (fanGroupPowerState && lightGroupPowerState && twGroupPowerState) {
                mSwitch.setChecked(true);
            } else if (!fanGroupPowerState && !lightGroupPowerState && !twGroupPowerState) {
                mSwitch.setChecked(false);
            }
        }
    }


    /**
     * Used for a manual retry. It splits the schedule into alternating cct and intensity values
     * and replaces each odd slot with the mean of its even neighbours, with slot 47 wrapping to
     * slot 0. It then interleaves the values back and starts the packet run for clickedDeviceId.
     */
    private void avgHourCalculation(String[] getResponseArray,TextView onClickTxtView) {

        // Each array holds 48 entries, so at most 96 schedule values fit. Every even slot from 0
        // to 46 must hold integer text, or parseInt throws.
        String[] cctArray = new String[maxSize/2];
        String[] intensityArray = new String[maxSize/2];

        int intensityIndex = 0;
        int cctIndex = 0;
        int index = 0;
        for (String c : getResponseArray) {
            if (index % 2 == 0) {
                cctArray[cctIndex] = c;
                cctIndex++;
            } else {
                intensityArray[intensityIndex] = c;
                intensityIndex++;
            }
            index++;
        }

        // fill every odd slot with the average of its neighbours
        if (cctArray.length == 48) {
            int loopCount = 0;
            int firstPlace = 0;
            int lastPlace = 2;
            int avgPlace = 1;
            while (loopCount < minSize) {
                int firstPlaceNumber = Integer.parseInt(cctArray[firstPlace]);
                int lastPlaceNumber = Integer.parseInt(cctArray[lastPlace]);
                // Integer division rounds down, so neighbours 41 and 60 give 50.
                int avgCalculation = (firstPlaceNumber + lastPlaceNumber) / 2;
                Log.i(TAG, "cct avg---firstValue:" + firstPlaceNumber  + "---lastValue:" + lastPlaceNumber + "---avgResult:" + avgCalculation);
                cctArray[avgPlace] = String.valueOf(avgCalculation);
                avgPlace = avgPlace + 2;
                firstPlace = lastPlace;
                lastPlace = lastPlace + 2;
                // After slots 44 and 46 are averaged into 45, lastPlace reaches 48. Slot 47 then
                // takes the mean of slot 46 and slot 0, so 30 and 40 give 35, and the loop ends.
                if (lastPlace == cctArray.length) {
                    int avgFinal = (Integer.parseInt(cctArray[46]) + Integer.parseInt(cctArray[0])) / 2;
                    cctArray[47] = String.valueOf(avgFinal);
                    break;
                }
                loopCount++;
            }
        }



        if (intensityArray.length == 48) {
            int loopCount = 0;
            int firstPlace = 0;
            int lastPlace = 2;
            int avgPlace = 1;
            while (loopCount < minSize) {
                int firstPlaceNumber = Integer.parseInt(intensityArray[firstPlace]);
                int lastPlaceNumber = Integer.parseInt(intensityArray[lastPlace]);
                int avgCalculation = (firstPlaceNumber + lastPlaceNumber) / 2;
                Log.i(TAG, "intensity avg---firstValue:" + firstPlaceNumber + "---lastValue:" + lastPlaceNumber + "---avgResult:" + avgCalculation);
                intensityArray[avgPlace] = String.valueOf(avgCalculation);
                avgPlace = avgPlace + 2;
                firstPlace = lastPlace;
                lastPlace = lastPlace + 2;
                if (lastPlace == intensityArray.length) {
                    int avgFinal = (Integer.parseInt(intensityArray[46]) + Integer.parseInt(intensityArray[0])) / 2;
                    intensityArray[47] = String.valueOf(avgFinal);
                    break;
                }
                loopCount++;
            }


        }

        // Writes the values back in their original order: input position 2m takes cctArray[m] and
        // position 2m+1 takes intensityArray[m], so positions 4j+2 and 4j+3 now hold averages.
        int cctpposition = 0;
        int intensitypposition = 0;
        int indexmain = 0;
        for (String c : getResponseArray) {
            if (indexmain % 2 == 0) {
                getResponseArray[indexmain] = cctArray[cctpposition];
                cctpposition++;
            } else {
                getResponseArray[indexmain] = intensityArray[intensitypposition];
                intensitypposition++;
            }
            indexmain++;
        }

        setSchedules(getResponseArray,onClickTxtView);

    }

    @SuppressWarnings("rawtypes")
    private void setSchedules(String[] scheduleValues,TextView textView) {

        // All run state is shared with the new-device path, so only one push may be in progress at
        // a time.
        currentPosition = 0;
        currentSequnceId = 0;
        retryCount = 1;
        // The 12 results are counted from scratch for each run.
        for (int i = 0; i < getResponseFlagArray.length; i++) {
            getResponseFlagArray[i] = false;
        }
        List<String> listEach = new ArrayList<>();
        for (int i = 0; i < scheduleValues.length; i++) {
            listEach.add(i, scheduleValues[i]);
        }

        // one packet carries 8 schedule values
        smallerLists = new ArrayList<>();
        // With 96 values this gives 12 lists of eight, one per position 0 to 11 that
        // sendSinglePacket walks.
        for (int i = 0; i < listEach.size(); i += 8) {
            smallerLists.add(listEach.subList(i, Math.min(i + 8, listEach.size())));
        }

        // The result timer starts before the first packet, so its 27 s covers the whole run,
        // resends included.
        timeOutDialog(textView);
        sendSinglePacket(currentPosition, smallerLists);
    }

    @SuppressWarnings("rawtypes")
    private void sendSinglePacket(int position, List<List<String>> smallerLists) {
        // Sends the packet at this position as Constants.SET_SCHEDULES, its sequence ID and four
        // cct/intensity pairs, then checks the reply 800 ms later. The int to byte cast keeps only
        // the low eight bits, so 200 is sent as -56.
        currentPosition = position;

        // Every list needs eight integer entries; a shorter last list throws here.
        int cct1 = Integer.parseInt(smallerLists.get(currentPosition).get(0).toString());
        int intensity1 = Integer.parseInt(smallerLists.get(currentPosition).get(1).toString());
        int cct2 = Integer.parseInt(smallerLists.get(currentPosition).get(2).toString());
        int intensity2 = Integer.parseInt(smallerLists.get(currentPosition).get(3).toString());
        int cct3 = Integer.parseInt(smallerLists.get(currentPosition).get(4).toString());
        int intensity3 = Integer.parseInt(smallerLists.get(currentPosition).get(5).toString());
        int cct4 = Integer.parseInt(smallerLists.get(currentPosition).get(6).toString());
        int intensity4 = Integer.parseInt(smallerLists.get(currentPosition).get(7).toString());

        currentSequnceId = Integer.parseInt(sequenceIds[currentPosition]);

        byte[] data = new byte[]{Constants.SET_SCHEDULES, (byte) currentSequnceId, (byte) cct1, (byte) intensity1, (byte) cct2, (byte) intensity2, (byte) cct3, (byte) intensity3, (byte) cct4, (byte) intensity4};

        DataModelApi.sendData(clickedDeviceId, data, false);
        String s = CommonClass.byteArrayToHex(data);
        Log.i(TAG,"SetSchedule---"+s);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A mismatch resends the same position until retryCount reaches 4, and after three
                // sends without a match the run stops with no later packet sent. A match resets
                // the count and advances, stopping after position 11.
                if (currentSequnceId != currentSequnceIdResponse) {
                    retryCount++;
                    if (retryCount < 4) {
                        sendSinglePacket(currentPosition,smallerLists);
                    }
                } else {
                    retryCount = 1;
                    currentPosition++;
                    if (currentPosition < 12) {
                        sendSinglePacket(currentPosition,smallerLists);
                    }
                }
            }
        }, TIME_OUT_VALUE);
    }

    /**
     * Checks the result only if the progress dialog still shows; success means all 12 sequence
     * flags are set.
     */
    private void timeOutDialog(TextView textView) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();

                    int allScheduleCountFlagArray = getAllScheduleCountFlagArray();

                    if (allScheduleCountFlagArray == 12) {

                        // On success, the status shows a check mark and hashMap stops offering a
                        // retry. The device is then taken out of the stored failed list and the
                        // row is written back.
                        textView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.checkmark_white,0);
                        hashMap.put(""+clickedDeviceId,false);

                        int scheduleGroupId = getScheduleGroupId();
                        ScheduleGrouping contact = dbGrouping.getSingleScheduleGrouping(scheduleGroupId);
                        int id = contact.getId();
                        String scheduleGroupId1 = contact.getScheduleGroupId();
                        String deviceId = contact.getDeviceId();
                        String schedule = contact.getSchedule();
                        String failedDevices = contact.getFailedDevices();



                        String[] split = failedDevices.split(",");
                        if (split != null && split.length > 0) {

                            for (int i = 0; i < split.length; i++) {
                                String s = split[i].trim();
                                // Only entries longer than four characters are compared with the
                                // device ID. A matched slot becomes null, which the StringBuffer
                                // writes as the text "null" and which getView later skips.
                                if (s.length() > 4) {
                                    if (String.valueOf(clickedDeviceId).equals(s)) {
                                        split[i] = null;
                                    }
                                }
                            }

                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < split.length; i++) {
                                sb.append(split[i] + ",");
                            }
                            failedDevices = sb.toString();
                        }

                        contact.setId(id);
                        contact.setScheduleGroupId(scheduleGroupId1);
                        contact.setDeviceId(deviceId);
                        contact.setSchedule(schedule);
                        contact.setFailedDevices(failedDevices);

                        dbGrouping.updateScheduleGroup(contact);

                    } else {

                        // On failure, the failed list is left as stored and the status goes back
                        // to the retry icon.
                        Toast.makeText(GroupControlActivity.this, R.string.error_device_manual, Toast.LENGTH_SHORT).show();
                        textView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.retry_white,0);
                    }

                    Log.i(TAG, "time out dialog was called");
                }
            }
        }, PROGRESS_TIME_OUT);
    }


    private int getAllScheduleCountFlagArray() {
        int count = 0;
        // Returns 0 to 12; setSchedules and newTwDeviceAvgHourCalculation clear the flags before
        // each run so that only this run's replies count.
        for (int i = 0; i < getResponseFlagArray.length; i++) {
            if (getResponseFlagArray[i]) {
                count++;
            }
        }

        return count;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no mesh events reach this screen while it is
        // paused.
        App.bus.unregister(this);
        Log.i(TAG, "onPause was calld and app bus is unregisterd");
    }


    /**
     * Used for a newly added tunable device. It targets deviceId and clears the result flags, then
     * creates a schedule row from CommonClass.getPresetValues if the group has none. It then reads
     * the stored schedule back and averages it the same way as avgHourCalculation.
     */
    private void newTwDeviceAvgHourCalculation(int deviceId) {

        clickedDeviceId = deviceId;
        for (int i = 0; i < getResponseFlagArray.length; i++) {
            getResponseFlagArray[i] = false;
        }

        int scheduleGroupId = getScheduleGroupId();

        // A result of 0 from getScheduleGroupId means no row exists; after adding one, the lookup
        // is repeated to get the new row's id.
        if (scheduleGroupId ==0){

            String[] presetValues = CommonClass.getPresetValues();

            // The preset values are joined with a trailing comma, which String.split drops again
            // when the schedule is read back.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < presetValues.length; i++) {
                sb.append(presetValues[i] + ",");
            }
            String presetSchedule = sb.toString();

            String failedDevices = "";
            // The new row starts with an empty failed list, so a later failure appends to an empty
            // string.
            dbGrouping.addScheduleGroup(new ScheduleGrouping(strGroupID, String.valueOf(deviceId), presetSchedule, failedDevices));


        }


        scheduleGroupId = getScheduleGroupId();
        ScheduleGrouping contact = dbGrouping.getSingleScheduleGrouping(scheduleGroupId);
        String schedule = contact.getSchedule();
        String[] getResponseArray = schedule.split(",");


        String[] cctArray = new String[maxSize/2];
        String[] intensityArray = new String[maxSize/2];

        int intensityIndex = 0;
        int cctIndex = 0;
        int index = 0;
        for (String c : getResponseArray) {
            if (index % 2 == 0) {
                cctArray[cctIndex] = c;
                cctIndex++;
            } else {
                intensityArray[intensityIndex] = c;
                intensityIndex++;
            }
            index++;
        }

        // fill every odd slot with the average of its neighbours
        if (cctArray.length == 48) {
            int loopCount = 0;
            int firstPlace = 0;
            int lastPlace = 2;
            int avgPlace = 1;
            while (loopCount < minSize) {
                int firstPlaceNumber = Integer.parseInt(cctArray[firstPlace]);
                int lastPlaceNumber = Integer.parseInt(cctArray[lastPlace]);
                int avgCalculation = (firstPlaceNumber + lastPlaceNumber) / 2;
                Log.i(TAG, "cct avg---firstValue:" + firstPlaceNumber + "---lastValue:" + lastPlaceNumber + "---avgResult:" + avgCalculation);
                cctArray[avgPlace] = String.valueOf(avgCalculation);
                avgPlace = avgPlace + 2;
                firstPlace = lastPlace;
                lastPlace = lastPlace + 2;
                if (lastPlace == cctArray.length) {
                    int avgFinal = (Integer.parseInt(cctArray[46]) + Integer.parseInt(cctArray[0])) / 2;
                    cctArray[47] = String.valueOf(avgFinal);
                    break;
                }
                loopCount++;
            }
        }


        if (intensityArray.length == 48) {
            int loopCount = 0;
            int firstPlace = 0;
            int lastPlace = 2;
            int avgPlace = 1;
            while (loopCount < minSize) {
                int firstPlaceNumber = Integer.parseInt(intensityArray[firstPlace]);
                int lastPlaceNumber = Integer.parseInt(intensityArray[lastPlace]);
                int avgCalculation = (firstPlaceNumber + lastPlaceNumber) / 2;
                Log.i(TAG, "intensity avg---firstValue:" + firstPlaceNumber + "---lastValue:" + lastPlaceNumber + "---avgResult:" + avgCalculation);
                intensityArray[avgPlace] = String.valueOf(avgCalculation);
                avgPlace = avgPlace + 2;
                firstPlace = lastPlace;
                lastPlace = lastPlace + 2;
                if (lastPlace == intensityArray.length) {
                    int avgFinal = (Integer.parseInt(intensityArray[46]) + Integer.parseInt(intensityArray[0])) / 2;
                    intensityArray[47] = String.valueOf(avgFinal);
                    break;
                }
                loopCount++;
            }


        }

        int cctpposition = 0;
        int intensitypposition = 0;
        int indexmain = 0;
        for (String c : getResponseArray) {
            if (indexmain % 2 == 0) {
                getResponseArray[indexmain] = cctArray[cctpposition];
                cctpposition++;
            } else {
                getResponseArray[indexmain] = intensityArray[intensitypposition];
                intensitypposition++;
            }
            indexmain++;
        }

        // Uses the same packet sequence as a manual retry, but checks the result with
        // newDeviceTimeOutDialog.
        setNewDeviceSchedules(getResponseArray);

    }

    @SuppressWarnings("rawtypes")
    private void setNewDeviceSchedules(String[] scheduleValues) {

        // Uses the same chunking and first send as setSchedules; the flags were already cleared by
        // newTwDeviceAvgHourCalculation.
        currentPosition = 0;
        currentSequnceId = 0;
        retryCount = 1;
        List<String> listEach = new ArrayList<>();
        for (int i = 0; i < scheduleValues.length; i++) {
            listEach.add(i, scheduleValues[i]);
        }

        // one packet carries 8 schedule values
        smallerLists = new ArrayList<>();
        for (int i = 0; i < listEach.size(); i += 8) {
            smallerLists.add(listEach.subList(i, Math.min(i + 8, listEach.size())));
        }

        newDeviceTimeOutDialog();
        sendSinglePacket(currentPosition, smallerLists);
    }

    /**
     * Result check for the schedule pushed to a newly added tunable device. On failure,
     * groupAddedDeviceId is added to the failed-devices list. On success nothing is written.
     */
    private void newDeviceTimeOutDialog() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();

                    int allScheduleCountFlagArray = getAllScheduleCountFlagArray();

                    if (allScheduleCountFlagArray != 12) {

                        Toast.makeText(GroupControlActivity.this, R.string.error_device_manual, Toast.LENGTH_SHORT).show();
                        int scheduleGroupId = getScheduleGroupId();
                        ScheduleGrouping contact = dbGrouping.getSingleScheduleGrouping(scheduleGroupId);
                        int id = contact.getId();
                        String scheduleGroupId1 = contact.getScheduleGroupId();
                        String deviceId = contact.getDeviceId();
                        String schedule = contact.getSchedule();
                        // Appends the device with a trailing comma, so a stored "12," and device
                        // 15 give "12,15,".
                        String failedDevices = contact.getFailedDevices() + groupAddedDeviceId + ",";


                        contact.setId(id);
                        contact.setScheduleGroupId(scheduleGroupId1);
                        contact.setDeviceId(deviceId);
                        contact.setSchedule(schedule);
                        contact.setFailedDevices(failedDevices);

                        dbGrouping.updateScheduleGroup(contact);
                    }
                    Log.i(TAG, "time out dialog was called");
                }
            }
        }, PROGRESS_TIME_OUT);
    }



}
