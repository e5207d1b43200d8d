/*
 * Lists the devices stored in the local database with their areas. Each row's icon is tinted green
 * or red by whether the device has answered a power query over the mesh, and rows offer locate,
 * rename, move and delete actions. DeviceListAdapter draws rows from the shared devicesList;
 * getView queries unacknowledged devices, and onEvent, fed by the Otto bus, marks the replying
 * device and redraws. With the extra add_device set to "1", devices already in a stored group are
 * hidden, and a tap adds the device to the group whose row id came in the id extra.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calterex.csrmesh2.AttentionModelApi;
import com.calterex.csrmesh2.ConfigModelApi;
import com.calterex.csrmesh2.DataModelApi;
import com.calterex.csrmesh2.PowerModelApi;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.Constants;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.GroupModel;
import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.api.RestChannel;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Area;
import com.lorvivio.havellssmart.data.model.DeviceWithArea;
import com.lorvivio.havellssmart.data.model.GroupingModel;
import com.lorvivio.havellssmart.data.model.Login;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.db.DBGrouping;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.events.MeshSystemEvent;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.ui.utils.CheckInternet;
import com.lorvivio.havellssmart.ui.utils.CommonClass;
import com.squareup.otto.Subscribe;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The navigation members used in setUpNavView (navigationView, fullLayout, drawerToggle,
 * useDrawerToggle, useToolbar) are not declared here and are inherited.
 */
public class MyDevicesActivity extends BaseActivity {


    /**
     * One toast is shared by every message on this screen. Each show first cancels the previous
     * toast, so a new message replaces the old one at once instead of queuing behind it; onPause
     * cancels it too.
     */
    public static Toast toast;
    public static Toast toast_bluetooth;
    DeviceListAdapter deviceListAdapter;
    ListView listView;
    /**
     * Static list read by the adapter, the event handlers, the delete flow and the add-device
     * filter. Reloads assign a new list from the database, while the filter and the delete dialog
     * remove items in place; an adapter built on this object sees those in-place removals.
     */
    public static List<DeviceWithArea> devicesList;
    /**
     * Filled by ButterKnife.bind in onCreate and null until then.
     */
    @BindView(R.id.txt_no_devices)
    TextView txtNoDevices;
    /**
     * Database record of the device at the head of mDevicesToDelete, set by peekNextOperation; it
     * is null when that id has no row.
     */
    private Device mDeviceToApply = null;
    private DeviceManager mDeviceManager;
    private DBManager dbManager;
    private DBGrouping dbGrouping;
    private ConfigActivity configActivity;
    /**
     * Area of the device chosen for deletion, set by the delete dialog just before
     * peekNextOperation reads its area id.
     */
    private Area mArea;
    private Toolbar mToolbar;
    private ImageView mRefresh;
    /**
     * Ids of devices waiting to be deleted, first in first out. showDeleteDialog adds one id per
     * confirmed delete, and peekNextOperation takes ids off the head.
     */
    private Queue<Integer> mDevicesToDelete = new LinkedList<>();
    private App app;
    /**
     * Copied from the intent extras add_device, group_id and id. A non-null strAddDevice equal to
     * "1" puts the screen in add-to-group mode; strId must then hold a whole number, because it is
     * parsed as the grouping row id.
     */
    private String strAddDevice, strGroupID, strId;
    /**
     * Read from MeshLibraryManager afresh on each row tap; a tap opens a control screen only when
     * both are true.
     */
    private boolean isChannelReady, isServiceAvailable;
    private ProgressDialog progressDialog;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Scratch value reused by getView: it holds the current row's UUID string and then the type
     * code derived from it, and it is overwritten for every row drawn.
     */
    private String deviceUuid = "";
    /**
     * First byte of the attention payload sent to lights.
     */
    private byte ALARM_MODE = 0x30;
    /**
     * First byte of the power-query payload built in dataModelPowerApi.
     */
    private byte GET_POWER_STATE = 0x50;
    /**
     * Result of the last power check. The delete button sets it false before querying, the
     * POWER_STATE and DATA_RECEIVE_BLOCK handlers set it true, and showDeleteDialog picks its
     * message from it.
     */
    private boolean powerAck;

    private long PERIDICALLY_TIMER = 10000;
    private String TAG = ">>>MyDevicesActivity";


    /**
     * Item order matters: the dialog's click handler treats index 0 as edit and index 1 as move.
     */
    CharSequence[] deviceEditOrMoveItems = new CharSequence[]{"Edit Device", "Move Device To Other Area"};


    /**
     * Nothing is injected; the database, device manager and config helpers are created in onCreate
     * instead.
     */
    @Override
    protected void initializeInjector(AppComponent appComponent) {

    }

    /**
     * Setup runs in this order: layout and ButterKnife binding first, because txtNoDevices is used
     * below; then the data helpers, the intent extras, the device list and adapter, and the
     * navigation drawer; then bus registration and the refresh button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_devices);
        // Without this call txtNoDevices stays null and the visibility calls below throw.
        ButterKnife.bind(this);

        mRefresh = (ImageView) findViewById(R.id.img_refresh);


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("My Devices");

        setSupportActionBar(mToolbar);

        dbManager = new DBManager(App.get(this));
        dbGrouping = new DBGrouping(MyDevicesActivity.this);
        mDeviceManager = new DeviceManager(App.get(this), dbManager);
        app = App.get(this);
        // A ConfigActivity is made with new only to call its helpers, each given the App and this
        // activity; it is never started as a screen here.
        configActivity = new ConfigActivity();

        configActivity.updatePrivilege(app, MyDevicesActivity.this);
        configActivity.downloadConfig(app, MyDevicesActivity.this);

        Bundle mBundle = getIntent().getExtras();
        // Without extras all three strings stay null and the screen runs in normal mode.
        if (mBundle != null) {
            strAddDevice = mBundle.getString("add_device");
            strGroupID = mBundle.getString("group_id");
            strId = mBundle.getString("id");
        }


        listView = (ListView) findViewById(R.id.listView);


        devicesList = dbManager.getAllDevicesWithArea();


        if (devicesList.size() == 0) {
            txtNoDevices.setVisibility(View.VISIBLE);
        } else {
            txtNoDevices.setVisibility(View.GONE);
        }
        // The adapter is created only for a non-empty list, so deviceListAdapter can stay null;
        // the event handlers check for that before updating.
        if (devicesList != null && devicesList.size() > 0) {

            // The filter runs before the adapter is built, so hidden devices never get a row; it
            // also hides the list when nothing remains.
            if (strAddDevice != null) {


                removingDeviceAlreadyGrouping();

            }
            Log.i(">>>MyDevicesActivity", "DevicesSize" + devicesList.size());
            deviceListAdapter = new DeviceListAdapter(getApplicationContext(), R.layout.device_listview_layout, devicesList);
            listView.setAdapter(deviceListAdapter);
        }

        setUpNavView();

        // Registration lets the @Subscribe onEvent methods receive mesh events, until onDestroy.
        App.bus.register(MyDevicesActivity.this);

        // Refresh finishes this activity and starts it again with the same intent. The extras and
        // add-device mode carry over, and onCreate reloads everything from the database.
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });

    }


    /**
     * Installs the drawer toggle in the toolbar or, when the base class asks for no toggle but a
     * toolbar, shows a back arrow as the home button.
     */
    protected void setUpNavView() {
        navigationView.setNavigationItemSelectedListener(this);

        if (useDrawerToggle()) { // use the hamburger menu
            // syncState makes the toolbar icon match the drawer's current open or closed state
            // right after the toggle is attached.
            drawerToggle = new ActionBarDrawerToggle(this, fullLayout, mToolbar, R.string.nav_drawer_opened, R.string.nav_drawer_closed);
            fullLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();

        } else if (useToolbar() && getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.abc_ic_ab_back_material));
        }

    }


    /**
     * Unregistering balances the register call in onCreate, so the bus no longer delivers mesh
     * events to this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.bus.unregister(MyDevicesActivity.this);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }


    /**
     * Each return to the screen checks Bluetooth and reloads the list. The prompt appears only
     * when an adapter exists but is off; a device with no Bluetooth adapter skips it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {

            showBluetoothEnableAlert();

        }

        // Every row starts red again: powerAck is cleared so getView sends fresh power queries,
        // and only new replies turn rows green.
        devicesList = dbManager.getAllDevicesWithArea();

        for (int i = 0; i < devicesList.size(); i++) {
            devicesList.get(i).setPowerAck(false);

        }

        // The field is cleared first and rebuilt below only for a non-empty list.
        deviceListAdapter = null;
        if (devicesList != null && devicesList.size() > 0) {
            if (strAddDevice != null) {
                removingDeviceAlreadyGrouping();
            }
            Log.i(">>>MyDevicesActivity", "DevicesSize" + devicesList.size());
            deviceListAdapter = new DeviceListAdapter(getApplicationContext(), R.layout.device_listview_layout, devicesList);
            listView.setAdapter(deviceListAdapter);
        }

    }

    /**
     * Each navigation item starts its screen and finishes this one, so this screen is not left on
     * the back stack. Choosing My Devices does nothing, since it is already shown; unknown items
     * go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_scan_device:
                startActivityForResult(new Intent(getApplicationContext(), ScandeviceActivity.class), 10);
                finish();
                return true;
            case R.id.menu_my_groups:
                startActivity(new Intent(getApplicationContext(), MyGroupsActivity.class));
                finish();
                return true;
            case R.id.menu_grouping:
                startActivity(new Intent(getApplicationContext(), GroupMyDeviceActivity.class));
                finish();
                return true;
            // Home runs the back action and then finishes, so the screen closes even if
            // onBackPressed did not close it.
            case R.id.menu_home:
                onBackPressed();
                finish();
                return true;
            case R.id.menu_profile:
                startActivity(new Intent(getApplicationContext(), ChipmonkProfileActivity.class));
                finish();
                return true;
            case R.id.menu_my_devices:
                return true;
            case R.id.menu_help:
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                finish();
                return true;

            case R.id.menu_debug:

                startActivity(new Intent(getApplicationContext(), DebugModeActivity.class));
                finish();

                return true;


            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Offers edit or move for one device; the chosen index is routed to showEditDialog or
     * showAreaOptions. Cancel and outside taps just close it.
     */
    private void showEditOrMoveOptionDialog(final DeviceWithArea device) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyDevicesActivity.this);
        TextView mTitle = new TextView(MyDevicesActivity.this);
        mTitle.setText("Choose one option");
        mTitle.setPadding(50, 10, 10, 10);
        mTitle.setTextSize(18);

        alertDialogBuilder.setCancelable(true)
                .setCustomTitle(mTitle)
                .setItems(deviceEditOrMoveItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            showEditDialog(device);
                        } else if (which == 1) {
                            showAreaOptions(device);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });


        AlertDialog alert11 = alertDialogBuilder.create();
        // The list view exists once create has run, so dividers are styled between create and
        // show.
        ListView mListView = alert11.getListView();
        mListView.setHeaderDividersEnabled(true);
        mListView.setDivider(new ColorDrawable(Color.BLACK));
        mListView.setDividerHeight(1);
        alert11.show();

    }

    /**
     * Lists every stored area by name and moves the device to the tapped one. The name array is
     * built in the same order as allAreaDetailsList, so the click index picks the matching Area:
     * with areas Hall and Kitchen, tapping the second entry selects Kitchen.
     */
    private void showAreaOptions(final DeviceWithArea device) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyDevicesActivity.this);
        List<String> allAreaList = new ArrayList<>();
        final List<Area> allAreaDetailsList = dbManager.getAllAreaList();


        for (Area area : allAreaDetailsList) {
            allAreaList.add(area.getName());
        }

        CharSequence[] allAreaCharSequenceArray = allAreaList.toArray(new CharSequence[allAreaList.size()]);

        TextView mTitle = new TextView(MyDevicesActivity.this);
        mTitle.setText("Choose an Area to move device");
        mTitle.setPadding(50, 10, 10, 10);
        mTitle.setTextSize(18);

        // Not cancelable, so only an area tap or Cancel closes it.
        alertDialogBuilder.setCancelable(false)
                .setCustomTitle(mTitle)
                .setItems(allAreaCharSequenceArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Area selectedArea = allAreaDetailsList.get(which);

                        // The full Device record is loaded because setGroup and the device manager
                        // work on Device, not on the list row type.
                        Device mDevice = dbManager.getDeviceByDeviceId(device.getDeviceId());

                        // The area id goes into group slot 0 of the stored record, the same id is
                        // sent to the device over the mesh, and the record is saved through the
                        // device manager.
                        mDevice.setGroup(0, selectedArea.getAreaID());
                        GroupModel.setModelGroupId(mDevice.getDeviceID(), 0xFF, 0, 0, selectedArea.getAreaID());
                        mDeviceManager.createOrUpdateDevice(mDevice, true);


                        devicesList = dbManager.getAllDevicesWithArea();
                        // In add-device mode the reloaded list is filtered again.
                        if (strAddDevice != null) {
                            removingDeviceAlreadyGrouping();
                        }

                        // Dialog clicks arrive on the UI thread, so runOnUiThread runs this block
                        // at once. A new adapter is set because the reload replaced devicesList
                        // with a new list.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceListAdapter = null;
                                Log.i(">>>MyDevicesActivity", "DevicesSize" + devicesList.size());
                                deviceListAdapter = new DeviceListAdapter(getApplicationContext(), R.layout.device_listview_layout, devicesList);
                                listView.setAdapter(deviceListAdapter);
                                deviceListAdapter.notifyDataSetChanged();
                            }
                        });


                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });


        AlertDialog alert11 = alertDialogBuilder.create();
        ListView mListView = alert11.getListView();
        mListView.setHeaderDividersEnabled(true);
        mListView.setDivider(new ColorDrawable(Color.BLACK));
        mListView.setDividerHeight(1);
        alert11.show();


    }

    /**
     * Adapter over the device rows. Its row count comes from the list handed to the constructor,
     * while getView reads rows from the devices field, which updateDevice can replace.
     */
    class DeviceListAdapter extends ArrayAdapter<DeviceWithArea> {

        Context context;
        List<DeviceWithArea> devices;
        int layoutId;

        public DeviceListAdapter(Context context, int layoutResourceId, List<DeviceWithArea> devicesList) {
            super(context, layoutResourceId, devicesList);

            layoutId = layoutResourceId;
            this.context = context;
            this.devices = devicesList;
        }


        /**
         * Takes a copy of results, so later changes to the caller's list do not reach devices,
         * then redraws the visible rows.
         */
        public void updateDevice(List<DeviceWithArea> results) {
            devices = new ArrayList<>(results);

            notifyDataSetChanged();
        }

        /**
         * Reuses recycled row views through the DeviceHolder kept in their tag. For each row not
         * yet acknowledged it sends both power queries every time the row is drawn, until onEvent
         * marks the device and redraws it. It then sets the name, the type icon tinted by
         * powerAck, the group name and the area image, and attaches the click handlers.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View newView = convertView;
            DeviceHolder holder;
            if (newView == null) {

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                newView = vi.inflate(layoutId, parent, false);
                holder = new DeviceHolder();
                holder.device = (RelativeLayout) newView.findViewById(R.id.tv_device);
                holder.deviceName = (TextView) newView.findViewById(R.id.tv_device_name);
                holder.deviceGroupName = (TextView) newView.findViewById(R.id.tv_group_name);
                holder.btnDelete = (TextView) newView.findViewById(R.id.btn_delete);
                holder.btnAttention = (TextView) newView.findViewById(R.id.btn_attention);
                holder.btnEdit = (TextView) newView.findViewById(R.id.btn_edit);
                holder.btnArrow = (TextView) newView.findViewById(R.id.btn_arrow);
                holder.ivAreaIcon = (ImageView) newView.findViewById(R.id.iv_area_icon);
                // The holder saves the findViewById lookups; later calls with this recycled view
                // read it back from the tag.
                newView.setTag(holder);
            } else {

                holder = (DeviceHolder) newView.getTag();

            }
            if (devices != null && devices.size() > 0) {
                final DeviceWithArea device = devices.get(position);


                // Redrawing is what repeats a query: a row stays unacknowledged until a reply from
                // its device id arrives.
                if (!device.getPowerAck()) {
                    PowerModelApi.getState(device.getDeviceId());
                    dataModelPowerApi(device.getDeviceId());
                }

                // The row's group id is used as the area id for the icon lookup below.
                Area area = dbManager.getArea(device.getGroupId());
                holder.deviceName.setText(device.getDeviceName());
                holder.deviceName.setTextColor(Color.WHITE);
                deviceUuid = devices.get(position).getUuidString();


                if (deviceUuid != null) {
                    // getDeviceIdentity turns the stored UUID string into the type code compared
                    // below. Both light codes and the tunable code share the bulb icon; the fan
                    // code has its own icon.
                    deviceUuid = CommonClass.getDeviceIdentity(deviceUuid);


                    if (deviceUuid.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT) || deviceUuid.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT_CHIPMONK) || deviceUuid.equals(com.lorvivio.havellssmart.ui.utils.Constants.TUNABLE)) {
                        // mutate gives this row its own drawable state, so tinting it green or red
                        // does not tint the same bulb in other rows.
                        Drawable mDrawable = DrawableCompat.wrap(getDrawable(R.drawable.img_bulb_icon).mutate());

                        if (device.getPowerAck()) {
                            DrawableCompat.setTint(mDrawable, Color.GREEN);
                        } else {
                            DrawableCompat.setTint(mDrawable, Color.RED);

                        }


                        holder.deviceName.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
                        holder.deviceName.setCompoundDrawablePadding(10);


                        holder.deviceGroupName.setText(device.getGroupName());
                        holder.deviceGroupName.setTextColor(Color.WHITE);

                        String fileName = area.getImageName();
                        // Stored image bytes win; a drawable is looked up by name only when there
                        // are none.
                        byte[] image = area.getImageInByte();

                        if (image != null && image.length > 0) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                            holder.ivAreaIcon.setImageBitmap(bitmap);
                        } else {
                            // The selected variant of the area's image name is used, e.g.
                            // "area_kitchen_unselected" becomes "area_kitchen_selected"; replace
                            // changes every occurrence.
                            String selectedfileName = fileName.replace("unselected", "selected");


                            String image_area = "@drawable/" + selectedfileName;
                            // getIdentifier returns 0 when no drawable has that name, and the
                            // image view is then left as it was.
                            int imageResourd = getResources().getIdentifier(image_area, null, getPackageName());

                            if (imageResourd != 0) {
                                Drawable res = getResources().getDrawable(imageResourd);

                                holder.ivAreaIcon.setImageDrawable(res);
                            }

                        }


                    } else if (deviceUuid.equals(com.lorvivio.havellssmart.ui.utils.Constants.FAN)) {

                        // Same tint and area-image steps as the light branch, with the fan
                        // drawable.
                        Drawable mDrawable = DrawableCompat.wrap(getDrawable(R.drawable.img_ceiling_fan_color).mutate());

                        if (device.getPowerAck()) {
                            DrawableCompat.setTint(mDrawable, Color.GREEN);
                        } else {
                            DrawableCompat.setTint(mDrawable, Color.RED);

                        }

                        holder.deviceName.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
                        holder.deviceName.setCompoundDrawablePadding(10);
                        holder.deviceGroupName.setText(device.getGroupName());
                        holder.deviceGroupName.setTextColor(Color.WHITE);

                        String fileName = area.getImageName();
                        byte[] image = area.getImageInByte();

                        if (image != null && image.length > 0) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                            holder.ivAreaIcon.setImageBitmap(bitmap);
                        } else {
                            String selectedfileName = fileName.replace("unselected", "selected");


                            String image_area = "@drawable/" + selectedfileName;
                            int imageResourd = getResources().getIdentifier(image_area, null, getPackageName());

                            if (imageResourd != 0) {
                                Drawable res = getResources().getDrawable(imageResourd);

                                holder.ivAreaIcon.setImageDrawable(res);
                            }


                        }


                    }


                }


                // Tap routing, repeated in the name, group name and arrow handlers below. In
                // add-device mode the tap opens dialogAddDevice for this position. Otherwise, with
                // the channel ready and the service available, it opens the control screen for the
                // device type; if either is not ready, it shows the connecting toast.
                holder.device.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // A non-null strAddDevice other than "1" makes the tap do nothing.
                        if (strAddDevice != null) {
                            if (strAddDevice.equals("1")) {

                                dialogAddDevice(position);

                            }
                        } else {


                            // Rows without a UUID string ignore taps.
                            String uniqueKey = device.getUuidString();

                            if (uniqueKey != null) {


                                isChannelReady = MeshLibraryManager.getInstance().isChannelReady();
                                isServiceAvailable = MeshLibraryManager.getInstance().isServiceAvailable();


                                if (isChannelReady && isServiceAvailable) {


                                    String uuidString = CommonClass.getDeviceIdentity(uniqueKey);
                                    if (uuidString.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT) || uuidString.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT_CHIPMONK)) {


                                        int devId = devices.get(position).getDeviceId();


                                        Intent intent = new Intent(getApplicationContext(), LightActivity.class);
                                        intent.putExtra(LightActivity.DEVICE_ID, devId);
                                        intent.putExtra(LightActivity.DEVICE_NAME, device.getDeviceName());
                                        startActivity(intent);


                                    } else if (uuidString.equals(com.lorvivio.havellssmart.ui.utils.Constants.FAN)) {

                                        int devId = devices.get(position).getDeviceId();


                                        // The fan screen opens only on the Bluetooth channel; on
                                        // any other channel the tap does nothing.
                                        if (MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.BLUETOOTH) {

                                            Intent intent = new Intent(getApplicationContext(), ChipMonkFanControlActivity.class);
                                            intent.putExtra("DEVICE_ID", device.getDeviceId());
                                            startActivity(intent);
                                        }


                                    } else if (uuidString.equals(com.lorvivio.havellssmart.ui.utils.Constants.TUNABLE)) {
                                        int devId = devices.get(position).getDeviceId();
                                        Intent intent = new Intent(getApplicationContext(), TunnableActivity.class);
                                        intent.putExtra(TunnableActivity.DEVICE_ID, devId);
                                        startActivity(intent);
                                    }


                                } else {

                                    alertDialogForConnection();
                                }


                            }
                        }


                    }
                });

                // The name, group name and arrow get their own handlers with the same routing,
                // because each of these clickable views takes the tap rather than passing it to
                // the row.
                holder.deviceName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (strAddDevice != null) {
                            if (strAddDevice.equals("1")) {

                                dialogAddDevice(position);

                            }
                        } else {

                            String uniqueKey = device.getUuidString();

                            if (uniqueKey != null) {
                                String deviceName = device.getDeviceName().trim();


                                if (deviceName.contains("Light")) {

                                }

                                String uuid = CommonClass.getDeviceIdentity(uniqueKey);

                                isChannelReady = MeshLibraryManager.getInstance().isChannelReady();
                                isServiceAvailable = MeshLibraryManager.getInstance().isServiceAvailable();


                                if (isChannelReady && isServiceAvailable) {

                                    if (uuid.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT) || uuid.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT_CHIPMONK)) {
                                        Intent intent = new Intent(getApplicationContext(), LightActivity.class);
                                        intent.putExtra(LightActivity.DEVICE_ID, device.getDeviceId());
                                        intent.putExtra(LightActivity.DEVICE_NAME, device.getDeviceName());
                                        startActivity(intent);
                                    } else if (uuid.equals(com.lorvivio.havellssmart.ui.utils.Constants.FAN)) {
                                        if (MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.BLUETOOTH) {
                                            Intent intent = new Intent(getApplicationContext(), ChipMonkFanControlActivity.class);
                                            intent.putExtra("DEVICE_ID", device.getDeviceId());
                                            startActivity(intent);
                                        }

                                    } else if (uuid.equals(com.lorvivio.havellssmart.ui.utils.Constants.TUNABLE)) {
                                        Intent intent = new Intent(getApplicationContext(), TunnableActivity.class);
                                        intent.putExtra(TunnableActivity.DEVICE_ID, device.getDeviceId());
                                        startActivity(intent);
                                    }


                                } else {
                                    alertDialogForConnection();
                                }


                            }


                        }

                    }
                });

                holder.deviceGroupName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(">>>MydeviceActivity", "AreaId" + devices.get(position).getGroupId());

                        if (strAddDevice != null) {
                            if (strAddDevice.equals("1")) {

                                dialogAddDevice(position);

                            }
                        } else {

                            String deviceName = device.getDeviceName().trim();


                            if (deviceName.contains("Light")) {

                            }


                            String uniqueKey = device.getUuidString();

                            if (uniqueKey != null) {
                                String deviceName1 = device.getDeviceName().trim();


                                if (deviceName1.contains("Light")) {

                                }

                                String uuid = CommonClass.getDeviceIdentity(uniqueKey);

                                isChannelReady = MeshLibraryManager.getInstance().isChannelReady();
                                isServiceAvailable = MeshLibraryManager.getInstance().isServiceAvailable();


                                if (isChannelReady && isServiceAvailable) {

                                    if (uuid.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT) || uuid.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT_CHIPMONK)) {
                                        Intent intent = new Intent(getApplicationContext(), LightActivity.class);
                                        intent.putExtra(LightActivity.DEVICE_ID, device.getDeviceId());
                                        intent.putExtra(LightActivity.DEVICE_NAME, device.getDeviceName());
                                        startActivity(intent);
                                    } else if (uuid.equals(com.lorvivio.havellssmart.ui.utils.Constants.FAN)) {
                                        if (MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.BLUETOOTH) {
                                            Intent intent = new Intent(getApplicationContext(), ChipMonkFanControlActivity.class);
                                            intent.putExtra("DEVICE_ID", device.getDeviceId());
                                            startActivity(intent);
                                        }

                                    } else if (uuid.equals(com.lorvivio.havellssmart.ui.utils.Constants.TUNABLE)) {
                                        Intent intent = new Intent(getApplicationContext(), TunnableActivity.class);
                                        intent.putExtra(TunnableActivity.DEVICE_ID, device.getDeviceId());

                                        startActivity(intent);
                                    }


                                } else {
                                    alertDialogForConnection();
                                }


                            }


                        }
                    }
                });


                holder.btnArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (strAddDevice != null) {
                            if (strAddDevice.equals("1")) {

                                dialogAddDevice(position);

                            }
                        } else {

                            String uniqueKey = device.getUuidString();

                            if (uniqueKey != null) {
                                String deviceName = device.getDeviceName().trim();


                                if (deviceName.contains("Light")) {

                                }

                                String uuidString = CommonClass.getDeviceIdentity(uniqueKey);

                                isChannelReady = MeshLibraryManager.getInstance().isChannelReady();
                                isServiceAvailable = MeshLibraryManager.getInstance().isServiceAvailable();


                                if (isChannelReady && isServiceAvailable) {

                                    if (uuidString.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT_CHIPMONK) || uuidString.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT)) {
                                        Intent intent = new Intent(getApplicationContext(), LightActivity.class);
                                        intent.putExtra(LightActivity.DEVICE_ID, device.getDeviceId());
                                        intent.putExtra(LightActivity.DEVICE_NAME, device.getDeviceName());
                                        startActivity(intent);
                                    } else if (uuidString.equals(com.lorvivio.havellssmart.ui.utils.Constants.FAN)) {
                                        if (MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.BLUETOOTH) {
                                            Intent intent = new Intent(getApplicationContext(), ChipMonkFanControlActivity.class);
                                            intent.putExtra("DEVICE_ID", device.getDeviceId());
                                            startActivity(intent);
                                        }

                                    } else if (uuidString.equals(com.lorvivio.havellssmart.ui.utils.Constants.TUNABLE)) {
                                        Intent intent = new Intent(getApplicationContext(), TunnableActivity.class);
                                        intent.putExtra(TunnableActivity.DEVICE_ID, device.getDeviceId());
                                        startActivity(intent);
                                    }


                                } else {
                                    alertDialogForConnection();
                                }


                            }


                        }
                    }
                });


                holder.deviceGroupName.setCompoundDrawablePadding(5);
                // Locate works only on the Bluetooth channel; on other channels the tap does
                // nothing. A device that has answered a power query gets the attention request:
                // lights through a data payload, other types through the attention model. A device
                // that has not answered gets a power-on hint instead.
                holder.btnAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.BLUETOOTH) {
                            boolean channelReady = MeshLibraryManager.getInstance().isChannelReady();

                            if (channelReady) {

                                if (device.getPowerAck()) {
                                    String deviceIdentity = CommonClass.getDeviceIdentity(device.getUuidString());
                                    if (deviceIdentity.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT) || deviceIdentity.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT_CHIPMONK)) {

                                        // Ten-byte payload led by ALARM_MODE, sent through the
                                        // data model to this device id.
                                        byte[] data = {ALARM_MODE, 0x01, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x02, 0x10, (byte) 0xFF, (byte) 0xFF};

                                        DataModelApi.sendData(device.getDeviceId(), data, false);

                                    } else {

                                        AttentionModelApi.setState(device.getDeviceId(), true, 1);
                                    }

                                    if (toast != null) {
                                        toast.cancel();
                                    }

                                    toast = Toast.makeText(getApplicationContext(), "Look around to locate your device with a blinking light.", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                                    toast.show();


                                } else {

                                    if (toast != null) {
                                        toast.cancel();
                                    }

                                    toast = Toast.makeText(getApplicationContext(), "Please power on the device " + device.getDeviceName(), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                                    toast.show();

                                }


                            } else {


                                alertDialogForConnection();


                            }
                        }


                    }
                });
                holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditOrMoveOptionDialog(device);
                    }
                });


                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Requires at least one stored login row, and only the first is checked.
                        // Delete is refused when both flags are the string "false"; any other
                        // value, such as "true" for either flag, lets it continue.
                        List<Login> loginDetails = dbManager.getAllLoginDetails();
                        Login mLoginData = loginDetails.get(0);
                        if (mLoginData.getIsMaster().equals("false") && mLoginData.getIsAdmin().equals("false")) {

                            if (toast != null) {
                                toast.cancel();
                            }

                            toast = Toast.makeText(getApplicationContext(), "User does not have privilege to delete device", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                            toast.show();


                        } else {


                            // The channel is read once. With internet present, only the Bluetooth
                            // channel leads on to the delete dialog.
                            MeshLibraryManager.MeshChannel channel = MeshLibraryManager.getInstance().getChannel();


                            // An internet connection is checked before anything else; without one
                            // a notice dialog is shown and nothing is deleted.
                            if (!CheckInternet.hasActiveInternetConnection(getApplicationContext())) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(MyDevicesActivity.this);

                                builder.setTitle("Lorvivio Smart");
                                builder.setMessage("Please check internet connection on device to delete the device.");
                                builder.setCancelable(false);

                                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.cancel();


                                    }
                                });

                                AlertDialog alert = builder.create();

                                alert.show();


                            } else if (channel == MeshLibraryManager.MeshChannel.BLUETOOTH) {

                                // powerAck is cleared before the queries, so the delete dialog
                                // shown after the one-second wait reflects only replies that
                                // arrive in that window.
                                powerAck = false;
                                PowerModelApi.getState(device.getDeviceId());
                                dataModelPowerApi(device.getDeviceId());


                                // wait a second for a power state reply before asking to delete
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // The TimerTask runs on the Timer's own thread, so the
                                        // dialog is posted to the UI thread; the thread then ends.
                                        timer.cancel();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // context is the adapter's application context;
                                                // showDeleteDialog uses it for the shared
                                                // preferences cleanup.
                                                showDeleteDialog(device.getGroupId(), device.getDeviceId(), device.getDeviceName(), context, position);


                                            }
                                        });
                                    }
                                }, 1000);


                            }
                        }
                    }
                });


            }

            // Logs every entry of devicesList each time any row is drawn.
            for (DeviceWithArea mdd : devicesList) {
                Log.i(">>>MyDeviceActivity", "deviceId:" + mdd.getDeviceId() + "\n" + "deviceName:" + mdd.getDeviceName() +
                        "\n" + "groupName:" + mdd.getGroupName() + "\n" + "groupId:" + mdd.getGroupId() + "\n" + "uuidString:" + mdd.getUuidString() + "\n"
                        + "powerAck:" + mdd.getPowerAck());
            }


            return newView;


        }


    }


    /**
     * Holds the views of one row layout, so getView looks them up once per inflated view.
     */
    static class DeviceHolder {


        RelativeLayout device;
        TextView deviceName;
        TextView deviceGroupName;
        TextView btnDelete;
        TextView btnAttention;
        TextView deviceId;
        TextView btnEdit;
        TextView btnArrow;
        ImageView ivAreaIcon;


    }


    /**
     * Asks to confirm deletion, with wording chosen by powerAck. True gives the plain "Are you
     * sure" question; false says the device is not in the network and offers a local delete. After
     * a successful peekNextOperation, DELETE clears the device's stored preferences and group
     * memberships and removes the row at position from devicesList.
     */
    private void showDeleteDialog(final long groupId, final int deviceId, final String deviceName, final Context context, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(MyDevicesActivity.this);


        builder.setTitle("Lorvivio Smart");
        String msg = "Are you sure you want to delete the device " + deviceName + "?";
        builder.setMessage(powerAck ? msg : deviceName + " is not in network. Do you want to delete the device locally? Hardreset the device to reuse.");


        builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                // mArea must be set before peekNextOperation, which compares the device's group
                // list with this area's id.
                mArea = dbManager.getArea(groupId);

                mDevicesToDelete.add(deviceId);


                // peekNextOperation deletes at most one queued device per call. It returns false
                // when the queue is empty or the device is not listed under mArea. In that case
                // this activity finishes and the device keeps its data, groups and row.
                if (!peekNextOperation()) {
                    finish();
                    return;
                }

                Log.i(">>>MyDeviceActivity", "Removed DeviceId" + deviceId);
                removeSharedPrefData(context, deviceId);

                // This must run before devicesList.remove below, because it finds the device's
                // UUID by looking up its id in devicesList.
                deleteDeviceFromGroupingDB(deviceId, deviceName);

                devicesList.remove(position);
                deviceListAdapter.notifyDataSetChanged();


            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();


            }
        });

        builder.show();
    }

    /**
     * Renames a device. The OK button gets its listener in onShow, once the dialog's buttons
     * exist, replacing the default click. An empty name therefore leaves the dialog open with an
     * error instead of closing it.
     */
    private void showEditDialog(final DeviceWithArea device) {

        final Device mDevice = dbManager.getDeviceByDeviceId(device.getDeviceId());


        final EditText input = new EditText(MyDevicesActivity.this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        input.setMaxLines(1);


        final AlertDialog dialog = new AlertDialog.Builder(MyDevicesActivity.this)
                .setView(input)
                .setTitle("Enter Device name")
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button mButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Whitespace-only input trims to empty and is rejected the same as no
                        // input.
                        String value = input.getText().toString().trim();


                        if (value.isEmpty()) {
                            input.setError("Field cant be empty");
                        } else {


                            mDevice.setName(value);
                            // Only the local record is renamed; no mesh message is sent here.
                            dbManager.createOrUpdateDevice(mDevice);


                            devicesList = dbManager.getAllDevicesWithArea();
                            // The reloaded list is filtered again, as the adapter's row count is.
                            if (strAddDevice != null) {
                                removingDeviceAlreadyGrouping();
                            }

                            // The adapter is given the reloaded list only when it still has rows.
                            if (devicesList != null && devicesList.size() > 0) {
                                deviceListAdapter.updateDevice(devicesList);
                            }

                            dialog.dismiss();
                        }


                    }
                });
            }
        });

        dialog.show();


    }

    /**
     * Subscribed to mesh system events, but no case acts on any of them.
     */
    @Subscribe
    public void onEvent(MeshSystemEvent event) {


        switch (event.what) {
            default:
                break;
        }
    }

    /**
     * POWER_STATE and DATA_RECEIVE_BLOCK both set powerAck, mark the source device's row as
     * acknowledged and redraw. ERROR shows a toast for two codes and logs.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {

        switch (event.what) {
            case POWER_STATE:
                Log.i(">>>Check", "PowerState:" + event.data.getInt("POWERSTATE"));
                // DeviceIdSrc names the replying device, and every list entry with that id is
                // marked: a reply from device 3 turns the row with id 3 green on redraw.
                final int DeviceIdFromHandler = event.data.getInt("DeviceIdSrc");
                powerAck = true;

                for (int i = 0; i < devicesList.size(); i++) {


                    if (DeviceIdFromHandler == devicesList.get(i).getDeviceId()) {

                        devicesList.get(i).setPowerAck(true);

                    }

                }

                // The adapter is touched through runOnUiThread whichever thread posted the event.
                // updateDevice gets the same list object, so its copy includes the marks just
                // made.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        if (devicesList != null && devicesList.size() > 0) {

                            if (deviceListAdapter != null) {

                                deviceListAdapter.updateDevice(devicesList);
                            }
                        }
                    }
                });

                break;
            case DATA_RECEIVE_BLOCK:
                final int dId = event.data.getInt("DeviceIdSrc");
                powerAck = true;

                for (int i = 0; i < devicesList.size(); i++) {


                    if (dId == devicesList.get(i).getDeviceId()) {

                        devicesList.get(i).setPowerAck(true);

                    }

                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        if (devicesList != null && devicesList.size() > 0) {

                            if (deviceListAdapter != null) {

                                deviceListAdapter.updateDevice(devicesList);
                            }
                        }
                    }
                });
                break;

            case ERROR:
                String desc = "";
                int expectedMessage = event.data.getInt("EXPECTEDMESSAGE");
                int error = event.data.getInt("ERRORCODE");
                // A 404 toast names the gateway or the cloud, depending on the REST mode in use.
                if (error == 404) {
                    if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY) {
                        desc = "Gateway not found. Ensure you are connected to the right Gateway WIFI.";
                    } else {
                        desc = "Cloud not found.";
                    }
                    Toast.makeText(getApplicationContext(), desc, Toast.LENGTH_LONG).show();
                }

                // -1003 gets a host toast; any code other than 404 and -1003 gets no toast.
                if (error == -1003) {
                    desc = "Invalid Host. Check the Cloud URL in Developer Options.";
                    Toast.makeText(getApplicationContext(), desc, Toast.LENGTH_LONG).show();
                } else {
                    desc = "Unknown error " + error + " - Expected Operation Message ID: " + expectedMessage;

                }
                Log.e("FAN controller", desc);
                break;

            case GROUP_MODEL_GROUPID:
                int groupId = event.data.getInt("GROUPID");
                int deviceId = event.data.getInt("DeviceIdSrc");


                break;
            default:
                break;
        }
    }

    /**
     * Toasts and the progress dialog are closed when the screen leaves the foreground, so they do
     * not stay over the next screen.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (toast != null) {
            toast.cancel();
        }
        if (toast_bluetooth != null) {
            toast_bluetooth.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    /**
     * Reads the head id, loads its record and checks it against mArea before touching anything.
     * Ids with no database row are dropped and the next id is tried, so a stale id does not block
     * the queue. On success the device gets a mesh reset, its row is removed, the config is
     * uploaded and the list is rebuilt from the database.
     */
    private boolean peekNextOperation() {
        boolean ret = false;
        if (!mDevicesToDelete.isEmpty()) {

            // peek, not poll: the id stays queued until one of the branches below removes it.
            int devToApply = mDevicesToDelete.peek();

            mDeviceToApply = dbManager.getDeviceByDeviceId(devToApply);


            if (mDeviceToApply == null) {
                mDevicesToDelete.remove();
                return peekNextOperation();

            }

            // mArea must be non-null here. When the area id is absent from the device's group
            // list, the id is dropped with a toast and false is returned, so nothing is reset or
            // removed.
            if (mDeviceToApply.getGroupsList().indexOf(mArea.getAreaID()) == Constants.INVALID_VALUE) {

                mDevicesToDelete.remove();

                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getApplicationContext(), "Maximum areas reached. Un-select one area first.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                toast.show();

                return ret;

            }
            mDevicesToDelete.remove();

            // The reset is sent by id and the row is removed straight after; nothing waits for a
            // reply from the device.
            ConfigModelApi.resetDevice(devToApply);
              dbManager.removeDeviceByDeviceId(devToApply);


         configActivity=new ConfigActivity();
         configActivity.uploadConfig(app,MyDevicesActivity.this);


            // This local list shadows the field, so the static devicesList keeps its entries; the
            // caller removes the deleted row from it by position.
            final List<DeviceWithArea> devicesList = dbManager.getAllDevicesWithArea();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceListAdapter = null;
                    Log.i(">>>MyDevicesActivity", "DevicesSize" + devicesList.size());
                    deviceListAdapter = new DeviceListAdapter(getApplicationContext(), R.layout.device_listview_layout, devicesList);
                    listView.setAdapter(deviceListAdapter);
                }
            });


            // With no devices left, the screen restarts from a fresh intent with no extras.
            // Add-device mode is dropped, and onCreate shows the empty text.
            if (devicesList.size() == 0) {

                Intent intent = new Intent(getApplicationContext(), MyDevicesActivity.class);
                startActivity(intent);
                finish();
            }


            ret = true;
        }

        return ret;

    }

    /**
     * Offers to switch Bluetooth on. OK calls enable on the adapter, which starts the switch
     * without waiting for it. CANCEL leaves Bluetooth off, and the next onResume asks again.
     */
    private void showBluetoothEnableAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MyDevicesActivity.this);


        builder.setTitle("Lorvivio Smart");
        builder.setMessage("App uses bluetooth. Let your device turn on Bluetooth");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

                mBluetoothAdapter = bluetoothManager.getAdapter();
                if (!mBluetoothAdapter.isEnabled()) {

                    mBluetoothAdapter.enable();
                }
                dialog.cancel();


            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();


            }
        });

        builder.show();


    }

    /**
     * Confirms adding the tapped device to the group whose grouping row id is strId; strId must
     * parse as an int or parseInt throws. position indexes devicesList, the filtered list the
     * adapter drew. The group's device list is a comma-separated UUID string with spaces stripped
     * from each entry, so "uuidA, uuidB" gives uuidA and uuidB. A UUID already listed only shows a
     * toast.
     */
    private void dialogAddDevice(int position) {
        if (devicesList != null && devicesList.size() > 0) {
            final String selectedDeviceUUID = devicesList.get(position).getUuidString();
            String deviceName1 = devicesList.get(position).getDeviceName();
            final int selectedDeviceID = devicesList.get(position).getDeviceId();

            GroupingModel groupingModel = dbGrouping.getGroup(Integer.parseInt(strId));

            final String devicesDB = groupingModel.getDevicesIds();
            final String groupName = groupingModel.getGroupName();
            final String groupID = groupingModel.getGroupID();

            String arr[] = devicesDB.split(",");
            List<String> devicesIds = new ArrayList();
            for (int j = 0; j < arr.length; j++) {
                devicesIds.add(arr[j].replace(" ", ""));
            }
            boolean isSelectIdAlreadyExist = false;

            if (devicesIds.size() > 0) {
                if (devicesIds.contains(selectedDeviceUUID)) {
                    isSelectIdAlreadyExist = true;
                }
            }

            if (isSelectIdAlreadyExist) {
                // Duration 0 is the value of Toast.LENGTH_SHORT.
                Toast.makeText(MyDevicesActivity.this, "This device already in your group!", 0).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyDevicesActivity.this);
                builder.setTitle("Add to group");
                builder.setMessage("You want add this device " + deviceName1 + " to your group!").setCancelable(false).setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The chosen device id is stored in GroupControlActivity's static field
                        // before the group is rewritten.
                        GroupControlActivity.groupAddedDeviceId = selectedDeviceID;


                        addingDeviceGroupingDB(selectedDeviceUUID, devicesDB, groupName, groupID, selectedDeviceID);


                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }


        }
    }

    /**
     * Adds the device's UUID to the group and gives the group a new id from
     * CommonClass.getRandomNumber, which is passed the old id as an int. The stored string grows
     * by one entry, e.g. "uuidA,uuidB" becomes "uuidA,uuidB,uuidC". Every device in
     * GroupControlActivity.mList and the new device then get the new id over the mesh, and the
     * screen finishes.
     */
    private void addingDeviceGroupingDB(String selectedDeviceUUID, String devicesDB, String groupName, String groupID, int selectedDeviceID) {

        // groupID must be a numeric string, and so must the generated value, because both go
        // through Integer.parseInt.
        final String generateGropudID = String.valueOf(CommonClass.getRandomNumber(Integer.parseInt(groupID)));
        String updatedAddId = devicesDB + "," + selectedDeviceUUID;

        GroupingModel mGroupingModel = new GroupingModel();
        mGroupingModel.setId(Integer.parseInt(strId));
        mGroupingModel.setDevicesIds(updatedAddId);
        mGroupingModel.setGroupID(generateGropudID);
        mGroupingModel.setGroupName(groupName);


        DBGrouping mDBGrouping = new DBGrouping(MyDevicesActivity.this);

        mDBGrouping.updateGroup(mGroupingModel);


        // Static fields in GroupControlActivity receive a refresh flag and the new group id.
        GroupControlActivity.isRefresh = true;
        GroupControlActivity.strGroupID = generateGropudID;
        if (GroupControlActivity.mList != null && GroupControlActivity.mList.size() > 0) {

            for (int j = 0; j < GroupControlActivity.mList.size(); j++) {
                GroupModel.setModelGroupId(GroupControlActivity.mList.get(j).getDeviceID(), 0xFF, 0x00, 0x00, Integer.parseInt(generateGropudID));
            }


        }

        GroupModel.setModelGroupId(selectedDeviceID, 0xFF, 0x00, 0x00, Integer.parseInt(generateGropudID));
        Toast.makeText(MyDevicesActivity.this, "Device added your group sucessfully...", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Removes in place from devicesList every device whose UUID equals a trimmed entry in any
     * stored group's comma-separated device list. When nothing remains it hides the list and shows
     * a notice. strAddDevice must be non-null, so every caller checks it first; values other than
     * "1" change nothing.
     */
    private void removingDeviceAlreadyGrouping() {
        if (strAddDevice.equals("1")) {

            List<String> uuidList = new ArrayList<>();
            List<GroupingModel> mList = dbGrouping.getAllGroups();
            if (mList != null && mList.size() > 0) {

                for (int i = 0; i < mList.size(); i++) {
                    String devicesIds = mList.get(i).getDevicesIds();
                    if (devicesIds != null) {

                        String[] arr = devicesIds.split(",");

                        if (arr != null && arr.length > 0) {
                            for (int j = 0; j < arr.length; j++) {

                                String deveId = arr[j];


                                deveId = deveId.trim();


                                for (int k = 0; k < devicesList.size(); k++) {


                                    // Matching is exact after trimming the group entry; the
                                    // device's own UUID is not trimmed.
                                    if (deveId.equals(devicesList.get(k).getUuidString())) {
                                        devicesList.remove(k);
                                    }


                                }


                            }


                        }
                    }


                }

            }


            if (devicesList.size() == 0) {
                listView.setVisibility(View.GONE);

                txtNoDevices.setVisibility(View.VISIBLE);

                txtNoDevices.setText("No devices avaliable for grouping");


            }


        }
    }


    /**
     * Shows a toast, not a dialog, saying the network connection is still being made; it replaces
     * any toast already showing.
     */
    private void alertDialogForConnection() {
        if (toast != null) {
            toast.cancel();
        }


        toast = Toast.makeText(getApplicationContext(), "Please wait, connecting to network", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);


        toast.show();


    }

    private byte[] bigIntToByteArray(final int i) {
        BigInteger bigInt = BigInteger.valueOf(i);
        return bigInt.toByteArray();
    }

    /**
     * Removes the deleted device's UUID from every stored group that lists it. The UUID is found
     * by id in devicesList, so the row must still be there when this runs. UUIDs and group entries
     * of 10 characters or fewer are skipped. Each matching group is saved with the UUID text
     * removed from its string, and a toast names the group.
     */
    private void deleteDeviceFromGroupingDB(int deviceId, String deviceName) {

        if (devicesList != null && devicesList.size() > 0) {

            for (int i = 0; i < devicesList.size(); i++) {


                if (deviceId == devicesList.get(i).getDeviceId()) {

                    String uuidString = devicesList.get(i).getUuidString();

                    if (uuidString != null && uuidString.length() > 10) {

                         DBGrouping     dbGrouping = new DBGrouping(MyDevicesActivity.this);
                        List<GroupingModel> groupingModels = dbGrouping.getAllGroups();
                        if (groupingModels != null && groupingModels.size() > 0) {


                            for (int j = 0; j < groupingModels.size(); j++) {

                                String deviceIds = groupingModels.get(j).getDevicesIds();

                                String[] arr = deviceIds.split(",");
                                if (arr != null && arr.length > 0) {
                                    for (int k = 0; k < arr.length; k++) {

                                        String deveId = arr[k];
                                        if (deveId != null && deveId.length() > 10) {


                                            if (uuidString.equals(deveId)) {


                                                // replace removes every occurrence of the UUID text,
                                                // and deviceIds carries the result forward within
                                                // the same group.
                                                deviceIds = deviceIds.replace(deveId, "");


                                                int gId = groupingModels.get(j).getId();
                                                String gIdd = groupingModels.get(j).getGroupID();
                                                String gName = groupingModels.get(j).getGroupName();

                                                GroupingModel mGroupingModel = new GroupingModel();
                                                mGroupingModel.setId(gId);
                                                mGroupingModel.setGroupID(gIdd);
                                                mGroupingModel.setGroupName(gName);
                                                mGroupingModel.setDevicesIds(deviceIds);


                                                dbGrouping.updateGroup(mGroupingModel);

                                                Toast.makeText(MyDevicesActivity.this, deviceName + " deleted from " + gName + " group also", Toast.LENGTH_SHORT).show();
                                                Log.i(">>>MyDevicesActivity", "GroupDb-Updated");


                                            }
                                        }


                                    }


                                }
                            }

                        }


                    }


                }


            }

        }
    }

    /**
     * Asks a device for its power state through the data model, using a ten-byte payload led by
     * GET_POWER_STATE with nine 0xFF bytes after it. Every caller pairs it with
     * PowerModelApi.getState for the same id.
     */
    private void dataModelPowerApi(int devId) {


        byte[] data = {GET_POWER_STATE, (byte) 0XFF, (byte) 0XFF, (byte) 0XFF, (byte) 0XFF, (byte) 0XFF, (byte) 0XFF, (byte) 0XFF, (byte) 0XFF, (byte) 0XFF};

        DataModelApi.sendData(devId, data, false);


    }

    /**
     * Clears a device's entries from the SP_LIGHT preferences file. Keys are the device id plus a
     * suffix: id 7 gives "7", "71", "72", "7c", "7Status_size" and "7speed". commit writes
     * synchronously before returning.
     */
    private void removeSharedPrefData(Context context, int deviceId) {


        SharedPreferences mSharedPreferences = context.getSharedPreferences(com.lorvivio.havellssmart.ui.utils.Constants.SP_LIGHT, MODE_PRIVATE);

        SharedPreferences.Editor mEdit = mSharedPreferences.edit();

        mEdit.remove(String.valueOf(deviceId));
        mEdit.remove(String.valueOf(deviceId) + "1");
        mEdit.remove(String.valueOf(deviceId) + "2");
        mEdit.remove(String.valueOf(deviceId) + "c");
        mEdit.remove(String.valueOf(deviceId) + "Status_size");
        mEdit.remove(String.valueOf(deviceId) + "speed");
        mEdit.commit();


    }

    private void  timerForUpdatePowerStatus(){

        final Handler mHandler = new Handler();
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        while (true) {
                            Thread.sleep(PERIDICALLY_TIMER);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    Log.i(TAG,"Power status is updating...");

                                    if (devicesList != null && devicesList.size() > 0) {

                                        for (int j = 0; j < devicesList.size(); j++) {
                                            devicesList.get(j).setPowerAck(false);
                                            int deviceId = devicesList.get(j).getDeviceId();
                                            PowerModelApi.getState(deviceId);
                                            dataModelPowerApi(deviceId);

                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {


                        Log.i(TAG,"EXCEPTION:"+e.getMessage());

                    }
                }
            }
        });

        mThread.start();
    }

}
