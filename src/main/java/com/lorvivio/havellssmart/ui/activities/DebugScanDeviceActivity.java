/*
 * Debug screen that scans for mesh devices, shows matching ones around a circle, and associates
 * the one the user taps. Scanning runs from onStart to onStop and also stops itself after ten
 * seconds. Mesh results come in through onEvent, which is registered on the app bus only between
 * onResume and onPause. Discovery reports fill mDiscoveredDevices and the mAppearances cache, and
 * updateList draws them. After association, onEvent walks a fixed chain of queries (appearance,
 * then model low, then model high, then group counts for each model), saving mTempDevice at each
 * step. associationComplete ends the chain and, on success, opens the fan control screen.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calterex.csrmesh2.ConfigModelApi;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.Constants;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.Association;
import com.lorvivio.havellssmart.api.ConfigModel;
import com.lorvivio.havellssmart.api.GroupModel;
import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Area;
import com.lorvivio.havellssmart.data.model.devices.AppearanceDevice;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.data.model.devices.ScanDevice;
import com.lorvivio.havellssmart.data.model.devices.UnknownDevice;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.ui.adapters.DiscoveredDevicesAdapter;
import com.lorvivio.havellssmart.ui.fragments.Utils;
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

public class DebugScanDeviceActivity extends BaseActivity {
    /**
     * First device ID used when no device is stored yet: 32768 + 1 = 32769.
     */
    public static final int FIRST_ID_IN_RANGE = 32768 + 1;
    public static final String KEY_DEVICE_ID = "DEVICE_ID";
    public static final int NEW_DEVICE_REQUEST = 10;

    private static final int SCANNING_PERIOD_MS = 10000;

    Animation animRotate;
    EditText authCodeText;
    private ButtonFlatMaterial mNextButton;
    @BindView(R.id.btn_associate)
    Button btnAssociate;
    Area mArea;
    DeviceManager mDeviceManager;
    DialogMaterial dialog;
    ProgressBarDeterminateMaterial dialogProgressBar;
    private ProgressDialog progressDialog;
    ProgressDialog searchProgressDialog;
    TextView progressText;

    private CircleLayout circleLayout;
    private ImageView rotateCircleImage;
    private RelativeLayout relativeLayout, chilRelativeLayout;

    private Handler mHandler = new Handler();
    private ScanDevice mDeviceSelected;
    /**
     * Every device reported during the current scan, whether or not it is shown; updates are
     * matched by UUID.
     */
    private ArrayList<ScanDevice> mDiscoveredDevices = new ArrayList<>();
    /**
     * Appearances keyed by the 31-bit UUID hash. A device reported after its appearance event can
     * still be given it.
     */
    private HashMap<Integer, AppearanceDevice> mAppearances = new HashMap<>();
    private DiscoveredDevicesAdapter mDiscoveredDevicesAdapter;
    private Toolbar mToolbar;
    /**
     * The config query now awaited, so a timeout can continue the chain from that step; it is null
     * when no query is pending.
     */
    private ConfigModelApi.DeviceInfo mCurrentRequestState = null;
    private TextView device_found_ring;
    private SwipeRefreshLayout mSwipeContainer;
    /**
     * Request ID returned by Association.associateDevice for the latest association.
     */
    private int mAssociationRequestId;
    /**
     * UUIDs already drawn in the circle, used so that repeated scan reports don't add a second
     * view.
     */
    private List<String> unassociatedDeviceList = new ArrayList<>();

    private int selectedGroup = -1;
    private Device mTempDevice;

    /**
     * Device IDs waiting for an area assignment, handled head first by peekNextOperation.
     */
    private Queue<Integer> mDevicesToAdd = new LinkedList<>();

    /**
     * Models of the newly associated device still to be asked for their group count; the head is
     * the query in flight.
     */
    private Queue<Integer> mModelsToQueryForGroups = new LinkedList<>();
    private Device mDeviceToApply = null;

    /**
     * Runnable to stop scanning after specified period of time
     */
    private Runnable scanningTimeOutCallback = new Runnable() {
        @Override
        public void run() {
            stopScanning();
        }
    };
    /**
     * View IDs of the device labels in the circle, used to restyle them when one is tapped.
     */
    List<Integer> textViewIds = new ArrayList<>();
    private DBManager dbManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_scan_device);
        // Binding has to happen right after setContentView, because the click listener set below
        // dereferences btnAssociate.
        ButterKnife.bind(this);
        // The same DBManager is shared with the DeviceManager, so lookups here and saves through
        // the manager use one store.
        dbManager = new DBManager(App.get(this));
        mDeviceManager = new DeviceManager(App.get(this), dbManager);

        circleLayout = (CircleLayout) findViewById(R.id.circleLayout);
        rotateCircleImage = (ImageView) findViewById(R.id.img_rotate_circle);
        animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        relativeLayout = (RelativeLayout) findViewById(R.id.parentRelativeId);
        chilRelativeLayout = (RelativeLayout) findViewById(R.id.childRelativeId);
        device_found_ring = (TextView) findViewById(R.id.device_found_ring);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Debug mode search new device ");
        setUpNavView();

        mDiscoveredDevicesAdapter = new DiscoveredDevicesAdapter(this);

        // Both this button and the association chain set the retry count (7 here, 0 in
        // associationComplete), so retries apply only while associating.
        btnAssociate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MeshLibraryManager.getInstance().setRetryCount(7);
                // Two hex characters are taken from the dashless 32-character UUID at indexes 14
                // and 15 (substring 32-18 to 32-16). Association starts only when they contain the
                // FAN constant.
                String uuidStr = mDeviceSelected.uuid.toString().replace("-", "");
                String deviceIdentity = uuidStr.substring(uuidStr.length() - 18, uuidStr.length() - 16);
                btnAssociate.setEnabled(true);
                btnAssociate.setTextColor(Color.WHITE);
                if (deviceIdentity.contains(com.lorvivio.havellssmart.ui.utils.Constants.FAN)) {
                    askAuthCode(mDeviceSelected);
                } else {
                    Toast.makeText(DebugScanDeviceActivity.this, "Please Update the app to use this device", Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mesh events reach onEvent only while the activity is resumed; onPause unregisters.
        App.bus.register(this);
        // The button stays disabled until a device label is tapped in the circle.
        btnAssociate.setEnabled(false);
        btnAssociate.setTextColor(Color.GRAY);
    }

    protected void setUpNavView() {
        // navigationView, fullLayout and drawerToggle are not declared here, so they come from
        // BaseActivity.
        navigationView.setNavigationItemSelectedListener(this);

        if (useDrawerToggle()) { // use the hamburger menu
            drawerToggle = new ActionBarDrawerToggle(this, fullLayout, mToolbar,
                    R.string.nav_drawer_opened, R.string.nav_drawer_closed);
            fullLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();

        } else if (useToolbar() && getSupportActionBar() != null) { // use back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.abc_ic_ab_back_material));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.debug_scan_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_search_new_device:
                // Both lists and the circle are cleared before rescanning. Otherwise updateList
                // would skip devices already listed in unassociatedDeviceList and their views
                // would not be redrawn.
                mDiscoveredDevices.clear();
                unassociatedDeviceList.clear();
                circleLayout.removeAllViews();
                startScanning();
                return true;
            case R.id.menu_home:
                startActivity(new Intent(DebugScanDeviceActivity.this, HomeNavigationActivity.class));
                finish();
                return true;
            case R.id.menu_scan_device:
                Intent intent1 = new Intent(getApplicationContext(), ScandeviceActivity.class);
                // finish() follows right away, so this activity is gone before any result could
                // come back to it.
                startActivityForResult(intent1, NEW_DEVICE_REQUEST);
                finish();
                return true;

            case R.id.menu_profile:
                Intent intentProfile = new Intent(getApplicationContext(), ChipmonkProfileActivity.class);
                startActivity(intentProfile);
                finish();
                return true;
            case R.id.menu_my_devices:
                Intent intentMyDevices = new Intent(getApplicationContext(), MyDevicesActivity.class);
                startActivity(intentMyDevices);
                finish();
                return true;
            case R.id.menu_help:
                Intent intentHelp = new Intent(getApplicationContext(), HelpActivity.class);
                startActivity(intentHelp);
                finish();
                return true;
            case R.id.menu_debug:
                // Already on the debug screen, so the item is consumed and nothing happens.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.bus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Begin the scan when this activity starts
        startScanning();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopScanning();
    }

    private void startScanning() {
        // Start the scan
        device_found_ring.setVisibility(View.INVISIBLE);
        rotateCircleImage.startAnimation(animRotate);
        // Ends the scan after 10 s unless stopScanning() runs first; a pending timeout of an
        // earlier scan is removed first.
        mHandler.removeCallbacks(scanningTimeOutCallback);
        mHandler.postDelayed(scanningTimeOutCallback, SCANNING_PERIOD_MS);
        // Discovery results come back as DEVICE_UUID and DEVICE_APPEARANCE events in onEvent.
        Association.discoverDevices(true);
        // Only the ID list is reset here; views already in the circle stay until the search menu
        // item or a successful association clears them.
        textViewIds.clear();
    }

    private void stopScanning() {
        // Stop the scan
        rotateCircleImage.clearAnimation();
        Association.discoverDevices(false);
        // The pending timeout is removed so that it cannot fire after a manual stop and stop the
        // next scan.
        mHandler.removeCallbacks(scanningTimeOutCallback);
    }


    public ScanDevice getDeviceFromList(int position) {
        return mDiscoveredDevicesAdapter.getItem(position);
    }

    private void setSelectedDevice(ScanDevice scanDevice) {
        mDeviceSelected = scanDevice;

    }

    public void deselectDevice() {
        setSelectedDevice(null);
    }

    /**
     * No auth code is asked for; association starts right away with whatever code the scan device
     * holds.
     */
    public void askAuthCode(final ScanDevice scanDevice) {
        startAssociation(scanDevice);
    }

    private void hide_keyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(DebugScanDeviceActivity.this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void startAssociation(ScanDevice scanDevice) {
        // The new ID is one more than the last ID in the stored list; for example, a list ending
        // in 32770 gives 32771. An empty list gives 32769.
        List<Integer> deviceIDs = mDeviceManager.getAllDevicesIDsList();
        int id = FIRST_ID_IN_RANGE;
        if (deviceIDs.size() > 0) {
            id = deviceIDs.get(deviceIDs.size() - 1) + 1;
        }

        final String uuid = scanDevice.uuid;
        // The auth-code flag is true only when the scan device's code differs from
        // Constants.INVALID_VALUE.
        mAssociationRequestId = Association.associateDevice(scanDevice.uuid, scanDevice.getUuidHash(), scanDevice.getAuthCode(),
                scanDevice.getAuthCode() != Constants.INVALID_VALUE, id);

        // The dialog cannot be cancelled by the user; it is dismissed only in associationComplete.
        searchProgressDialog = new ProgressDialog(this);
        searchProgressDialog.setMessage("Please wait...");
        searchProgressDialog.setCancelable(false);
        searchProgressDialog.setCanceledOnTouchOutside(false);
        searchProgressDialog.show();
    }

    /**
     * Posts to the UI thread because mesh progress events may arrive on another thread. It does
     * nothing while dialogProgressBar is null.
     */
    private void updateProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogProgressBar != null) {
                    dialogProgressBar.setProgress(progress);
                    String progressString = getString(R.string.associating_device) + " " + progress + " %";
                    progressText.setText(progressString);
                }
            }
        });

    }

    @Subscribe
    public void onEvent(final MeshResponseEvent event) {
        // Every case reads from event.data, so events without data are dropped.
        if (event == null) return;
        if (event.data == null) return;

        switch (event.what) {
            case DEVICE_UUID:
                ParcelUuid uuidPU = event.data.getParcelable("UUID");
                int uuidHash31 = event.data.getInt("UUIDHASH31");
                int rssi = event.data.getInt("RSSI");
                int ttl = event.data.getInt("TTL");
                boolean deviceInList = false;
                for (ScanDevice item : mDiscoveredDevices) {
                    // UUIDs are compared ignoring case because new devices are stored upper-cased.
                    if (uuidPU != null && item.uuid.equalsIgnoreCase(uuidPU.toString())) {
                        deviceInList = true;
                        item.rssi = rssi;
                        item.ttl = ttl;
                        /* check if appearance is already discovered and store in current device */
                        if (mAppearances.containsKey(Integer.valueOf(uuidHash31))) {
                            item.setAppearance(mAppearances.get(Integer.valueOf(uuidHash31)));
                        }
                        // updateList is called with the filtered list, so the device appears only
                        // once it has a non-gateway appearance.
                        item.updated();
                        updateList(getDiscoveredDevices());
                        break;
                    }
                }
                if (!deviceInList) {
                    ArrayList<ScanDevice> filteredDevices = getDiscoveredDevices();

                    // Remove device from device list in case user removed it from device's application
                    Device tempSearch = dbManager.getDeviceByDeviceUUID(uuidPU.toString());
                    if (tempSearch != null && tempSearch.getUuidString().equalsIgnoreCase(uuidPU.toString())) {
                        dbManager.removeDeviceByDeviceId(tempSearch.getDeviceID());
                    }

                    // The UUID is upper-cased so that later comparisons and the selected device's
                    // UUID use one form.
                    final ScanDevice tempDevice = new ScanDevice(uuidPU.toString().toUpperCase(), rssi, uuidHash31, ttl);
                    /* check if appearance is already discovered and store in current device */
                    if (mAppearances.containsKey(Integer.valueOf(uuidHash31))) {
                        tempDevice.setAppearance(mAppearances.get(Integer.valueOf(uuidHash31)));
                    }
                    mDiscoveredDevices.add(tempDevice);
                    updateList(getDiscoveredDevices());
                }
                break;
            case DEVICE_APPEARANCE:
                byte[] appearance = (byte[]) event.data.getByteArray("APPEARANCE");
                String shortName = (String) event.data.getString("SHORTNAME");
                int uuidHash = (int) event.data.getInt("UUIDHASH31");
                AppearanceDevice device;

                // Every scan device with this hash gets its own AppearanceDevice; a separate one
                // is cached for devices reported later.
                for (ScanDevice item : mDiscoveredDevices) {
                    if (item.uuidHash == uuidHash) {
                        device = new AppearanceDevice(appearance, shortName);
                        item.setAppearance(device);
                        item.updated();
                    }
                }
                device = new AppearanceDevice(appearance, shortName);
                mAppearances.put(uuidHash, device);
                updateList(getDiscoveredDevices());
                break;
            case ASSOCIATION_PROGRESS:
                int progress = event.data.getInt("PROGRESSINFO");
                boolean isCancellable = event.data.getBoolean("CANCELLABLE");
                if (!isCancellable) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.getButtonCancel().setEnabled(false);
                            }
                        }
                    });
                }
                updateProgress(progress);
                break;
            case DEVICE_ASSOCIATED:
                int deviceIdSrc = event.data.getInt("DeviceIdSrc");
                int uuidHash31A = event.data.getInt("UUIDHASH31");
                long uuidHash64 = event.data.getLong("UUIDHASH64");
                int newDeviceId = event.data.getInt("NEWDEVICEID");
                uuidPU = event.data.getParcelable("UUID");

                // Uses the UUID of the selected device, not the UUID in the event, to build the
                // stored record.
                String deviceUUID = mDeviceSelected.uuid;
                mTempDevice = new UnknownDevice();
                mTempDevice.setDeviceID(deviceIdSrc);
                mTempDevice.setUuidString(mDeviceSelected.uuid);
                mTempDevice.setDeviceHash(uuidHash31A);
                mTempDevice.setPlaceID(Utils.getLatestPlaceIdUsed(this));

                AppearanceDevice deviceAppearance = mAppearances.get(uuidHash31A);
                if (deviceAppearance != null) {
                    // The name is the short name plus the offset from MIN_DEVICE_ID. For example,
                    // if MIN_DEVICE_ID were 32768, ID 32770 would give "Fan 2".
                    mTempDevice.setName(deviceAppearance.getShortName().trim() + " "
                            + (deviceIdSrc - com.lorvivio.havellssmart.ui.utils.Constants.MIN_DEVICE_ID));
                    mTempDevice.setAppearance(deviceAppearance.getAppearanceType());
                    // With a cached appearance, the appearance query is skipped and the chain
                    // starts at model low.
                    mCurrentRequestState = ConfigModelApi.DeviceInfo.MODEL_LOW;
                    ConfigModel.getInfo(mTempDevice.getDeviceID(), ConfigModelApi.DeviceInfo.MODEL_LOW);
                } else {
                    mTempDevice.setName(getString(R.string.unknown) + " "
                            + (deviceIdSrc - com.lorvivio.havellssmart.ui.utils.Constants.MIN_DEVICE_ID));
                    mCurrentRequestState = ConfigModelApi.DeviceInfo.APPEARANCE;
                    ConfigModel.getInfo(mTempDevice.getDeviceID(), ConfigModelApi.DeviceInfo.APPEARANCE);
                }

                // The device is saved before any reply comes in, and the returned object replaces
                // mTempDevice so that later steps update the stored record.
                mTempDevice = mDeviceManager.createOrUpdateDevice(mTempDevice, true);

                break;
            case CONFIG_INFO:
                deviceIdSrc = event.data.getInt("DeviceIdSrc");
                // DEVICEINFO is an ordinal into the DeviceInfo enum; each reply saves what it
                // carries and sends the next query.
                ConfigModelApi.DeviceInfo deviceInfo = ConfigModelApi.DeviceInfo.values()[event.data.getInt("DEVICEINFO")];
                if (deviceInfo == ConfigModelApi.DeviceInfo.APPEARANCE) {
                    long info = event.data.getLong("DEVICEINFORMATION");
                    deviceAppearance = new AppearanceDevice((int) info, null);
                    mTempDevice.setName(deviceAppearance.getShortName() + " "
                            + (deviceIdSrc - com.lorvivio.havellssmart.ui.utils.Constants.MIN_DEVICE_ID));
                    mTempDevice.setAppearance(deviceAppearance.getAppearanceType());
                    mTempDevice = mDeviceManager.createOrUpdateDevice(mTempDevice, true);
                    mCurrentRequestState = ConfigModelApi.DeviceInfo.MODEL_LOW;
                    ConfigModel.getInfo(deviceIdSrc, ConfigModelApi.DeviceInfo.MODEL_LOW);
                } else if (deviceInfo == ConfigModelApi.DeviceInfo.MODEL_LOW) {
                    long modellow = event.data.getLong("DEVICEINFORMATION");
                    mTempDevice.setModelLow(modellow);
                    mTempDevice = mDeviceManager.createOrUpdateDevice(mTempDevice, true);
                    mCurrentRequestState = ConfigModelApi.DeviceInfo.MODEL_HIGH;
                    ConfigModel.getInfo(deviceIdSrc, ConfigModelApi.DeviceInfo.MODEL_HIGH);
                } else if (deviceInfo == ConfigModelApi.DeviceInfo.MODEL_HIGH) {
                    long modelhigh = event.data.getLong("DEVICEINFORMATION");
                    mTempDevice.setModelHigh(modelhigh);
                    mTempDevice = mDeviceManager.createOrUpdateDevice(mTempDevice, true);
                    mCurrentRequestState = null;
                    // Every model the device supports is queued. Group counts are asked one model
                    // at a time, starting with the head.
                    mModelsToQueryForGroups.addAll(mTempDevice.getModelsSupported());
                    if (!mModelsToQueryForGroups.isEmpty()) {
                        GroupModel.getNumberOfModelGroupIds(mTempDevice.getDeviceID(), mModelsToQueryForGroups.peek());
                    } else {
                        associationComplete(true, mTempDevice.getDeviceID());
                    }
                } else {
                    // Any other info type in a reply ends the association as a failure.
                    associationComplete(false, 0);
                }
                break;
            case GROUP_NUMBER_OF_MODEL_GROUPIDS:
                int numGroups = event.data.getInt("NUMGROUPIDS");
                int model = event.data.getInt("MODELNO");
                Integer expectedModel = mModelsToQueryForGroups.peek();
                deviceIdSrc = event.data.getInt("DeviceIdSrc");

                // Replies for a different model or device, or with no query awaited, are ignored
                // and the queue is left unchanged.
                if (expectedModel != null && expectedModel == model && mTempDevice.getDeviceID() == deviceIdSrc) {
                    if (numGroups > 0) {
                        if (mTempDevice.getNumGroups() > 0) {
                            // The device keeps the smallest group count reported by its models.
                            // Counts 4 then 2 give 2; a first count of 3 on a device with 0 gives
                            // 3; a reply of 0 changes nothing.
                            int ngroups = Math.min(mTempDevice.getNumGroups(), numGroups);
                            mTempDevice.setNumGroups(ngroups);
                        } else {
                            mTempDevice.setNumGroups(numGroups);
                        }
                    }

                    // The head is removed only after its reply is handled, so peek always names
                    // the model now being queried.
                    mModelsToQueryForGroups.remove();
                    if (mModelsToQueryForGroups.isEmpty()) {
                        mTempDevice = mDeviceManager.createOrUpdateDevice(mTempDevice, true);
                        associationComplete(true, mTempDevice.getDeviceID());
                    } else {
                        GroupModel.getNumberOfModelGroupIds(mTempDevice.getDeviceID(), mModelsToQueryForGroups.peek());
                    }
                }
                break;
            case TIMEOUT:
                // Each expected-message code decides how the chain reacts to a missing reply. This
                // code ends the association as a failure.
                if (event.data.getInt("EXPECTEDMESSAGE") == 102) {
                    associationComplete(false, 0);
                } else if (event.data.getInt("EXPECTEDMESSAGE") == 209) {
                    deviceIdSrc = event.data.getInt("DeviceIdSrc");
                    // For this code the chain skips the step whose reply did not come and goes on
                    // from mCurrentRequestState; the device gets a generic name if the appearance
                    // is missing.
                    if (mCurrentRequestState == ConfigModelApi.DeviceInfo.APPEARANCE) {
                        // continue with where it left off
                        mTempDevice.setName(getString(R.string.device) + " "
                                + (deviceIdSrc - com.lorvivio.havellssmart.ui.utils.Constants.MIN_DEVICE_ID));
                        mTempDevice = mDeviceManager.createOrUpdateDevice(mTempDevice, true);
                        mCurrentRequestState = ConfigModelApi.DeviceInfo.MODEL_LOW;
                        ConfigModel.getInfo(deviceIdSrc, ConfigModelApi.DeviceInfo.MODEL_LOW);
                    } else if (mCurrentRequestState == ConfigModelApi.DeviceInfo.MODEL_LOW) {
                        mCurrentRequestState = ConfigModelApi.DeviceInfo.MODEL_HIGH;
                        ConfigModel.getInfo(deviceIdSrc, ConfigModelApi.DeviceInfo.MODEL_HIGH);
                    } else if (mCurrentRequestState == ConfigModelApi.DeviceInfo.MODEL_HIGH) {
                        mCurrentRequestState = null;
                        // A timeout on model high still counts as success, with the values
                        // gathered so far.
                        associationComplete(true, deviceIdSrc);
                    }
                } else if (event.data.getInt("EXPECTEDMESSAGE") == 203) {
                    deviceIdSrc = event.data.getInt("DeviceIdSrc");
                    // The models not yet asked are dropped, so a later association asks only its
                    // own.
                    mModelsToQueryForGroups.clear();
                    associationComplete(true, deviceIdSrc);
                }
                // This check is a separate if, not part of the chain above. On this code the
                // activity restarts itself after a toast.
                if (event.data.getInt("EXPECTEDMESSAGE") == 204) {
                    Toast.makeText(this, "TIMEOUT! Area did not apply.", Toast.LENGTH_SHORT).show();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    });

                }
                break;
            case GROUP_MODEL_GROUPID:
                int groupId = event.data.getInt("GROUPID");
                final int id = event.data.getInt("DeviceIdSrc");
                // Only the reply for the device currently being given an area is handled; others
                // are ignored.
                if (mDeviceToApply.getDeviceID() == id) {
                    mDeviceManager.createOrUpdateDevice(mDeviceToApply, true);

                    // The head is removed before peekNextOperation runs, so the next queued device
                    // is processed.
                    mDevicesToAdd.remove();
                    if (!peekNextOperation()) {
                        progressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DebugScanDeviceActivity.this, "Area applied!", Toast.LENGTH_SHORT).show();
                                // restart this activity
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                            }
                        });

                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Sends the area request for the head of mDevicesToAdd and returns true. It returns false when
     * the queue is empty or the device has no free group slot. IDs with no stored device are
     * dequeued, and the next one is tried by recursion.
     */
    private boolean peekNextOperation() {
        if (!mDevicesToAdd.isEmpty()) {
            Integer id = mDevicesToAdd.peek();
            mDeviceToApply = dbManager.getDeviceByDeviceId(id);
            if (mDeviceToApply == null) {
                mDevicesToAdd.remove();
                return peekNextOperation();
            }
            List<Integer> groups = (List<Integer>) mDeviceToApply.getGroupsList();
            // find a free group slot
            int groupIndex = groups.indexOf(0);
            // A full device is dequeued and reported, and processing stops there, so any devices
            // queued after it are not handled in this call.
            if (groupIndex == Constants.INVALID_VALUE) {
                mDevicesToAdd.remove();
                Toast.makeText(this, "Maximum areas reached. Un-select one area first.", Toast.LENGTH_SHORT).show();
                return false;
            }

            mDeviceToApply.setGroup(groupIndex, mArea.getAreaID());
            // The assignment is recorded in mDeviceToApply first and saved only when the
            // GROUP_MODEL_GROUPID reply arrives.
            GroupModel.setModelGroupId(mDeviceToApply.getDeviceID(), 255,
                    groupIndex, 0, mArea.getAreaID());
            return true;
        }
        return false;
    }

    private void associationComplete(final boolean success, final int deviceId) {
        // Undoes the retry count of 7 set when association started.
        MeshLibraryManager.getInstance().setRetryCount(0);
        if (searchProgressDialog != null) {
            // The dialog is dismissed on the UI thread because this can run from a mesh event on
            // another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchProgressDialog.dismiss();
                }
            });

        }
        if (success) {
            if (dialog != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        dialog = null;
                    }
                });
            }

            // On success the discovery state is wiped, so the device just associated is not shown
            // again without a new scan.
            unassociatedDeviceList.clear();
            mDiscoveredDevices.clear();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    circleLayout.removeAllViews();
                }
            });
            // A control screen opens only when the ID differs from Constants.INVALID_VALUE.
            if (deviceId != Constants.INVALID_VALUE) {
                // On success open control activity.
                Intent intent = new Intent(getApplicationContext(), DebugFanControlActivity.class);
                intent.putExtra(KEY_DEVICE_ID, deviceId);
                startActivity(intent);
            }

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Failure disables the button until another device label is tapped.
                    btnAssociate.setEnabled(false);
                    btnAssociate.setTextColor(Color.GRAY);
                }
            });
            Toast.makeText(this, getString(R.string.association_failed), Toast.LENGTH_SHORT).show();
            if (dialog != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        dialog = null;
                    }
                });

            }
        }
    }

    public void updateList(final ArrayList<ScanDevice> mDevicesToBeUpdated) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result of getAllDevicesList is not used here.
                mDeviceManager.getAllDevicesList();
                for (int i = 0; i < mDevicesToBeUpdated.size(); i++) {
                    // Devices with a null or empty UUID are skipped, because the tail lookup below
                    // needs the characters.
                    if (mDevicesToBeUpdated.get(i).uuid == null || mDevicesToBeUpdated.get(i).uuid.isEmpty()) {
                        continue;
                    }
                    String uuidStr = mDevicesToBeUpdated.get(i).uuid.toString().replace("-", "");
                    final String deviceToLookFor = "283638";
                    // Only devices whose last 12 UUID hex characters contain the marker string are
                    // drawn. For example, the dashless 32-character UUID gives its characters 20
                    // to 31.
                    final String uuidTail = uuidStr.substring(uuidStr.length() - 12, uuidStr.length());
                    boolean isFound = uuidTail.contains(deviceToLookFor);
                    if (isFound) {
                        // Both branches add a view only for a UUID not yet listed; the first
                        // branch is the empty-list case.
                        if (unassociatedDeviceList.size() <= 0) {
                            unassociatedDeviceList.add(mDevicesToBeUpdated.get(i).uuid);
                            addTextViewForFoundDevices(mDevicesToBeUpdated.get(i), i);
                            continue;
                        } else {
                            if (!unassociatedDeviceList.contains(mDevicesToBeUpdated.get(i).uuid)) {
                                unassociatedDeviceList.add(mDevicesToBeUpdated.get(i).uuid);
                                addTextViewForFoundDevices(mDevicesToBeUpdated.get(i), i);
                            }
                        }
                    }
                }
                // The found ring becomes visible once at least one device has been drawn;
                // startScanning hides it again.
                if (unassociatedDeviceList.size() > 0) {
                    device_found_ring.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Each view gets a fresh id, since a device's list position shifts as others get their
     * appearance. A tap selects the device and restyles every view by id, highlighting only this
     * one.
     */
    private void addTextViewForFoundDevices(final ScanDevice scandeviceList, final int i) {
        TextView textView = new TextView(this);
        // Each view gets a fresh generated ID, because its list position changes as other devices
        // get their appearance.
        textView.setId(View.generateViewId());
        textViewIds.add(textView.getId());
        textView.setText(scandeviceList.getName().trim());
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.img_clileing_fan, 0, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);
        circleLayout.addView(textView);

        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDeviceSelected = scandeviceList;
                btnAssociate.setEnabled(true);
                btnAssociate.setTextColor(Color.WHITE);

                // Every label is restyled on each tap: the tapped one is bold, blue and larger
                // with the selected icon, and the others are reset to the default style.
                for (int k = 0; k < textViewIds.size(); k++) {
                    if (textView.getId() == textViewIds.get(k)) {
                        textView.setTypeface(null, Typeface.BOLD);
                        textView.setTextColor(Color.BLUE);
                        textView.setTextSize(16);
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.img_ceiling_fan_selected, 0, 0);
                    } else {
                        TextView textViewNew = (TextView) findViewById(textViewIds.get(k));
                        textViewNew.setTypeface(null, Typeface.NORMAL);
                        textViewNew.setTextColor(Color.WHITE);
                        textViewNew.setTextSize(12);
                        textViewNew.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.img_clileing_fan, 0, 0);
                    }
                }
            }
        });
    }

    /**
     * Only devices whose appearance is known are returned, so unseen appearances hide a device.
     * Gateways are excluded both by appearance value and by a name containing "csrmeshgw", checked
     * in lower case.
     */
    public ArrayList<ScanDevice> getDiscoveredDevices() {
        ArrayList<ScanDevice> filteredList = new ArrayList<ScanDevice>();

        // Remove gateway device. Devices can also be filtered by a flag or an appearance value
        for (ScanDevice item : mDiscoveredDevices) {
            if (item.hasAppearance()) {
                if (item.getAppearance() != AppearanceDevice.GATEWAY_APPEARANCE &&
                        !item.getName().toLowerCase().contains("csrmeshgw")) {
                    filteredList.add(item);
                }
            }
        }
        return filteredList;
    }
}
