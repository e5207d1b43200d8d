/*
 * Lets the user pick ungrouped fans, lights and tunable lights from the local device database,
 * name a new group, and assign the picked devices to it over the mesh. onCreate loads the devices,
 * and dynamicView sorts them by identity, drops those already in a stored group and builds
 * expandable checkbox rows whose checks fill three UUID lists. The Group button leads through
 * dialogForGroup to addingGroupingDB, which sends a group-id assignment to each device and saves
 * the group. When a tunable light is in the group, it also saves a schedule row, fills the CCT and
 * intensity presets by averaging, and sends them to the group in packets of eight values, with
 * onEvent feeding bus acknowledgements back into the timed sender in sendSinglePacket.
 * finishSetSchedule ends that run, either by listing tunable members that never answered or by
 * relaunching the screen.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.calterex.csrmesh2.DataModelApi;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.GroupModel;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.GroupingModel;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.db.DBGrouping;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.pojo.ScheduleGrouping;
import com.lorvivio.havellssmart.ui.adapters.DeviceNotRespondingAdapter;
import com.lorvivio.havellssmart.ui.utils.CommonClass;
import com.lorvivio.havellssmart.ui.utils.Constants;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class use for grouping devices
 */
public class GroupMyDeviceActivity extends BaseActivity {
    private static final String TAG = ">>>GroupMyDeviceActivity";
    private LinearLayout mLinearFan, mLinearLight, mLinearMain, mLinearTunnabel;
    private LinearLayout mLinearGroup, mLinearChild, mLinearChildTunnable;
    private ImageView mFanArrow, mLightArrow, mTunnableArrow;
    private Toolbar mToolbar;
    private View fanItemView, lightItemView, tunnableItemView;
    /**
     * Expand state of the three category sections: "0" means the device rows are hidden and the
     * arrow points down, "1" means they are shown with the arrow up; each header click flips it.
     */
    private String isFan = "0", isLight = "0", isTunnable = "0";
    private TextView mGroup, mError;
    private List<Device> lstAllDevices;
    private DBManager dbManager;
    /**
     * Devices of each category that are not yet in any stored group; built by dynamicView and read
     * by position from the checkbox listeners, so their order must not change once the rows exist.
     */
    private List<Device> lstFanDevices = new ArrayList<>();
    private List<Device> lstLightDevices = new ArrayList<>();
    private List<Device> lstTunnableDevices = new ArrayList<>();
    /**
     * UUID strings of the currently checked rows per category; a check appends, an uncheck removes
     * matching entries. dialogForGroup merges the three lists and addingGroupingDB removes
     * duplicates.
     */
    private List<String> lstFanUuid = new ArrayList<>();
    private List<String> lstLightUuid = new ArrayList<>();
    private List<String> lstTunnableUuid = new ArrayList<>();
    /**
     * Mesh group id of the group being created; replaced by CommonClass.getRandomNumber in
     * addingGroupingDB, then used as the group address in DataModelApi.sendData and as the key of
     * the stored group and schedule rows.
     */
    private int groupID = 0;
    private DBGrouping dbGrouping;
    /**
     * Tunable devices of the new group still awaiting a schedule acknowledgement: filled in
     * addingGroupingDB, shrunk in onEvent, read by finishSetSchedule and updateScheduleInDatabase.
     */
    private List<Device> deviceList;

    private Context mContext;

    /**
     * Sequence id for each packet position: position 0 sends 10, position 1 sends 11, positions 2
     * to 11 send 0 to 9. Because the last packet carries 9, onEvent treats a response with id 9 as
     * the end of the run.
     */
    private String[] sequenceIds = {"10", "11", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * currentSequnceId is the id of the packet in flight, currentSequnceIdResponse the id of the
     * last acknowledgement parsed in onEvent; the delayed check in sendSinglePacket advances only
     * when they are equal.
     */
    int currentSequnceId;
    private int currentSequnceIdResponse;
    /**
     * The schedule values split into consecutive lists of eight, one list per packet; for example,
     * 96 values give 12 lists.
     */
    private List<List<String>> smallerLists;
    /**
     * Upper bound of the averaging loops in avgHourCalculation; with 48 slots those loops break
     * earlier, after 23 passes.
     */
    private int minSize = 24;

    /**
     * Index into smallerLists of the packet being sent, and the attempt number for that packet.
     */
    int currentPosition = 0;
    int retryCount = 1;
    private ProgressDialog mProgressDialog;
    /**
     * Delay in milliseconds before sendSinglePacket checks whether the packet just sent was
     * acknowledged.
     */
    private long TIME_OUT_VALUE = 800;
    private long PROGRESS_TIME_OUT = 25000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_my_device);
        // Registers for Otto events so onEvent receives mesh responses; onDestroy unregisters.
        App.bus.register(this);
        ButterKnife.bind(this);
        initToolbar();
        setUpNavView();
        // init must run before the database reads below, because it creates dbManager and looks up
        // every view used later.
        init();
        setUpNavView();
        // dbGrouping has to exist before dynamicView, whose call to removingDeviceFromAlreadyGroup
        // reads the stored groups.
        dbGrouping = new DBGrouping(this);
        lstAllDevices = dbManager.getAllDevicesList();
        if (lstAllDevices != null && lstAllDevices.size() > 0) {
            mError.setVisibility(View.GONE);
            mLinearMain.setVisibility(View.VISIBLE);
            mGroup.setVisibility(View.VISIBLE);
            dynamicView();
        } else {
            mError.setVisibility(View.VISIBLE);
            mLinearMain.setVisibility(View.GONE);
            mGroup.setVisibility(View.GONE);
        }
        // hideViews runs after dynamicView and overrides the visibility set above: if every device
        // is already grouped, the error text shows even though the database has devices.
        clickListeners();
        hideViews();
    }

    /**
     * Click listener for group device
     */
    private void clickListeners() {
        // By the time this runs, the checkbox listeners built in dynamicView have kept the three
        // UUID lists in step with the checked rows.
        mGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The naming dialog opens only when at least one row in any category is checked.
                if ((lstFanUuid != null && lstFanUuid.size() > 0) || (lstLightUuid != null && lstLightUuid.size() > 0) || (lstTunnableUuid != null && lstTunnableUuid.size() > 0)) {
                    dialogForGroup();
                } else {
                    Toast.makeText(GroupMyDeviceActivity.this, "Please select devices first", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Initialize views using id
     */
    private void init() {
        // DBManager receives the application object from App.get rather than the activity.
        dbManager = new DBManager(App.get(this));
        deviceList = new ArrayList<>();
        mLinearGroup = (LinearLayout) findViewById(R.id.ll_group);
        mLinearChild = (LinearLayout) findViewById(R.id.ll_child);
        mLinearChildTunnable = (LinearLayout) findViewById(R.id.ll_child1);
        mLinearFan = (LinearLayout) findViewById(R.id.ll_fan);
        mLinearLight = (LinearLayout) findViewById(R.id.ll_light);
        mLinearTunnabel = (LinearLayout) findViewById(R.id.ll_tunnable);
        mLinearMain = (LinearLayout) findViewById(R.id.ll);
        mFanArrow = (ImageView) findViewById(R.id.img_group_icon);
        mLightArrow = (ImageView) findViewById(R.id.img_group_icon1);
        mTunnableArrow = (ImageView) findViewById(R.id.img_group_icon2);
        mGroup = (TextView) findViewById(R.id.txt_group);
        mError = (TextView) findViewById(R.id.txt_error);
    }

    /**
     * Initialize toolbar
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked so only the custom toolbar_title text shows.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Group My Devices");
    }

    /**
     * Set up toogle and back menu option to views
     */
    protected void setUpNavView() {
        // navigationView, fullLayout and drawerToggle are not declared here and come from
        // BaseActivity. The drawer toggle is bound to mToolbar, so initToolbar must run first.
        navigationView.setNavigationItemSelectedListener(this);
        if (useDrawerToggle()) { // use the hamburger menu
            drawerToggle = new
                    ActionBarDrawerToggle(this, fullLayout, mToolbar, R.string.nav_drawer_opened, R.string.nav_drawer_closed);
            fullLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
        } else if (useToolbar() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.abc_ic_ab_back_material));
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finish is called as well.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Each listed menu choice opens its screen and finishes this one, so any checked rows are
        // discarded; other items fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_home:
                intent = new Intent(GroupMyDeviceActivity.this, HomeNavigationActivity.class);
                startActivity(intent);
                finish();
                return true;
            case R.id.menu_my_devices:
                intent = new Intent(getApplicationContext(), MyDevicesActivity.class);
                startActivity(intent);
                finish();
                return true;
            case R.id.menu_my_groups:
                intent = new Intent(getApplicationContext(), MyGroupsActivity.class);
                startActivity(intent);
                finish();
                return true;
            case R.id.menu_profile:
                intent = new Intent(getApplicationContext(), ChipmonkProfileActivity.class);
                startActivity(intent);
                finish();
                return true;
            case R.id.menu_scan_device:
                intent = new Intent(getApplicationContext(), ScandeviceActivity.class);
                // The scan screen is started with request code 10.
                startActivityForResult(intent, 10);
                finish();
                return true;
            case R.id.menu_help:
                intent = new Intent(getApplicationContext(), HelpActivity.class);
                startActivity(intent);
                finish();
                return true;
            case R.id.menu_debug:
                intent = new Intent(getApplicationContext(), DebugModeActivity.class);
                startActivity(intent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dynamic creation of check box from available devices in database
     */
    private void dynamicView() {
        // First pass: classify devices by the identity CommonClass derives from the UUID string.
        // UUIDs that are null or at most 10 characters long, and identities matching none of the
        // constants, are skipped.
        if (lstAllDevices != null && lstAllDevices.size() > 0) {
            for (int i = 0; i < lstAllDevices.size(); i++) {
                String uuidString = lstAllDevices.get(i).getUuidString();
                if (uuidString != null && uuidString.length() > 10) {
                    String idnetity = CommonClass.getDeviceIdentity(uuidString);
                    long deviceDBId = lstAllDevices.get(i).getId();
                    if (idnetity.equals(Constants.FAN)) {
                        // Each device is reloaded by its database id through dbManager.getDevice
                        // instead of taking the list entry.
                        Device deviceClient = dbManager.getDevice(deviceDBId);
                        lstFanDevices.add(deviceClient);
                    } else if (idnetity.equals(Constants.LIGHT_CHIPMONK) || idnetity.equals(Constants.LIGHT)) {
                        Device deviceClient = dbManager.getDevice(deviceDBId);
                        lstLightDevices.add(deviceClient);
                    } else if (idnetity.equals(Constants.TUNABLE)) {
                        Device deviceClient = dbManager.getDevice(deviceDBId);
                        lstTunnableDevices.add(deviceClient);
                    }
                }
            }
        }
        // Must run after the three lists are filled and before any rows are inflated, so already
        // grouped devices get no checkbox.
        removingDeviceFromAlreadyGroup();
        // One row per remaining fan is added to mLinearGroup; when none remain, the fan header is
        // hidden.
        if (lstFanDevices != null && lstFanDevices.size() > 0) {
            for (int i = 0; i < lstFanDevices.size(); i++) {
                LayoutInflater inflaterFan = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                fanItemView = inflaterFan.inflate(R.layout.list_item, null);
                TextView txtFanItem = (TextView) fanItemView.findViewById(R.id.lblListItem);
                // Every inflated row has its own checkbox; fanItemView is overwritten on each pass
                // and ends up holding the last row.
                final CheckBox checkboxEdit = (CheckBox) fanItemView.findViewById(R.id.radioButton);
                String name = lstFanDevices.get(i).getName();
                txtFanItem.setText(name);
                mLinearGroup.addView(fanItemView);
                mLinearFan.setVisibility(View.VISIBLE);

                // The header listener is set again on every pass; each call replaces the previous
                // one with the same toggle.
                mLinearFan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isFan != null) {
                            if (isFan.equals("0")) {
                                isFan = "1";
                                mLinearGroup.setVisibility(View.VISIBLE);
                                mFanArrow.setImageResource(R.drawable.group_up);
                            } else {
                                isFan = "0";
                                mLinearGroup.setVisibility(View.GONE);
                                mFanArrow.setImageResource(R.drawable.group_down);
                            }
                        }
                    }
                });

                // finalJ captures this row's index into lstFanDevices, so the listener reads the
                // right device when the box changes later.
                final int finalJ = i;
                checkboxEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The UUID is looked up when the box changes, not when the row is built.
                        String uuidString = lstFanDevices.get(finalJ).getUuidString();
                        if (isChecked) {
                            if (uuidString != null) {
                                lstFanUuid.add(uuidString);
                            }
                            Log.i(TAG, "DeviceUuid Added" + uuidString + "\nposition" + finalJ);
                        } else {
                            if (lstFanUuid != null && lstFanUuid.size() > 0) {
                                for (int i = 0; i < lstFanUuid.size(); i++) {
                                    if (lstFanUuid.get(i).toString().equals(uuidString)) {
                                        lstFanUuid.remove(i);

                                    }
                                }
                            }
                            Log.i(TAG, "DeviceUuid Removed" + uuidString + "\nposition" + finalJ);
                        }
                    }
                });
            }
        } else {
            mLinearFan.setVisibility(View.GONE);
        }

        // The light section works like the fan section with mLinearChild and lstLightUuid; both
        // the LIGHT_CHIPMONK and the LIGHT identity land here.
        if (lstLightDevices != null && lstLightDevices.size() > 0) {
            for (int i = 0; i < lstLightDevices.size(); i++) {
                LayoutInflater inflaterlight = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                lightItemView = inflaterlight.inflate(R.layout.list_item, null);
                TextView txtLight = (TextView) lightItemView.findViewById(R.id.lblListItem);
                final CheckBox checkBoxLight = (CheckBox) lightItemView.findViewById(R.id.radioButton);
                String name = lstLightDevices.get(i).getName();
                txtLight.setText(name);
                int size = lstLightDevices.size();
                mLinearChild.addView(lightItemView);
                mLinearLight.setVisibility(View.VISIBLE);

                mLinearLight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isLight != null) {
                            if (isLight.equals("0")) {
                                isLight = "1";
                                mLinearChild.setVisibility(View.VISIBLE);
                                mLightArrow.setImageResource(R.drawable.group_up);
                            } else {
                                isLight = "0";
                                mLinearChild.setVisibility(View.GONE);
                                mLightArrow.setImageResource(R.drawable.group_down);
                            }
                        }
                    }
                });

                final int finalJ = i;
                checkBoxLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String uuidString = lstLightDevices.get(finalJ).getUuidString();

                        if (isChecked) {
                            if (uuidString != null) {
                                lstLightUuid.add(uuidString);
                            }
                            Log.i(TAG, "DeviceUuid Added" + uuidString + "\nposition" + finalJ);
                        } else {
                            if (lstLightUuid != null && lstLightUuid.size() > 0) {
                                for (int i = 0; i < lstLightUuid.size(); i++) {
                                    if (lstLightUuid.get(i).toString().equals(uuidString)) {
                                        lstLightUuid.remove(i);

                                    }
                                }
                            }
                            Log.i(TAG, "DeviceUuid Removed" + lstLightUuid + "\nposition" + finalJ);
                        }
                    }
                });
            }
        } else {
            mLinearLight.setVisibility(View.GONE);

        }

        // The tunable section works the same way with mLinearChildTunnable and lstTunnableUuid;
        // only these devices later trigger the schedule upload.
        if (lstTunnableDevices != null && lstTunnableDevices.size() > 0) {
            for (int i = 0; i < lstTunnableDevices.size(); i++) {
                LayoutInflater inflatertunnable = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                tunnableItemView = inflatertunnable.inflate(R.layout.list_item, null);
                TextView txtTunnable = (TextView) tunnableItemView.findViewById(R.id.lblListItem);
                final CheckBox checkBoxTunnable = (CheckBox) tunnableItemView.findViewById(R.id.radioButton);
                String name = lstTunnableDevices.get(i).getName();
                txtTunnable.setText(name);
                int size = lstTunnableDevices.size();

                mLinearChildTunnable.addView(tunnableItemView);
                mLinearTunnabel.setVisibility(View.VISIBLE);

                mLinearTunnabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isTunnable != null) {
                            if (isTunnable.equals("0")) {
                                isTunnable = "1";
                                mLinearChildTunnable.setVisibility(View.VISIBLE);
                                mTunnableArrow.setImageResource(R.drawable.group_up);
                            } else {
                                isTunnable = "0";
                                mLinearChildTunnable.setVisibility(View.GONE);
                                mTunnableArrow.setImageResource(R.drawable.group_down);
                            }
                        }
                    }
                });

                final int finalJ = i;
                checkBoxTunnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String uuidString = lstTunnableDevices.get(finalJ).getUuidString();

                        if (isChecked) {
                            if (uuidString != null) {
                                lstTunnableUuid.add(uuidString);
                            }
                            Log.i(TAG, "DeviceUuid Added" + uuidString + "\nposition" + finalJ);
                        } else {
                            if (lstTunnableUuid != null && lstTunnableUuid.size() > 0) {
                                for (int i = 0; i < lstTunnableUuid.size(); i++) {
                                    if (lstTunnableUuid.get(i).toString().equals(uuidString)) {
                                        lstTunnableUuid.remove(i);
                                    }
                                }
                            }
                            Log.i(TAG, "DeviceUuid Removed" + lstTunnableUuid + "\nposition" + finalJ);
                        }
                    }
                });
            }
        } else {
            mLinearTunnabel.setVisibility(View.GONE);
        }
    }

    /**
     * Dialog box for grouping
     */
    private void dialogForGroup() {
        // Two steps: a non-cancelable confirmation, then, on Create, a second dialog that asks for
        // the group name.
        AlertDialog.Builder builder = new AlertDialog.Builder(GroupMyDeviceActivity.this);
        builder.setTitle("Group of devices");
        builder.setMessage("Your all devices now under one group")
                .setCancelable(false)
                .setPositiveButton("Create",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                final Dialog groupDialog = new Dialog(GroupMyDeviceActivity.this);
                                groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                groupDialog.setContentView(R.layout.dialog_group_name);
                                groupDialog.show();
                                final EditText groupName = (EditText) groupDialog.findViewById(R.id.edt_group_name);
                                TextView mCancel = (TextView) groupDialog.findViewById(R.id.txt_cancel);
                                TextView mOk = (TextView) groupDialog.findViewById(R.id.txt_ok);
                                mCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (groupDialog != null) {
                                            if (groupDialog.isShowing()) {
                                                groupDialog.cancel();
                                            }
                                        }
                                    }
                                });
                                mOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Empty input shows an error on the field; the length
                                        // check uses the untrimmed text, while the comparison and
                                        // the saved name use the trimmed text.
                                        if (groupName.getText().toString().length() == 0) {
                                            groupName.setError("Please enter group name");
                                        } else {
                                            boolean status = false;
                                            String name = groupName.getText().toString().trim();
                                            // Names match only on exact, case-sensitive equality
                                            // after trimming: " Hall " matches a stored "Hall" but
                                            // "hall" does not. Inside the loop groupName is the
                                            // stored String; after it, groupName again means the
                                            // EditText.
                                            List<GroupingModel> allGroups = dbGrouping.getAllGroups();
                                            if (allGroups != null && allGroups.size() > 0) {

                                                for (int i = 0; i < allGroups.size(); i++) {
                                                    String groupName = allGroups.get(i).getGroupName().trim();
                                                    if (groupName.equals(name)) {
                                                        status = true;
                                                    }
                                                }
                                            }
                                            if (!status) {
                                                // Merged in fan, light, tunable order; duplicates
                                                // are removed in addingGroupingDB.
                                                List<String> deviceUuid = new ArrayList<String>();
                                                if (lstFanUuid != null && lstFanUuid.size() > 0) {
                                                    deviceUuid.addAll(lstFanUuid);
                                                }
                                                if (lstLightUuid != null && lstLightUuid.size() > 0) {
                                                    deviceUuid.addAll(lstLightUuid);
                                                }
                                                if (lstTunnableUuid != null && lstTunnableUuid.size() > 0) {
                                                    deviceUuid.addAll(lstTunnableUuid);
                                                }
                                                // The EditText itself is passed, so addingGroupingDB
                                                // reads and trims the name again.
                                                addingGroupingDB(deviceUuid, groupName);
                                                if (groupDialog != null) {
                                                    if (groupDialog.isShowing()) {
                                                        groupDialog.cancel();
                                                    }
                                                }
                                            } else {
                                                Toast.makeText(GroupMyDeviceActivity.this, name + " Group name already exists...", Toast.LENGTH_SHORT).show();
                                                // On a duplicate name the field is cleared and the
                                                // dialog stays open for another try.
                                                groupName.setText("");
                                            }
                                        }
                                    }
                                });
                                groupName.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // Any edit clears an error set by the OK button.
                                        groupName.setError(null);
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }
                                });
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Assigns the selected devices to a new random groupID and saves the group
     */
    private void addingGroupingDB(List<String> deviceUuid, EditText groupName) {
        // A HashSet removes duplicate UUIDs; the list is refilled in the set's iteration order, so
        // the selection order is not kept.
        Set<String> uniqueId = new HashSet<>();
        uniqueId.addAll(deviceUuid);
        deviceUuid.clear();
        deviceUuid.addAll(uniqueId);
        Log.i(TAG, "Final deviceUUID-Size" + deviceUuid.size());
        // getRandomNumber receives the previous groupID; the result becomes the address used for
        // every packet of this group.
        groupID = CommonClass.getRandomNumber(groupID);
        Log.i(TAG, "RandomNumber" + groupID);

        if (deviceUuid != null && deviceUuid.size() > 0) {
            // For each selected UUID every stored device is scanned, and each device with an equal
            // UUID string is told through GroupModel.setModelGroupId to join groupID, addressed by
            // its mesh device id.
            for (int i = 0; i < deviceUuid.size(); i++) {
                String uuidS = deviceUuid.get(i).toString();
                if (uuidS != null) {
                    // This local deviceList hides the field of the same name, so the
                    // response-tracking list is not touched here.
                    List<Device> deviceList = dbManager.getAllDevicesList();
                    if (deviceList != null && deviceList.size() > 0) {
                        for (int j = 0; j < deviceList.size(); j++) {
                            String uuidStr = deviceList.get(j).getUuidString();
                            if (uuidStr != null && uuidS.equals(uuidStr)) {
                                GroupModel.setModelGroupId(deviceList.get(j).getDeviceID(), 0xFF, 0, 0, groupID);
                            }
                        }
                    }
                }
            }
        }
        // List.toString gives "[a, b]"; removing the brackets stores "a, b". Entries are therefore
        // separated by ", ", which is why readers of devicesIds split on "," and trim each part.
        String deviceUuidStr = String.valueOf(deviceUuid).replace("[", "").replace("]", "");
        String name = groupName.getText().toString().trim();
        dbGrouping.addGroup(new GroupingModel(name, deviceUuidStr, String.valueOf(groupID)));
        // Collects the mesh device id of each checked tunable light, each followed by a comma,
        // e.g. "5,9,"; this string goes into the schedule row.
        StringBuffer schedulingDeviceId = new StringBuffer();
        if (lstTunnableUuid != null && lstTunnableUuid.size() > 0) {
            for (int i = 0; i < lstTunnableUuid.size(); i++) {
                String uuid = lstTunnableUuid.get(i).toString().trim();
                for (int j = 0; j < lstAllDevices.size(); j++) {
                    String dbUuid = lstAllDevices.get(j).getUuidString();
                    if (uuid != null && dbUuid != null && uuid.equals(dbUuid.trim())) {
                        schedulingDeviceId.append(lstAllDevices.get(j).getDeviceID() + ",");
                    }
                }
            }
        }

        Toast.makeText(GroupMyDeviceActivity.this, "Group created sucessfully...", Toast.LENGTH_SHORT).show();
        // Only groups with at least one tunable light get a schedule; otherwise the screen is
        // relaunched, so the newly grouped devices vanish from the lists.
        boolean statusTunnableListAddedOrNot = getTunnableAddedGroup(deviceUuid);
        if (statusTunnableListAddedOrNot) {
            // The tunable UUIDs are recovered from the stored string; every part after the first
            // keeps a leading space, so the matching below trims both sides.
            String[] splitdeviceUuidStr = deviceUuidStr.split(",");
            List<String> tunnableDeviceUuid = new ArrayList<>();
            if (splitdeviceUuidStr != null && splitdeviceUuidStr.length > 0) {
                for (int i = 0; i < splitdeviceUuidStr.length; i++) {
                    String uuuid = splitdeviceUuidStr[i].trim();
                    String identity = CommonClass.getDeviceIdentity(uuuid);
                    if (identity.equals(Constants.TUNABLE)) {
                        tunnableDeviceUuid.add(splitdeviceUuidStr[i]);
                    }
                }
            }
            if (tunnableDeviceUuid.size() > 0) {
                for (int i = 0; i < tunnableDeviceUuid.size(); i++) {
                    String tunnableUuid = tunnableDeviceUuid.get(i).toString().trim();
                    // Each matching tunable device is reloaded by its mesh device id and added to
                    // the field deviceList, which onEvent empties as responses arrive.
                    for (int j = 0; j < lstAllDevices.size(); j++) {
                        String dbUuid = lstAllDevices.get(j).getUuidString();
                        if (dbUuid != null && dbUuid.trim().equals(tunnableUuid)) {
                            long deviceID = lstAllDevices.get(j).getDeviceID();
                            Device tunnableDevice = dbManager.getDeviceByDeviceId(deviceID);
                            deviceList.add(tunnableDevice);
                        }
                    }
                }
            }
            String schedulingDeviceIdStr = schedulingDeviceId.toString();
            // The stored schedule string is built, each value followed by a comma, before
            // avgHourCalculation rewrites any values; the failed-devices field starts empty.
            String[] presetArray = CommonClass.getPresetValues();
            StringBuffer schedulingValues = new StringBuffer();
            for (int i = 0; i < presetArray.length; i++) {
                schedulingValues.append(presetArray[i] + ",");
            }
            String schedulingValuesStr = schedulingValues.toString();
            dbGrouping.addScheduleGroup(new ScheduleGrouping(String.valueOf(groupID), schedulingDeviceIdStr, schedulingValuesStr, ""));
            Log.i(TAG, "Tunnable scheduling functionalitys started working....");
            // Not cancelable, so the user stays here while packets are sent. Only
            // finishSetSchedule dismisses it.
            mProgressDialog = new ProgressDialog(GroupMyDeviceActivity.this);
            mProgressDialog.setMessage("Please wait...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // avgHourCalculation receives a fresh result of getPresetValues and, after averaging,
            // passes it on to setSchedules.
            avgHourCalculation(CommonClass.getPresetValues());
        } else {
            restartActivityFunction();
        }

    }

    /**
     * This function use for removing devices if that device already grouping
     */
    private void removingDeviceFromAlreadyGroup() {
        List<String> deviceID = new ArrayList<>();
        // Scans each stored group's comma-separated devicesIds and drops from the three candidate
        // lists each device whose UUID equals a trimmed part.
        List<GroupingModel> allGroups = dbGrouping.getAllGroups();
        if (allGroups != null && allGroups.size() > 0) {
            for (int i = 0; i < allGroups.size(); i++) {
                String devicesIds = allGroups.get(i).getDevicesIds();
                String[] split = devicesIds.split(",");
                if (split != null) {
                    for (int j = 0; j < split.length; j++) {
                        String trim = split[j].trim();
                        if (lstFanDevices != null && lstFanDevices.size() > 0) {
                            for (int k = 0; k < lstFanDevices.size(); k++) {
                                String uuid = lstFanDevices.get(k).getUuidString();
                                if (trim.equals(uuid)) {
                                    lstFanDevices.remove(k);
                                }
                            }
                        }
                        if (lstLightDevices != null && lstLightDevices.size() > 0) {
                            for (int k = 0; k < lstLightDevices.size(); k++) {
                                String uuid = lstLightDevices.get(k).getUuidString();
                                if (trim.equals(uuid)) {
                                    lstLightDevices.remove(k);
                                }
                            }
                        }
                        if (lstTunnableDevices != null && lstTunnableDevices.size() > 0) {
                            for (int k = 0; k < lstTunnableDevices.size(); k++) {
                                String uuid = lstTunnableDevices.get(k).getUuidString();
                                if (trim.equals(uuid)) {
                                    lstTunnableDevices.remove(k);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hiding views if devices are not available
     */
    private void hideViews() {
        // Visibility now depends on the filtered lists, not on the raw device count used in
        // onCreate.
        List<Device> device = new ArrayList<>();
        if (lstFanDevices != null && lstFanDevices.size() > 0) {
            device.addAll(lstFanDevices);
        }
        if (lstLightDevices != null && lstLightDevices.size() > 0) {
            device.addAll(lstLightDevices);
        }
        if (lstTunnableDevices != null && lstTunnableDevices.size() > 0) {
            device.addAll(lstTunnableDevices);
        }
        if (device.size() > 0) {
            mError.setVisibility(View.GONE);
            mLinearMain.setVisibility(View.VISIBLE);
            mGroup.setVisibility(View.VISIBLE);
        } else {
            mError.setVisibility(View.VISIBLE);
            mLinearMain.setVisibility(View.GONE);
            mGroup.setVisibility(View.GONE);
            mError.setText(R.string.error_no_more_device_avaiable);
        }
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int deviceIdSrc = event.data.getInt("DeviceIdSrc");
        // Every mesh response removes its sender from deviceList. After the run, deviceList
        // therefore holds only the tunable devices that never answered, and finishSetSchedule
        // reports those as not responding. Bundle.getInt yields 0 when DeviceIdSrc is absent.
        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                long deviceID = deviceList.get(i).getDeviceID();
                if (deviceID == deviceIdSrc) {
                    deviceList.remove(i);
                }
            }
        }
        // Only DATA_RECEIVE_BLOCK events carry schedule acknowledgements; other kinds only affect
        // deviceList above.
        switch (event.what) {
            case DATA_RECEIVE_BLOCK:
                // The payload is read as hex: the first two characters are the first byte,
                // compared with Constants.SET_SCHEDULES_RESULT, and characters 2 to 4 are the
                // second byte, the echoed sequence id. A second byte of 0x0B gives "0b", parsed in
                // base 16 to 11, the id of packet position 1.
                byte[] dataSetSchedule = event.data.getByteArray("DATA");
                String dataSchedule = CommonClass.byteArrayToHex(dataSetSchedule);
                Log.i(TAG, "DATA_RECEIVE_BLOCK---" + dataSchedule);
                String startResponseSetScheduleStr = dataSchedule.substring(0, 2);
                if (startResponseSetScheduleStr != null && startResponseSetScheduleStr.equals(Constants.SET_SCHEDULES_RESULT)) {
                    Log.i(TAG, "SET_SCHEDULES---" + dataSchedule);
                    String sequenceId = dataSchedule.substring(2, 4);
                    // Storing the id is what lets the delayed check in sendSinglePacket advance to
                    // the next packet.
                    currentSequnceIdResponse = Integer.parseInt(sequenceId, 16);
                    Toast.makeText(GroupMyDeviceActivity.this, "Schedule Id " + currentSequnceIdResponse + " Successfully executed", Toast.LENGTH_SHORT).show();
                    // Id 9 is carried only by the last packet, position 11, so its acknowledgement
                    // ends the run.
                    if (currentSequnceIdResponse == 9) {
                        finishSetSchedule();
                    }
                }
                break;
        }
    }

    /**
     * According to intensity and cct values total 48 preset is setting
     */
    private void avgHourCalculation(String[] presetArray) {
        // presetArray is read as alternating values: even indexes are CCT, odd indexes intensity.
        // It must hold exactly 96 numeric strings, so both 48-slot arrays fill completely; more
        // would overflow them and fewer leave null slots that Integer.parseInt rejects.
        String[] presetIntesity = new String[48];
        String[] presetCctValues = new String[48];
        int cct = 0, intesity = 0;
        for (int i = 0; i < presetArray.length; i++) {
            if (i % 2 == 0) {
                presetCctValues[cct] = presetArray[i];
                cct++;
            } else {
                presetIntesity[intesity] = presetArray[i];
                intesity++;
            }
        }

        // Each odd slot is replaced by the integer mean of its two even neighbours: pass k reads
        // slots 2k and 2k+2 and writes 2k+1, so slot 0 = 100 and slot 2 = 201 give slot 1 = 150.
        // On pass 22 toEnd reaches 48, so slot 47 gets the mean of slots 46 and 0, wrapping to the
        // start, and the loop breaks.
        if (presetCctValues.length == 48) {
            int starting = 0;
            int starLoop = 0, endLoop = 2, toStart = 1, toEnd = 48;
            for (int i = starting; i < minSize; i++) {
                String cctStart = presetCctValues[starLoop];
                String cctEnd = presetCctValues[endLoop];
                int valueStart = Integer.parseInt(cctStart);
                int valueEnd = Integer.parseInt(cctEnd);
                int avgCctValue = (valueStart + valueEnd) / 2;
                Log.i(TAG, "cct avg---firstValue:" + valueStart + "---lastValue:" + valueEnd + "---avgResult:" + avgCctValue);
                presetCctValues[toStart] = String.valueOf(avgCctValue);
                toStart += 2;
                toEnd = endLoop + 2;
                if (toEnd == presetCctValues.length) {
                    String presetLastValue = presetCctValues[46];
                    String presetFirstValue = presetCctValues[0];
                    int presetLast = Integer.parseInt(presetLastValue);
                    int presetFirst = Integer.parseInt(presetFirstValue);
                    String avgLast = String.valueOf((presetFirst + presetLast) / 2);
                    presetCctValues[47] = avgLast;
                    break;
                }
                starLoop = endLoop;
                endLoop = toEnd;
            }
        }

        // The intensity slots are averaged by the same steps.
        if (presetIntesity.length == 48) {
            int starting = 0;
            int starLoop = 0, endLoop = 2, toStart = 1, toEnd = 48;
            for (int i = starting; i < minSize; i++) {
                String intesityStart = presetIntesity[starLoop];
                String intesityEnd = presetIntesity[endLoop];
                int valueStart = Integer.parseInt(intesityStart);
                int valueEnd = Integer.parseInt(intesityEnd);
                int avgIntesityValue = (valueStart + valueEnd) / 2;
                Log.i(TAG, "intensity avg---firstValue:" + valueStart + "---lastValue:" + valueEnd + "---avgResult:" + avgIntesityValue);
                presetIntesity[toStart] = String.valueOf(avgIntesityValue);
                toStart += 2;
                toEnd = endLoop + 2;
                if (toEnd == presetIntesity.length) {
                    String presetLastValue = presetIntesity[46];
                    String presetFirstValue = presetIntesity[0];
                    int presetLast = Integer.parseInt(presetLastValue);
                    int presetFirst = Integer.parseInt(presetFirstValue);
                    String avgLast = String.valueOf((presetFirst + presetLast) / 2);
                    presetIntesity[47] = avgLast;
                    break;
                }
                starLoop = endLoop;
                endLoop = toEnd;
            }
        }

        int cctSchLast = 0, intensitySchLast = 0;
        // The averaged values are written back into presetArray in the same alternating order, so
        // the caller's array is changed in place before setSchedules sends it.
        for (int i = 0; i < presetArray.length; i++) {
            if (i % 2 == 0) {
                presetArray[i] = presetCctValues[cctSchLast];
                cctSchLast++;
            } else {
                presetArray[i] = presetIntesity[intensitySchLast];
                intensitySchLast++;
            }
        }
        setSchedules(presetArray);
    }

    /**
     * Resets the packet position and starts sending the schedule packets to the group
     */
    private void setSchedules(String[] schudulingValues) {
        // currentPosition and currentSequnceId start at 0, while currentSequnceIdResponse keeps
        // its last value.
        currentPosition = 0;
        currentSequnceId = 0;
        final List<String> presetArrayList = new ArrayList<>();
        for (int i = 0; i < schudulingValues.length; i++) {
            presetArrayList.add(i, schudulingValues[i]);
        }
        // one packet carries 8 schedule values
        smallerLists = new ArrayList<>();
        for (int i = 0; i < presetArrayList.size(); i += 8) {
            // Each subList is a view on presetArrayList; the last one is shorter when the count is
            // not a multiple of eight, but sendSinglePacket reads eight values from every list.
            smallerLists.add(presetArrayList.subList(i, Math.min(i + 8, presetArrayList.size())));
        }
        sendSinglePacket(currentPosition, smallerLists);
    }

    /**
     * Builds one packet from the eight values at the given position, sends it to the whole group,
     * then arms a delayed check that either sends the next packet or retries this one.
     */
    private void sendSinglePacket(int position, List<List<String>> smallerLists) {
        currentPosition = position;
        // Values alternate CCT and intensity, four pairs per packet.
        String strCct1 = smallerLists.get(currentPosition).get(0).toString();
        String strIntensity1 = smallerLists.get(currentPosition).get(1).toString();
        String strCct2 = smallerLists.get(currentPosition).get(2).toString();
        String strIntensity2 = smallerLists.get(currentPosition).get(3).toString();
        String strCct3 = smallerLists.get(currentPosition).get(4).toString();
        String strIntensity3 = smallerLists.get(currentPosition).get(5).toString();

        String strCct4 = smallerLists.get(currentPosition).get(6).toString();
        String strIntensity4 = smallerLists.get(currentPosition).get(7).toString();

        int cct1 = Integer.parseInt(strCct1);
        int intensity1 = Integer.parseInt(strIntensity1);
        int cct2 = Integer.parseInt(strCct2);
        int intensity2 = Integer.parseInt(strIntensity2);
        int cct3 = Integer.parseInt(strCct3);
        int intensity3 = Integer.parseInt(strIntensity3);
        int cct4 = Integer.parseInt(strCct4);
        int intensity4 = Integer.parseInt(strIntensity4);

        // Sequence id for this position from sequenceIds: position 0 gives 10 and position 2 gives
        // 0.
        currentSequnceId = Integer.parseInt(sequenceIds[currentPosition]);
        // Ten bytes: command, sequence id, then four CCT and intensity pairs. Each (byte) cast
        // keeps only the low 8 bits, so 200 is sent as 0xC8 and 300 as 0x2C.
        byte[] schedule = new byte[]{Constants.SET_SCHEDULES, (byte) currentSequnceId, (byte) cct1, (byte) intensity1, (byte) cct2, (byte) intensity2, (byte) cct3, (byte) intensity3, (byte) cct4, (byte) intensity4};
        // Addressed to groupID rather than to single devices, so every member receives the same
        // packet.
        DataModelApi.sendData(groupID, schedule, false);
        Log.i(TAG, "SetSchedule---" + CommonClass.byteArrayToHex(schedule));

        // After the timeout, move to the next packet if acknowledged, otherwise retry
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Compares with the id most recently stored by onEvent. After position 11 is
                // acknowledged, currentPosition becomes 12 and nothing more is sent, leaving the
                // end of the run to onEvent.
                if (currentSequnceId == currentSequnceIdResponse) {
                    retryCount = 1;
                    ++currentPosition;
                    if (currentPosition < 12) {
                        sendSinglePacket(currentPosition, smallerLists);
                    }
                } else {
                    // retryCount starts at 1 and is reset after every acknowledged packet, so each
                    // packet is sent at most three times before finishSetSchedule ends the run.
                    // At 800 ms per attempt that is about 2.4 s.
                    retryCount++;
                    if (retryCount < 4) {
                        sendSinglePacket(currentPosition, smallerLists);
                    } else {
                        finishSetSchedule();
                    }
                }
            }
        }, (TIME_OUT_VALUE));
    }

    /**
     * Finds the schedule row whose group id equals groupID (the last match wins, 0 if none),
     * reloads it and writes the row back with failedDevices set.
     */
    private void updateScheduleInDatabase() {
        DBGrouping dbGrouping = new DBGrouping(GroupMyDeviceActivity.this);
        List<ScheduleGrouping> scheduleList = dbGrouping.getAllScheduleGroups();
        int id = 0;
        if (scheduleList != null && scheduleList.size() > 0) {
            for (int i = 0; i < scheduleList.size(); i++) {
                String groupId = scheduleList.get(i).getScheduleGroupId();
                if (groupId.equals(String.valueOf(groupID))) {
                    id = scheduleList.get(i).getId();
                }
            }
        }
        ScheduleGrouping scheduleGrouping = dbGrouping.getSingleScheduleGrouping(id);
        // The other fields are read and set back unchanged, so only failedDevices differs from the
        // stored row.
        int id1 = scheduleGrouping.getId();
        String scheduleGroupId = scheduleGrouping.getScheduleGroupId();
        String deviceId = scheduleGrouping.getDeviceId();
        String schedule = scheduleGrouping.getSchedule();
        String failedDevices = "";
        // failedDevices lists the device ID of every member left in deviceList (those that did not
        // answer), each followed by a comma, e.g. "5,9,". It stays "" when that list is empty.
        if (deviceList != null && deviceList.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < deviceList.size(); i++) {
                long deviceID = deviceList.get(i).getDeviceID();
                buffer.append(deviceID + ",");
            }
            failedDevices = buffer.toString();
        }
        scheduleGrouping.setId(id1);
        scheduleGrouping.setDeviceId(deviceId);
        scheduleGrouping.setScheduleGroupId(scheduleGroupId);
        scheduleGrouping.setSchedule(schedule);
        scheduleGrouping.setFailedDevices(failedDevices);
        dbGrouping.updateScheduleGroup(scheduleGrouping);
        Log.i(TAG, "Schedule was updated in database...");
    }

    /**
     * Shows a dialog without a title that lists the given devices through
     * DeviceNotRespondingAdapter.
     */
    private void dialogNotRespondingDevices(List<Device> deviceList) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_devices_not_responding);
        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        DeviceNotRespondingAdapter adapter = new DeviceNotRespondingAdapter(this, deviceList);
        listView.setAdapter(adapter);
        dialog.show();
    }

    /**
     * Acts only while the progress dialog is showing, and cancels it first, so a second call in
     * the same run, from onEvent and from the retry limit, does nothing. With silent devices left,
     * their list is shown and their ids are saved, and the screen stays; otherwise the screen is
     * relaunched.
     */
    private void finishSetSchedule() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
                retryCount = 1;
                if (deviceList.size() > 0) {
                    dialogNotRespondingDevices(deviceList);
                    updateScheduleInDatabase();
                } else {
                    restartActivityFunction();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus joined in onCreate, so no events reach a destroyed activity.
        super.onDestroy();
        App.bus.unregister(this);
    }

    /**
     * Returns true as soon as one trimmed UUID has the TUNABLE identity; false for a null or empty
     * list.
     */
    private boolean getTunnableAddedGroup(List<String> deviceUuid) {
        boolean status = false;
        if (deviceUuid != null && deviceUuid.size() > 0) {
            for (int i = 0; i < deviceUuid.size(); i++) {
                String uuid = deviceUuid.get(i).toString().trim();
                if (uuid != null) {
                    String device = CommonClass.getDeviceIdentity(uuid);
                    if (device.equals(Constants.TUNABLE)) {
                        status = true;
                        break;
                    }
                }
            }
        }
        Log.i(TAG, "Tunnable group added status" + status);
        return status;
    }

    /**
     * Finishes this instance and starts the same intent again, so a fresh instance rebuilds every
     * list from the database and already grouped devices no longer appear.
     */
    private void restartActivityFunction() {
        finish();
        Intent intent = getIntent();
        startActivity(intent);
    }


    /**
     * Returns the row id of the schedule whose group id equals groupId, the last match if several,
     * or 0 when none matches; the same lookup as in updateScheduleInDatabase.
     */
    private int getScheduleGroupId(String groupId) {
        List<ScheduleGrouping> scheduleList = dbGrouping.getAllScheduleGroups();
        int id = 0;
        if (scheduleList != null && scheduleList.size() > 0) {
            for (int i = 0; i < scheduleList.size(); i++) {
                String groupIdDb = scheduleList.get(i).getScheduleGroupId();
                if (groupIdDb.equals(groupId)) {
                    id = scheduleList.get(i).getId();
                }
            }
        }
        return id;
    }
}
