/*
 * Scans for unassociated mesh devices, shows those that pass a UUID filter as labels around a
 * circle, and takes the chosen one through association and setup. Scanning starts in onStart and
 * on menu or restart requests, and a ten-second timeout stops it. Mesh library results reach
 * onEvent over the event bus. Scan reports fill mDiscoveredDevices and mAppearances, and
 * getDiscoveredDevices and updateList turn them into labels. After the area picker,
 * startAssociation sends the request, and onEvent chains the appearance, model and group-count
 * queries through the shared mTempDevice and mCurrentRequestState. associationComplete then queues
 * the new id for peekNextOperation to place in the chosen area.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calterex.csrmesh2.ConfigModelApi;
import com.calterex.csrmesh2.ConfigModelApi.DeviceInfo;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.Constants;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.Association;
import com.lorvivio.havellssmart.api.ConfigModel;
import com.lorvivio.havellssmart.api.GroupModel;
import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Area;
import com.lorvivio.havellssmart.data.model.Login;
import com.lorvivio.havellssmart.data.model.devices.AppearanceDevice;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.data.model.devices.ScanDevice;
import com.lorvivio.havellssmart.data.model.devices.UnknownDevice;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.injector.components.DaggerScanDeviceActivityComponent;
import com.lorvivio.havellssmart.injector.modules.ScanDeviceActivityModule;
import com.lorvivio.havellssmart.ui.fragments.Utils;
import com.lorvivio.havellssmart.ui.utils.CheckInternet;
import com.lorvivio.havellssmart.ui.utils.CommonClass;
import com.lorvivio.havellssmart.ui.utils.material.ButtonFlatMaterial;
import com.lorvivio.havellssmart.ui.utils.material.DialogMaterial;
import com.lorvivio.havellssmart.ui.utils.material.ProgressBarDeterminateMaterial;
import com.squareup.otto.Subscribe;

import io.github.francoiscampbell.circlelayout.CircleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Holds one scan-and-associate session. The static toast fields are shared by all instances, and
 * every path that shows a message cancels the previous toast first, so only the latest one stays
 * on screen.
 */
public class ScandeviceActivity extends BaseActivity {
    private static final String TAG = ScandeviceActivity.class.getSimpleName();
    public static final int NEW_DEVICE_REQUEST = 10;
    /**
     * First id given out when no device ids are stored yet (0x8001 is 32769). Later ids count up
     * from the last stored id.
     */
    public static final int FIRST_ID_IN_RANGE = 0x8001;
    /**
     * Runs the scan timeout. It is created during construction on the main thread, so the posted
     * stopScanning runs where views may be touched.
     */
    private Handler mHandler = new Handler();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Device being placed in an area by peekNextOperation. The GROUP_MODEL_GROUPID case reads it
     * again.
     */
    private Device mDeviceToApply = null;
    /**
     * Set only by a label click, and the associate button stays disabled until such a click. The
     * DEVICE_ASSOCIATED case reads its uuid for the new record.
     */
    private ScanDevice mDeviceSelected;
    public static Toast toast;
    public static Toast toast_bluetooth;
    @BindView(R.id.btn_associate)
    Button btnAssociate;
    /**
     * Record of the device being set up after association. Each step of the query chain in onEvent
     * saves it through mDeviceManager and keeps the object that call returns.
     */
    private Device mTempDevice;
    /**
     * Which config query is outstanding, so a TIMEOUT event can move to the next step. It becomes
     * null once MODEL_HIGH has been answered or has timed out.
     */
    private DeviceInfo mCurrentRequestState = null;
    private static final int SCANNING_PERIOD_MS = 10000; // 10 seconds
    private int mAssociationRequestId;
    private SwipeRefreshLayout mSwipeContainer;
    private ButtonFlatMaterial mNextButton;
    DialogMaterial dialog = null;
    ProgressBarDeterminateMaterial dialogProgressBar;
    DeviceManager mDeviceManager;
    private DBManager dbManager;
    Area mArea;
    private int selectedGroup = -1;
    /**
     * Device ids waiting to be placed in the chosen area. associationComplete adds to it, and
     * peekNextOperation reads the head and removes it once handled.
     */
    private Queue<Integer> mDevicesToAdd = new LinkedList<Integer>();
    private App app;
    private ConfigActivity configActivity;
    ProgressDialog searchProgressDialog;
    EditText authCodeText;

    /**
     * Posted by startScanning to end a scan after SCANNING_PERIOD_MS. Back and the navigation
     * items remove it before the activity finishes.
     */
    private Runnable scanningTimeOutCallback = new Runnable() {
        @Override
        public void run() {
            stopScanning();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView mTitle;
        setContentView(R.layout.activity_scandevice);
        // Fills btnAssociate through the binder. This has to happen before the button is
        // configured further down.
        ButterKnife.bind(this);
        // Both managers work on the one DBManager built from the App object.
        dbManager = new DBManager(App.get(ScandeviceActivity.this));
        mDeviceManager = new DeviceManager(App.get(ScandeviceActivity.this), dbManager);
        app = App.get(ScandeviceActivity.this);
        circleLayout = findViewById(R.id.circleLayout);
        rotateCircleImage = findViewById(R.id.img_rotate_circle);
        animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        relativeLayout = findViewById(R.id.parentRelativeId);
        chilRelativeLayout = findViewById(R.id.childRelativeId);
        device_found_ring = findViewById(R.id.device_found_ring);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mTitle = mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("Search New Devices");

        // Access check: a user is sent away only when the first stored login has both isMaster and
        // isAdmin equal to "false". Any exception here, such as an empty login list, is printed
        // and ignored, and the screen stays open.
        try {
            List<Login> list_login = dbManager.getAllLoginDetails();
            Login login = list_login.get(0);

            String isMaster = login.getIsMaster();
            String isAdmin = login.getIsAdmin();

            if (isMaster.equals("false")) {
                if (isAdmin.equals("false")) {
                    if (toast != null)
                        toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), "User does not have privilege to scan for new devices", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                    toast.show();
                    // finish() does not return from onCreate, so the rest of setup still runs
                    // before the activity closes.
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setUpNavView();
        // Registers for mesh events on the bus. onDestroy unregisters, so onEvent only fires
        // between the two calls.
        App.bus.register(this);

        // The button starts disabled, and only a tap on a found-device label enables it. This
        // keeps mDeviceSelected set whenever the click handler below runs.
        btnAssociate.setEnabled(false);
        btnAssociate.setTextColor(Color.GRAY);

        btnAssociate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raises the library retry count for the association. associationComplete sets it
                // back to 0.
                MeshLibraryManager.getInstance().setRetryCount(7);
                List<Login> list_login = dbManager.getAllLoginDetails();
                // The passphrase is set only when a login record exists. Otherwise the library
                // keeps the value it already had.
                if (list_login.size() > 0) {
                    Login login = list_login.get(0);
                    MeshLibraryManager.getInstance().setNetworkPassPhrase(login.getNetworkpassphrase());
                }

                // With dashes removed a UUID is 32 hex characters, so substring(len - 18, len -
                // 16) takes the two characters at positions 14 and 15. Only these two are compared
                // with the type constants and "01".
                String uuid = mDeviceSelected.uuid.toString().replace("-", "");
                String subString = uuid.substring(uuid.length() - 18, uuid.length() - 16);
                if (subString.contains(com.lorvivio.havellssmart.ui.utils.Constants.FAN) ||
                        subString.contains(com.lorvivio.havellssmart.ui.utils.Constants.TUNABLE) ||
                        subString.contains(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT) ||
                        subString.contains("01")) {
                    // A matching type goes on to the area picker. Any other value only shows a
                    // toast, and nothing is associated.
                    askAuthCode(mDeviceSelected);
                } else {
                    if (toast != null)
                        toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), "Please update the app to use this device", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                    toast.show();
                }


            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (toast != null)
            toast.cancel();
        if (toast_bluetooth != null)
            toast_bluetooth.cancel();
    }

    /**
     * Set up the view using the Nav View.
     */
    protected void setUpNavView() {
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer toggle or the back arrow is set up, chosen by useDrawerToggle and then
        // useToolbar. The back arrow also needs a support action bar.
        if (useDrawerToggle()) { // use the hamburger menu
            drawerToggle = new ActionBarDrawerToggle(this, fullLayout, mToolbar,
                    R.string.nav_drawer_opened, R.string.nav_drawer_closed);
            fullLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
        } else if (useToolbar() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.abc_ic_ab_back_material));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home__navigation, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle nav view item clicks here.
        final int id = item.getItemId();

        // Every item that opens another screen removes the pending scan timeout before finishing,
        // so stopScanning cannot run after the activity has gone.
        switch (id) {

            case R.id.menu_debug: {
                startActivity(new Intent(getApplicationContext(), DebugModeActivity.class));
                mHandler.removeCallbacks(scanningTimeOutCallback);
                finish();
                return true;
            }

            case R.id.menu_grouping: {
                startActivity(new Intent(getApplicationContext(), GroupMyDeviceActivity.class));
                mHandler.removeCallbacks(scanningTimeOutCallback);
                finish();
                return true;
            }

            case R.id.menu_help: {
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                mHandler.removeCallbacks(scanningTimeOutCallback);
                finish();
                return true;
            }

            case R.id.menu_home: {
                // onBackPressed itself removes the timeout and calls finish.
                this.onBackPressed();
                finish();
                return true;
            }

            case R.id.menu_my_devices: {
                startActivity(new Intent(getApplicationContext(), MyDevicesActivity.class));
                mHandler.removeCallbacks(scanningTimeOutCallback);
                finish();
                return true;
            }

            case R.id.menu_my_groups: {
                startActivity(new Intent(getApplicationContext(), MyGroupsActivity.class));
                mHandler.removeCallbacks(scanningTimeOutCallback);
                finish();
                return true;
            }

            case R.id.menu_profile: {
                startActivity(new Intent(getApplicationContext(), ChipmonkProfileActivity.class));
                mHandler.removeCallbacks(scanningTimeOutCallback);
                finish();
                return true;
            }

            case R.id.menu_scan_device: {
                // This screen is already showing, so the item is consumed without any action.
                return true;
            }

            case R.id.action_add_new_device: {
                // Clears the dedupe list, the scan results and the labels before rescanning, so
                // every device found is shown again from scratch.
                unassociatedDeviceList.clear();
                mDiscoveredDevices.clear();
                circleLayout.removeAllViews();
                startScanning();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void initializeInjector(AppComponent component) {
        DaggerScanDeviceActivityComponent.builder().appComponent(component).scanDeviceActivityModule(new ScanDeviceActivityModule(this)).build().inject(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so each visit starts a fresh scan with empty
        // lists and no labels.
        unassociatedDeviceList.clear();
        mDiscoveredDevices.clear();
        circleLayout.removeAllViews();
        startScanning();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate. Without it the bus would keep delivering events
        // to a destroyed activity.
        App.bus.unregister(this);
    }


    /**
     * Start scanning for mesh devices.
     */
    private void startScanning() {
        // The found ring stays hidden until updateList adds a device label.
        device_found_ring.setVisibility(View.INVISIBLE);
        rotateCircleImage.startAnimation(animRotate);
        // A pending timeout of an earlier scan is removed first, so it cannot stop this scan early.
        mHandler.removeCallbacks(scanningTimeOutCallback);
        mHandler.postDelayed(scanningTimeOutCallback, SCANNING_PERIOD_MS);
        // Label ids from the previous scan are dropped here. Every caller has already removed
        // those label views with circleLayout.removeAllViews.
        textViewIds.clear();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // If Bluetooth is off, the enable prompt is shown, but discovery starts anyway without
        // waiting for the answer.
        if (!mBluetoothAdapter.isEnabled()) {
            showBluetoothEnableAlert();
        }
        // Start Scanning for devices
        com.lorvivio.havellssmart.api.Association.discoverDevices(true);
        // The button is disabled again because the labels a selection could refer to were cleared.
        btnAssociate.setEnabled(false);
        btnAssociate.setTextColor(Color.GRAY);

    }

    /**
     * Stop scanning for mesh devices.
     */
    private void stopScanning() {
        // The "no devices" alert counts unassociatedDeviceList, so it sees only devices that
        // passed the filter in updateList, not every scan report.
        if (unassociatedDeviceList.size() == 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("No devices found for adding to your network. Can you please power on the device.");
            alert.setCancelable(false);
            alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            // The alert is skipped when the activity is already finishing, since a dialog cannot
            // be shown for a closing window.
            if (!isFinishing()) {
                alert.show();
            }
        }
        rotateCircleImage.clearAnimation();
        // Discovery is switched off whether or not the alert was shown.
        com.lorvivio.havellssmart.api.Association.discoverDevices(false);
        mHandler.removeCallbacks(scanningTimeOutCallback);
    }

    /**
     * Selects the device to associate with the mesh network.
     *
     * @param device A device selected from the list.
     */
    private void setSelectedDevice(ScanDevice device) {
        mDeviceSelected = device;

    }

    /**
     * Clears the selection only. The associate button keeps its enabled state.
     */
    public void deselectDevice() {
        setSelectedDevice(null);
    }

    /**
     * Shows a notice if there is no internet connection. Otherwise, for a device whose id is not
     * INVALID_VALUE, it lists every stored area and starts the association once one is tapped.
     */
    public void askAuthCode(ScanDevice device) {
        if (!CheckInternet.hasActiveInternetConnection(getApplicationContext())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Lorvivio Smart");
            alert.setMessage("Please check yout internet connection to proceed.");
            alert.setCancelable(false);
            alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alert.show();
        } else {
            // A scanned device whose id equals INVALID_VALUE gets no dialog, so the tap ends
            // without any message.
            if (device.getDeviceID() != Constants.INVALID_VALUE) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                List<CharSequence> list = new ArrayList<CharSequence>();
                final List<Area> lisAreaItems = new ArrayList<Area>();

                // lisAreaItems and list are filled in the same order, so the tapped index maps
                // straight to its Area. An empty area table gives a dialog with only the Cancel
                // button.
                for (Area area : dbManager.getAllAreaList()) {
                    lisAreaItems.add(area);
                    list.add(area.getName());
                }

                CharSequence[] cs = list.toArray(new CharSequence[list.size()]);

                TextView title = new TextView(this);
                title.setText("Choose an Area to add device");
                title.setPadding(50, 10, 10, 10);
                title.setTextSize(16);

                alertDialogBuilder.setCancelable(false)
                        .setCustomTitle(title)
                        .setItems(cs, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // mArea must be set before startAssociation, because
                                // peekNextOperation later reads it to place the device.
                                mArea = lisAreaItems.get(which);
                                startAssociation(device);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                if (toast != null)
                                    toast.cancel();
                                toast = Toast.makeText(getApplicationContext(), "Device can't be added until you select an area. Try again.", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                                toast.show();
                                // Cancelling drops the current results and restarts the scan, so
                                // the device has to be found and picked again.
                                unassociatedDeviceList.clear();
                                mDiscoveredDevices.clear();
                                circleLayout.removeAllViews();
                                startScanning();
                            }
                        });

                AlertDialog alert = alertDialogBuilder.create();
                ListView listView = alert.getListView();
                listView.setHeaderDividersEnabled(true);
                ColorDrawable divider = new ColorDrawable(Color.BLACK);
                listView.setDivider(divider);
                listView.setDividerHeight(1);

                alert.show();

                // The dialog is sized to 75% of the screen width and 90% of its height. For
                // example, a 1080 × 1920 screen gives 810 × 1728 pixels after the int casts.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);

                alert.getWindow().setLayout(width, height);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the pending timeout so stopScanning does not run after the user has left.
        mHandler.removeCallbacks(scanningTimeOutCallback);
        finish();
    }

    /**
     * Handles the head of mDevicesToAdd: it puts the device's area id in its first group slot
     * holding 0, saves the device and restarts scanning. It returns true only when a device was
     * placed, and false when the queue is empty or no slot holds 0.
     */
    private boolean peekNextOperation() {
        if (!mDevicesToAdd.isEmpty()) {
            int deviceId = mDevicesToAdd.peek();
            mDeviceToApply = dbManager.getDeviceByDeviceId(deviceId);
            // Ids whose record is gone are dropped and the next one is tried. The recursion ends
            // when the queue is empty.
            if (mDeviceToApply == null) {
                // Device no longer exists, ignore the request
                mDevicesToAdd.remove();
                return peekNextOperation();
            }
            System.out.println("mDeviceToApply deviceId:" + mDeviceToApply.getDeviceID());
            // indexOf(0) gives the first slot holding 0, or -1 if none does, and this local hides
            // the field of the same name. For example, groups [5, 0, 0, 0] give slot 1.
            int selectedGroup = mDeviceToApply.getGroupsList().indexOf(0);

            // When no slot matches, the id is dropped and a toast tells the user, and the method
            // returns false without rescanning.
            if (selectedGroup == Constants.INVALID_VALUE) {
                mDevicesToAdd.remove();
                if (toast != null)
                    toast.cancel();
                toast = Toast.makeText(getApplicationContext(), "Maximum areas reached. Un-select one area first.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                toast.show();
                return false;
            }
            // The slot is set in the local record and on the device through GroupModel.
            // DeviceManager then saves the record, and DBManager stores the object that save
            // returns.
            mDeviceToApply.setGroup(selectedGroup, mArea.getAreaID());
            GroupModel.setModelGroupId(deviceId, 0xFF, selectedGroup, 0, mArea.getAreaID());
            Device updatedDevice = mDeviceManager.createOrUpdateDevice(mDeviceToApply, true);
            dbManager.createOrUpdateDevice(updatedDevice);
            // The id stays at the head while the work is done and is removed only after the update
            // has been sent and saved.
            mDevicesToAdd.remove();
            // The toast and the rescan touch views and the static toast, so they run on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (toast != null)
                        toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), "Device added successfully to " + mArea.getName() + " area", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                    toast.show();
                    unassociatedDeviceList.clear();
                    mDiscoveredDevices.clear();
                    // This already runs on the UI thread, so the nested runOnUiThread executes at
                    // once.
                    ScandeviceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnAssociate.setEnabled(false);
                            btnAssociate.setTextColor(Color.GRAY);
                            circleLayout.removeAllViews();
                        }
                    });

                    unassociatedDeviceList.clear();
                    mDiscoveredDevices.clear();
                    circleLayout.removeAllViews();
                    startScanning();


                }
            });
            return true;
        }
        return false;
    }


    /**
     * When nothing has focus, a new View that is not attached to a window is used, and its window
     * token is null.
     */
    private void hide_keyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null)
            view = new View(ScandeviceActivity.this);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Starts the association with the given device, using the next free device id.
     */
    public void startAssociation(ScanDevice device) {
        // The new id is one more than the last id in the list DeviceManager returns, or
        // FIRST_ID_IN_RANGE when the list is empty. For example, a list ending in 0x8003 gives
        // 0x8004, and an empty list gives 0x8001.
        List<Integer> deviceds = mDeviceManager.getAllDevicesIDsList();
        int newDeviceId;
        if (deviceds.size() > 0) {
            newDeviceId = deviceds.get(deviceds.size() - 1) + 1;

        } else {
            newDeviceId = FIRST_ID_IN_RANGE;
        }

        String uuid = device.uuid;

        // The auth-code flag is true whenever the device's auth code differs from INVALID_VALUE.
        // The reply arrives later in onEvent as DEVICE_ASSOCIATED or as a TIMEOUT event.
        mAssociationRequestId = com.lorvivio.havellssmart.api.Association.associateDevice(device.uuid, device.getUuidHash(), device.getAuthCode(), (device.getAuthCode() != Constants.INVALID_VALUE), newDeviceId);
        // This non-cancelable spinner covers the screen until associationComplete dismisses it.
        searchProgressDialog = new ProgressDialog(ScandeviceActivity.this);
        searchProgressDialog.setMessage("Loading...");
        searchProgressDialog.setCancelable(false);
        searchProgressDialog.setCanceledOnTouchOutside(false);
        searchProgressDialog.show();

    }


    /**
     * Does nothing while dialogProgressBar is null. Otherwise it writes the percentage to the bar
     * and to progressText on the UI thread.
     */
    private void updateProgress(final int progress) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogProgressBar != null) {
                    dialogProgressBar.setProgress(progress);
                    progressText.setText(getString(R.string.associating_device) + " " + progress + " %");
                }
            }
        });
    }


    /**
     * Handles every mesh event from the bus and drops events without a data bundle. Association
     * runs as a chain: DEVICE_ASSOCIATED asks for APPEARANCE, or MODEL_LOW when the appearance is
     * already known. Each CONFIG_INFO reply asks for the next item, MODEL_HIGH starts the
     * per-model group-count queries, and the last count ends in associationComplete. TIMEOUT moves
     * the same chain on when a reply does not arrive.
     */
    @Subscribe
    public void onEvent(final MeshResponseEvent event) {
        if (event == null || event.data == null)
            return;

        switch (event.what) {
            // A scan report. The UUID is matched against earlier reports ignoring case, so
            // repeated reports refresh RSSI and TTL instead of adding a device.
            case DEVICE_UUID:
                boolean found = false;
                ParcelUuid uuid = ((ParcelUuid) event.data
                        .getParcelable("UUID"));
                int uuidHash = event.data.getInt("UUIDHASH31");
                int rssi = event.data.getInt("RSSI");
                int ttl = event.data.getInt("TTL");
                for (ScanDevice scannedDevice : mDiscoveredDevices) {
                    if (uuid != null && scannedDevice.uuid.equalsIgnoreCase(uuid.toString())) {
                        scannedDevice.rssi = rssi;
                        scannedDevice.ttl = ttl;
                        // An appearance cached by an earlier DEVICE_APPEARANCE event is applied
                        // here, because appearance and UUID reports can arrive in either order.
                        if (mAppearances.containsKey(uuidHash)) {
                            scannedDevice.setAppearance(mAppearances.get(uuidHash));
                        }
                        scannedDevice.updated();
                        updateList(getDiscoveredDevices());
                        found = true;
                        break;
                    }
                }
                if (!found) {

                    ArrayList<ScanDevice> deviceDetailArrayList = getDiscoveredDevices();

                    // A stored device with the same UUID, looked up in uppercase and compared
                    // ignoring case, is deleted from the database before the new scan entry is
                    // added.
                    Device deviceDBDuplicate = dbManager.getDeviceByDeviceUUID(uuid.toString().toUpperCase());

                    if (deviceDBDuplicate != null) {
                        String decUuidString = deviceDBDuplicate.getUuidString();
                        if (decUuidString.equalsIgnoreCase(uuid.toString())) {
                            dbManager.removeDeviceByDeviceId(deviceDBDuplicate.getDeviceID());
                        }
                    }

                    ScanDevice scannedDevice = new ScanDevice(uuid.toString().toUpperCase(), rssi, uuidHash, ttl);

                    if (mAppearances.containsKey(uuidHash)) {
                        scannedDevice.setAppearance(mAppearances.get(uuidHash));
                    }
                    mDiscoveredDevices.add(scannedDevice);
                    // Every change rebuilds the filtered list. getDiscoveredDevices passes only
                    // devices with an appearance, so a device gets a label once its appearance is
                    // known.
                    updateList(getDiscoveredDevices());

                }

                break;

            // Applies the appearance to every scanned device with the same hash. It is also
            // cached, so later UUID reports and DEVICE_ASSOCIATED can use it.
            case DEVICE_APPEARANCE:
                byte[] appearance = event.data.getByteArray("APPEARANCE");
                String shortName = event.data.getString("SHORTNAME");
                uuidHash = event.data.getInt("UUIDHASH31");

                for (ScanDevice dev : mDiscoveredDevices) {
                    if (dev.uuidHash == uuidHash) {
                        dev.setAppearance(new AppearanceDevice(appearance, shortName));
                        dev.updated();
                    }
                }

                mAppearances.put(uuidHash, new AppearanceDevice(appearance, shortName));
                updateList(getDiscoveredDevices());

                break;

            case ASSOCIATION_PROGRESS:
                int progressInfo = event.data.getInt("PROGRESSINFO");
                boolean cancellable = event.data.getBoolean("CANCELLABLE");
                if (!cancellable) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                            }
                        }
                    });
                }
                break;

            case GROUP_MODEL_GROUPID:
                int rcvdgroupId = event.data.getInt("GROUPID");
                int deviceIdSrc = event.data.getInt("DeviceIdSrc");
                int srcDeviceId = mDeviceToApply.getDeviceID();


                break;

            // Reply to a group-count query. It is used only when it matches both the model at the
            // head of mModelsToQueryForGroups and the device being set up; other replies are
            // ignored.
            case GROUP_NUMBER_OF_MODEL_GROUPIDS:
                int numberofGroupIds = event.data.getInt("NUMGROUPIDS");
                int nexModelId = event.data.getInt("MODELNO");
                Integer pendingModel = mModelsToQueryForGroups.peek();
                if (pendingModel == null) {
                    break;
                }
                int srcDevice = event.data.getInt("DeviceIdSrc");
                if (pendingModel == nexModelId && mTempDevice.getDeviceID() == srcDevice) {
                    if (numberofGroupIds > 0) {
                        // A count already on record caps the new one. For example, stored 4 and
                        // reported 8 keep 4, and a reported 0 leaves the stored count unchanged.
                        if (mTempDevice.getNumGroups() > 0) {
                            numberofGroupIds = Math.min(mTempDevice.getNumGroups(), numberofGroupIds);
                        }
                        mTempDevice.setNumGroups(numberofGroupIds);

                    }
                    mModelsToQueryForGroups.remove();
                    // Query again fo groupIds if there are more device models to check
                    if (mModelsToQueryForGroups.isEmpty()) {
                        // After the last model the device is saved and association completes.
                        mTempDevice = mDeviceManager.createOrUpdateDevice(mTempDevice, true);
                        associationComplete(true, mTempDevice.getDeviceID());

                    } else {
                        int modelQuery = mModelsToQueryForGroups.peek();
                        GroupModel.getNumberOfModelGroupIds(mTempDevice.getDeviceID(), modelQuery);
                    }
                }
                break;

            // The device has accepted its new id. A new UnknownDevice is built from the selected
            // scan entry and the reported id, and then the config query chain starts.
            case DEVICE_ASSOCIATED:
                int newDeviceId = event.data.getInt("DeviceIdSrc");
                int hash_32 = event.data.getInt("UUIDHASH31");
                long hash_64 = event.data.getLong("UUIDHASH64");
                event.data.getInt("NEWDEVICEID");
                ParcelUuid parcelable = event.data.getParcelable("UUID");
                String deviceUuid = mDeviceSelected.uuid;

                mTempDevice = new UnknownDevice();
                mTempDevice.setDeviceID(newDeviceId);
                mTempDevice.setUuidString(mDeviceSelected.uuid);
                mTempDevice.setDeviceHash(hash_32);
                mTempDevice.setPlaceID(Utils.getLatestPlaceIdUsed(this));

                mTempDevice.setFavourite(false);
                AppearanceDevice knownAppearance = mAppearances.get(hash_32);

                // With a cached appearance, the name comes from its short name and the APPEARANCE
                // query is skipped. Otherwise the device gets a placeholder name ending in
                // newDeviceId minus MIN_DEVICE_ID.
                if (knownAppearance != null) {
                    mTempDevice.setName(knownAppearance.getShortName().trim());
                    mTempDevice.setAppearance(knownAppearance.getAppearanceType());
                    mCurrentRequestState = ConfigModelApi.DeviceInfo.MODEL_LOW;
                    ConfigModel.getInfo(mTempDevice.getDeviceID(), DeviceInfo.MODEL_LOW);
                } else {
                    mTempDevice.setName(getString(R.string.unknown) + " " + (newDeviceId - com.lorvivio.havellssmart.ui.utils.Constants.MIN_DEVICE_ID));
                    mCurrentRequestState = DeviceInfo.APPEARANCE;
                    ConfigModel.getInfo(mTempDevice.getDeviceID(), DeviceInfo.APPEARANCE);
                }

                // Saved at once, so the record exists before any config reply arrives.
                mTempDevice = mDeviceManager.createOrUpdateDevice(mTempDevice, true);
                break;

            case CONFIG_INFO:
                int deviceId = event.data.getInt("DeviceIdSrc");
                // The reply type arrives as an ordinal into DeviceInfo.values().
                // mCurrentRequestState is set before each next getInfo, so a timeout knows which
                // step was pending.
                DeviceInfo info = DeviceInfo.values()[event.data.getInt("DEVICEINFO")];
                if (info == ConfigModelApi.DeviceInfo.APPEARANCE) {
                    long deviceInformation = event.data.getLong("DEVICEINFORMATION");
                    // The appearance arrives as a long and is cast to int for AppearanceDevice,
                    // whose short name becomes the device name.
                    AppearanceDevice appearanceDevice = new AppearanceDevice((int) deviceInformation, null);
                    mTempDevice.setName(appearanceDevice.getShortName());
                    mTempDevice.setAppearance(appearanceDevice.getAppearanceType());

                    mTempDevice = mDeviceManager.createOrUpdateDevice(mTempDevice, true);
                    mCurrentRequestState = ConfigModelApi.DeviceInfo.MODEL_LOW;
                    ConfigModel.getInfo(deviceId, DeviceInfo.MODEL_LOW);
                } else if (info == ConfigModelApi.DeviceInfo.MODEL_LOW) {
                    long deviceInformation = event.data.getLong("DEVICEINFORMATION");
                    mTempDevice.setModelLow(deviceInformation);
                    mTempDevice = mDeviceManager.createOrUpdateDevice(mTempDevice, true);
                    mCurrentRequestState = ConfigModelApi.DeviceInfo.MODEL_HIGH;
                    ConfigModel.getInfo(deviceId, DeviceInfo.MODEL_HIGH);
                } else if (info == DeviceInfo.MODEL_HIGH) {
                    long deviceInformation = event.data.getLong("DEVICEINFORMATION");
                    mTempDevice.setModelHigh(deviceInformation);
                    mTempDevice = mDeviceManager.createOrUpdateDevice(mTempDevice, true);
                    mCurrentRequestState = null;
                    // Queues every supported model for group-count queries. The first one is asked
                    // here, and the GROUP_NUMBER_OF_MODEL_GROUPIDS case asks the rest one at a
                    // time.
                    mModelsToQueryForGroups.addAll(mTempDevice.getModelsSupported());
                    if (!mModelsToQueryForGroups.isEmpty()) {
                        GroupModel.getNumberOfModelGroupIds(mTempDevice.getDeviceID(), mModelsToQueryForGroups.peek());
                    } else {
                        associationComplete(true, mTempDevice.getDeviceID());
                    }
                } else {
                    // Any other info type ends the association as failed.
                    associationComplete(false, 0);
                }
                break;
            // The EXPECTEDMESSAGE code picks the reaction. 102 fails the association, 209 skips
            // the config query that mCurrentRequestState records, and 203 drops the remaining
            // group-count queries and completes. 204 is checked separately afterwards.
            case TIMEOUT:
                // A request time out was detected.
                if (event.data.getInt("EXPECTEDMESSAGE") == 102) {
                    associationComplete(false, 0);
                } else if (event.data.getInt("EXPECTEDMESSAGE") == 209) {
                    int sourceId = event.data.getInt("DeviceIdSrc");
                    // Skipping follows the CONFIG_INFO order. A missing appearance gives a
                    // placeholder name and moves to MODEL_LOW, and MODEL_LOW moves to MODEL_HIGH.
                    // A missing MODEL_HIGH completes without any group-count queries, and a null
                    // state does nothing.
                    if (mCurrentRequestState == ConfigModelApi.DeviceInfo.APPEARANCE) {
                        mTempDevice.setName(getString(R.string.device) + " " + (sourceId - com.lorvivio.havellssmart.ui.utils.Constants.MIN_DEVICE_ID));
                        mTempDevice = mDeviceManager.createOrUpdateDevice(mTempDevice, true);
                        mCurrentRequestState = ConfigModelApi.DeviceInfo.MODEL_LOW;
                        ConfigModel.getInfo(sourceId, DeviceInfo.MODEL_LOW);
                    } else if (mCurrentRequestState == ConfigModelApi.DeviceInfo.MODEL_LOW) {
                        mCurrentRequestState = ConfigModelApi.DeviceInfo.MODEL_HIGH;
                        ConfigModel.getInfo(sourceId, DeviceInfo.MODEL_HIGH);
                    } else if (mCurrentRequestState == DeviceInfo.MODEL_HIGH) {
                        mCurrentRequestState = null;
                        associationComplete(true, sourceId);
                    }
                } else if (event.data.getInt("EXPECTEDMESSAGE") == 203) {
                    int sourceId = event.data.getInt("DeviceIdSrc");
                    // The models not yet asked are dropped, so a later association asks only its
                    // own.
                    mModelsToQueryForGroups.clear();
                    associationComplete(true, sourceId);
                }

                // This is a separate if, outside the chain above. On 204 the user is told, and the
                // activity restarts itself by finishing and starting its own intent, which runs
                // onCreate and a new scan.
                if (event.data.getInt("EXPECTEDMESSAGE") == 204) {
                    if (toast != null)
                        toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), "Device did not associated to area", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                    toast.show();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Intent intent = ScandeviceActivity.this.getIntent();
                            ScandeviceActivity.this.finish();
                            ScandeviceActivity.this.startActivity(intent);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Called when the association with the mesh network is completed either successfully or not.
     *
     * @param success Flag indicating the association was complete successfully or not. {@code} true in case of
     *                successful association and {@code} false in case of unsuccessful association.
     */
    private void associationComplete(boolean success, final int deviceId) {
        // Resets the retry count that the associate button raised to 7, for both outcomes.
        MeshLibraryManager.getInstance().setRetryCount(0);
        // On success, everything depends on startAssociation having created searchProgressDialog.
        // Without it, neither the dismiss nor the area placement happens.
        if (success) {
            if (searchProgressDialog != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchProgressDialog.dismiss();

                    }
                });
                // The id is queued and placed on the UI thread. Only when peekNextOperation placed
                // it is the configuration uploaded through a new ConfigActivity instance.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDevicesToAdd.add(deviceId);
                        if (peekNextOperation()) {
                            System.out.println("Device Association completed");
                            configActivity = new ConfigActivity();
                            configActivity.uploadConfig(app, ScandeviceActivity.this);
                        } else {
                            System.out.println("Device not associated");

                        }
                    }
                });

            }

        } else {
            // UI unfreeze
            if (toast != null)
                toast.cancel();
            // A failure shows a long toast, disables the associate button and dismisses the
            // spinner. The scan results stay on screen.
            toast = Toast.makeText(getApplicationContext(), getString(R.string.association_failed), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
            toast.show();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnAssociate.setEnabled(false);
                    btnAssociate.setTextColor(Color.GRAY);
                }
            });
            if (searchProgressDialog != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchProgressDialog.dismiss();
                    }
                });
            }
        }
    }


    Animation animRotate;
    private RelativeLayout relativeLayout, chilRelativeLayout;
    private ImageView rotateCircleImage;
    private TextView device_found_ring;
    private Toolbar mToolbar;
    /**
     * UUIDs already shown as labels in this scan. updateList uses it to avoid duplicates, and
     * stopScanning counts it.
     */
    private List<String> unassociatedDeviceList = new ArrayList<>();
    private CircleLayout circleLayout;

    /**
     * Turns the filtered scan list into labels on the UI thread, but only while the mesh channel
     * is Bluetooth and ready. Each new UUID whose last 12 hex digits contain one of the listed
     * substrings gets one label. UUIDs already in unassociatedDeviceList are skipped, so repeated
     * calls add nothing twice.
     */
    public void updateList(ArrayList<ScanDevice> in_devices) {
        final ArrayList<ScanDevice> scan_devices = in_devices;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.BLUETOOTH && MeshLibraryManager.getInstance().isChannelReady()) {
                    List<Device> li = mDeviceManager.getAllDevicesList();

                    for (int i = 0; i < scan_devices.size(); i++) {
                        if (scan_devices.get(i).uuid != null && !(scan_devices.get(i).uuid.isEmpty())) {
                            String bluetooth_uuid = scan_devices.get(i).uuid.toString();
                            Log.d(TAG, "this is the uuid of scanned device" + bluetooth_uuid);
                            String macId = bluetooth_uuid.replace("-", "");
                            // Takes the last 12 characters of the dashless UUID. For example, a
                            // 32-character string gives substring(20, 32).
                            macId = macId.substring(macId.length() - 12, macId.length());
                            Log.d(TAG, "this is mac id" + macId);
                            if (macId.contains("283638") || macId.contains("000047") || macId.contains("00025B")) {
                                // Both branches add the UUID and a label. The contains check
                                // matters only once the list has entries.
                                if (unassociatedDeviceList.size() > 0) {
                                    if (!unassociatedDeviceList.contains(scan_devices.get(i).uuid)) {
                                        unassociatedDeviceList.add(scan_devices.get(i).uuid);
                                        addTextViewForFoundDevices(scan_devices.get(i), i);
                                    }
                                } else {
                                    unassociatedDeviceList.add(scan_devices.get(i).uuid);
                                    addTextViewForFoundDevices(scan_devices.get(i), i);
                                }
                            }
                        }
                    }
                    // The found ring stays hidden until at least one label exists.
                    if (unassociatedDeviceList.size() > 0) {
                        device_found_ring.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    /**
     * Cleared by startScanning, so a click restyles only the labels of the current scan.
     */
    List<Integer> textViewIds = new ArrayList<>();

    /**
     * Each label gets a fresh view id, since a device's index in the filtered list shifts as
     * others get their appearance. textViewIds keeps these ids so the click handler can find the
     * other labels.
     */
    private void addTextViewForFoundDevices(final ScanDevice scanDevice, final int i) {
        final TextView textView = new TextView(this);
        textView.setId(View.generateViewId());
        textViewIds.add(textView.getId());
        System.out.println("fan textview ids = " + textView.getId());
        textView.setText(scanDevice.getName().trim());
        // The icon depends on the type CommonClass derives from the UUID. The three light types
        // share the bulb icon, a fan gets the fan icon, and a null or other type gets no icon.
        String deviceType = CommonClass.getDeviceIdentity(scanDevice.uuid);

        if (deviceType != null) {
            if (deviceType.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT_CHIPMONK)) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                        R.drawable.img_bulb_icon1, 0, 0);
            } else if (deviceType.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT)) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                        R.drawable.img_bulb_icon1, 0, 0);
            } else if (deviceType.equals(com.lorvivio.havellssmart.ui.utils.Constants.TUNABLE)) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                        R.drawable.img_bulb_icon1, 0, 0);
            } else if (deviceType.equals(com.lorvivio.havellssmart.ui.utils.Constants.FAN)) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                        R.drawable.img_clileing_fan, 0, 0);
            }
        }
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);
        circleLayout.addView(textView);
        // A tap selects this device, enables the associate button and restyles every label: this
        // one bold, blue and 14 sp, and all others normal, white and 12 sp.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ScandeviceActivity.this.mDeviceSelected = scanDevice;
                btnAssociate.setEnabled(true);
                btnAssociate.setTextColor(Color.WHITE);
                System.out.println("clicked on " + textView.getId());
                // The loop compares each stored id with this label's id. Only the match is
                // highlighted, and for a fan its icon also changes to the coloured one. The other
                // labels keep their icons.
                for (int j = 0; j < textViewIds.size(); j++) {
                    if (textView.getId() == textViewIds.get(j)) {
                        textView.setTypeface(null, Typeface.BOLD);
                        textView.setTextColor(Color.BLUE);
                        textView.setTextSize(14);
                        String deviceType = CommonClass.getDeviceIdentity(scanDevice.uuid);
                        Log.i(">>>ScanDeviceActivity", "ScanDevice_uuid" + deviceType);
                        if (deviceType != null) {
                            if (deviceType.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT_CHIPMONK)) {
                                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                                        R.drawable.img_bulb_icon1, 0, 0);
                            } else if (deviceType.equals(com.lorvivio.havellssmart.ui.utils.Constants.LIGHT)) {
                                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                                        R.drawable.img_bulb_icon1, 0, 0);
                            } else if (deviceType.equals(com.lorvivio.havellssmart.ui.utils.Constants.TUNABLE)) {
                                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                                        R.drawable.img_bulb_icon1, 0, 0);
                            } else if (deviceType.equals(com.lorvivio.havellssmart.ui.utils.Constants.FAN)) {
                                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                                        R.drawable.img_ceiling_fan_color, 0, 0);
                            }
                        }
                    } else {
                        // The other labels are found by id among the activity's views, where they
                        // sit inside circleLayout.
                        final TextView egAnotherTextView = findViewById(textViewIds.get(j));
                        egAnotherTextView.setTypeface(null, Typeface.NORMAL);
                        egAnotherTextView.setTextColor(Color.WHITE);
                        egAnotherTextView.setTextSize(12);
                    }
                }
            }
        });
    }

    /**
     * Returns the discovered devices that have an appearance, leaving out CSRmesh gateways and lights.
     *
     * @return ArrayList of ScanDevices discovered.
     */
    public ArrayList<ScanDevice> getDiscoveredDevices() {
        ArrayList<ScanDevice> ret = new ArrayList<ScanDevice>();

        for (ScanDevice s : mDiscoveredDevices) {
            // A device is kept if either test passes. One test needs a non-gateway appearance and
            // a name without the first substring; the other needs a non-light appearance and a
            // name without the second. Devices without an appearance are never kept.
            if (s.hasAppearance() && s.getAppearance() != AppearanceDevice.GATEWAY_APPEARANCE && !s.getName().toLowerCase().contains("csrmeshgw")) {
                ret.add(s);
            } else if (s.hasAppearance() && s.getAppearance() != AppearanceDevice.LIGHT_APPEARANCE && !s.getName().toLowerCase().contains("csrmesh")) {
                ret.add(s);
            }
        }

        return ret;
    }

    private ProgressDialog progressDialog;
    TextView progressText = null;
    public final static String KEY_DEVICE_ID = "DEVICE_ID";
    /**
     * OK turns Bluetooth on directly through the adapter if it is still off, and CANCEL leaves it
     * off. In both cases the scan was already started by the caller.
     */
    private void showBluetoothEnableAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
     * Every scan report since the list was last cleared, including entries that
     * getDiscoveredDevices filters out.
     */
    private ArrayList<ScanDevice> mDiscoveredDevices = new ArrayList<ScanDevice>();
    /**
     * Appearances keyed by the UUID hash. Nothing here clears the map, so appearances from earlier
     * scans in this activity are reused.
     */
    private HashMap<Integer, AppearanceDevice> mAppearances = new HashMap<Integer, AppearanceDevice>();
    /**
     * Models of mTempDevice still waiting for a group-count query. It is filled on MODEL_HIGH,
     * drained by GROUP_NUMBER_OF_MODEL_GROUPIDS and cleared on a 203 timeout.
     */
    private Queue<Integer> mModelsToQueryForGroups = new LinkedList<Integer>();
}
