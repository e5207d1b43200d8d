/*
 * Lets the user choose which devices belong to one area, then writes each change to the devices
 * over the mesh, one device at a time. onCreate loads the area named by the intent, keeps only
 * devices with groups and a 0 entry in their groups list, and hands them to DevicePickerAdapter.
 * The home button moves the adapter's pending delete and add ids into two queues.
 * peekNextOperation sends the change at a queue head, and onEvent, on the matching
 * GROUP_MODEL_GROUPID reply, saves the device, dequeues it and starts the next one. Deletions run
 * before additions.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.Constants;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.GroupModel;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Area;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.injector.components.DaggerDevicesPickerActivityComponent;
import com.lorvivio.havellssmart.injector.modules.DevicesPickerActivityModule;
import com.lorvivio.havellssmart.ui.adapters.DevicePickerAdapter;
import com.lorvivio.havellssmart.ui.fragments.Utils;
import com.lorvivio.havellssmart.ui.interfaces.AreasInterface;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.inject.Inject;

/**
 * The device selection screen for a given area.
 */
public class DevicesPickerActivity extends DaggerAppCompatActivity implements SearchView.OnQueryTextListener, AreasInterface {
    public static final String TAG = "DevicesPickerActivity";

    @Inject
    DeviceManager mDeviceManager;
    @Inject
    DBManager dbManager;

    private RecyclerView mRecyclerView;
    private RelativeLayout mEmptyView;
    private Toolbar mToolbar;
    private List<Device> mDevicesData;
    private Area mArea;
    /**
     * Device ids still to be added to the area. The head is the one in flight, and it stays queued
     * until onEvent receives its reply or peekNextOperation drops it.
     */
    private Queue<Integer> mDevicesToAdd = new LinkedList<>();
    /**
     * Device ids still to be removed from the area. This queue is drained completely before any
     * add is sent.
     */
    private Queue<Integer> mDevicesToDelete = new LinkedList<>();
    /**
     * Device whose group change was sent last, or null before the first send. onEvent ignores
     * replies from any other source id, and peekNextOperation overwrites this field each time it
     * looks up a queued id.
     */
    private Device mDeviceToApply = null;
    /**
     * Non-null only once a first change has been sent from onOptionsItemSelected, which is also
     * what lets a TIMEOUT event close the screen.
     */
    private ProgressDialog progressDialog;
    private DevicePickerAdapter mAdapter;
    /**
     * Intent extra holding the area id. Without it, Constants.INVALID_VALUE is looked up, and a
     * null area closes the screen in onCreate.
     */
    public static String KEY_AREA_ID = "id";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_list);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.devices));
        // The up arrow is replaced with a done icon because the home item is the commit button
        // handled in onOptionsItemSelected.
        getSupportActionBar().setHomeAsUpIndicator(Utils.getDrawable(this, R.drawable.ic_done_white_24dp));
        new ColorDrawable();
        getSupportActionBar().setElevation(0);
        mRecyclerView = findViewById(R.id.list);
        mEmptyView = findViewById(R.id.empty_view);

        ((LinearLayout) findViewById(R.id.add_group)).setVisibility(View.GONE);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Orientation 1 is DividerItemDecoration's vertical orientation, which matches the
        // vertical LinearLayoutManager.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        int areaId = getIntent().getIntExtra(KEY_AREA_ID, Constants.INVALID_VALUE);
        mArea = dbManager.getArea(areaId);
        // When no area matches, the screen finishes without building the adapter or registering on
        // the bus, so onDestroy must skip unregistering.
        if (mArea == null) {
            Toast.makeText(DevicesPickerActivity.this, "No area found", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Ids of the devices that the database already lists in this area, passed to the
            // adapter alongside the candidate devices.
            List<Integer> areaDeviceIds = new ArrayList<>();
            List<Device> devices = dbManager.getDevicesInArea(mArea.getAreaID());
            for (int i = 0; i < devices.size(); i++) {
                areaDeviceIds.add(devices.get(i).getId());
            }

            // The loop below removes entries from this list in place, and the list then stays the
            // unfiltered source for search.
            mDevicesData = mDeviceManager.getAllDevicesList();
            // Keep only devices that still have a free group slot
            for (Iterator<Device> iterator = mDevicesData.iterator(); iterator.hasNext(); ) {
                Device device = iterator.next();
                int numGroups = device.getNumGroups();
                device.getGroupsList().size();
                // A device is kept only when numGroups is positive and some slot in its groups
                // list holds 0. For example, groups [3, 0, 0, 0] is kept, while [3, 5, 7, 9], or
                // any device with numGroups 0, is removed, even if it is already in this area.
                if (!(numGroups > 0 && device.getGroupsList().contains(0))) {
                    iterator.remove();
                }
            }

            mAdapter = new DevicePickerAdapter(mDevicesData, areaDeviceIds, this, this);
            mRecyclerView.setAdapter(mAdapter);

            // Registration happens only on this branch and after the adapter is set, so onEvent
            // receives mesh responses only once the list is built.
            App.bus.register(this);
        }
    }

    /**
     * Shows exactly one of the list and the empty view.
     */
    @Override
    public void showEmptyView(boolean show) {
        if (show) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void goToAreasControl(int deviceID) {
        // Not needed
    }

    /**
     * AreasInterface callback with no action on this screen.
     */
    @Override
    public void goToAreasActivity(int deviceId) {

    }

    /**
     * Reports Constants.INVALID_VALUE for every area id instead of a count.
     */
    @Override
    public int getNumberDevicesInArea(int areaId) {
        return Constants.INVALID_VALUE;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home (done) item commits the selection: the adapter's pending ids are appended to
        // the queues, and null lists are skipped.
        if (itemId == android.R.id.home) {
            List<Integer> devicesToAdd = mAdapter.getDevicesToAdd();
            List<Integer> devicesToDelete = mAdapter.getDevicesToDelete();
            if (devicesToAdd != null) {
                mDevicesToAdd.addAll(devicesToAdd);
            }
            if (devicesToDelete != null) {
                mDevicesToDelete.addAll(devicesToDelete);
            }

            if (mDevicesToAdd.isEmpty() && mDevicesToDelete.isEmpty()) {
                /*Immediately finish*/
                finish();
            } else if (peekNextOperation()) {
                // The dialog appears only after peekNextOperation has sent a first change, and
                // onEvent dismisses it when no further operation starts. A false result finishes
                // the screen right away.
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Changes in progress...");
                progressDialog.show();
            } else {
                /*Operation failed*/
                finish();
            }
            // The home press is consumed in every branch, so the default up navigation never runs.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the next operation on mDevicesToDelete or, once it is empty, mDevicesToAdd.
     *
     * @return true if an operation was started, false otherwise
     */
    private boolean peekNextOperation() {
        // Deletes take priority: adds are examined only once the delete queue is empty.
        if (!mDevicesToDelete.isEmpty()) {
            int key = mDevicesToDelete.peek();
            mDeviceToApply = dbManager.getDevice(key);
            // An id with no device in the database is dropped, and the method recurses to the next
            // id across both queues. A run of missing ids is therefore skipped in one call.
            if (mDeviceToApply == null) {
                mDevicesToDelete.remove();
                return peekNextOperation();
            } else {
                // Slot index that currently holds this area's id. indexOf returns -1 when the
                // device has no such slot.
                int i = mDeviceToApply.getGroupsList().indexOf(mArea.getAreaID());
                // On failure the id is dropped, a toast is shown and false is returned. Both
                // callers treat false like empty queues, so ids still queued after this one are
                // not sent.
                if (i == Constants.INVALID_VALUE) {
                    mDevicesToDelete.remove();
                    Toast.makeText(this, "Maximum areas reached. Un-select one area first.", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The slot is cleared locally, and the same slot index is sent with group 0. The
                // local change is saved to the database only in onEvent, after the device replies.
                // For groups [7, 3, 0, 0] and area 3, slot 1 becomes 0, giving [7, 0, 0, 0].
                mDeviceToApply.setGroup(i, 0);
                GroupModel.setModelGroupId(mDeviceToApply.getDeviceID(), 255, i, 0, 0);
            }
            // The head id stays queued, and onEvent removes it once the reply arrives.
            return true;
        } else if (!mDevicesToAdd.isEmpty()) {
            int key = mDevicesToAdd.peek();
            mDeviceToApply = dbManager.getDevice(key);
            if (mDeviceToApply == null) {
                mDevicesToAdd.remove();
                return peekNextOperation();
            } else {
                // First free slot, meaning the first 0 entry. For groups [7, 3, 0, 0], adding area
                // 5 uses slot 2, giving [7, 3, 5, 0].
                int i = mDeviceToApply.getGroupsList().indexOf(0);
                if (i == Constants.INVALID_VALUE) {
                    mDevicesToAdd.remove();
                    Toast.makeText(this, "Maximum areas reached. Un-select one area first.", Toast.LENGTH_SHORT).show();
                    return false;
                }
                mDeviceToApply.setGroup(i, mArea.getAreaID());
                // Differs from the delete send only in carrying the area id instead of 0 as the
                // group value.
                GroupModel.setModelGroupId(mDeviceToApply.getDeviceID(), 255, i, 0, mArea.getAreaID());
            }
            return true;
        }
        // Both queues are empty, so nothing was started.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed on pause, but the bus stays registered until onDestroy, so
        // replies can still advance the queues while the screen is paused.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Typing in the search action view drives onQueryTextChange.
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour; filtering
        // happens on each text change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the full mDevicesData each time rather than the current results, so shortening
        // the query widens the list again.
        final List<Device> filteredModelList = filter(mDevicesData, newText);
        mAdapter.animateTo(filteredModelList);
        mRecyclerView.scrollToPosition(0);
        return true;
    }

    private List<Device> filter(List<Device> models, String query) {
        // Both sides are lowercased, so the match is a case-insensitive substring test. "lamp" or
        // "LAMP" matches a device named "Desk Lamp", and an empty query matches every device.
        query = query.toLowerCase();

        final List<Device> filteredModelList = new ArrayList<>();
        for (final Device model : models) {
            final String text = model.getName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Registered only when an area was found.
        if (mArea != null) {
            App.bus.unregister(this);
        }
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Builds a component from the app component and a DevicesPickerActivityModule bound to
        // this activity, then injects mDeviceManager and dbManager into this instance.
        DaggerDevicesPickerActivityComponent.builder()
                .appComponent(appComponent)
                .devicesPickerActivityModule(new DevicesPickerActivityModule(this))
                .build()
                .inject(this);
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        // Otto delivers posted MeshResponseEvents to this subscriber while it is registered; only
        // group-id replies and timeouts are handled.
        switch (event.what) {
            case GROUP_MODEL_GROUPID:
                // GROUPID is the group value carried by the reply, and DeviceIdSrc is the id of
                // the replying device.
                final int groupID = event.data.getInt("GROUPID");
                final int deviceIdSrc = event.data.getInt("DeviceIdSrc");
                // Replies from other devices, or before any change was sent, are ignored; only the
                // device in flight advances the queues.
                if (mDeviceToApply != null && mDeviceToApply.getDeviceID() == deviceIdSrc) {
                    // The local slot change made by peekNextOperation is saved before the queue
                    // advances.
                    mDeviceManager.createOrUpdateDevice(mDeviceToApply, true);
                    // A reply with group 0 completes the delete at the head of the delete queue;
                    // any other value completes the add at the head of the add queue.
                    if (groupID == 0) {
                        mDevicesToDelete.remove();
                    } else {
                        mDevicesToAdd.remove();
                    }
                    if (!peekNextOperation()) {//if no more operations
                        // Reached when both queues are empty, and also when peekNextOperation
                        // fails on a device without a usable slot.
                        progressDialog.dismiss();
                        Toast.makeText(DevicesPickerActivity.this, "Area applied!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
            case TIMEOUT:
                final int expectedMsg = event.data.getInt("EXPECTEDMESSAGE");
                // Only timeouts for expected message 204 end the screen, once the changes are in
                // progress; other timeouts are ignored.
                if (expectedMsg == 204 && progressDialog != null) {
                    progressDialog.dismiss();
                    finish();
                    Toast.makeText(DevicesPickerActivity.this, "TIMEOUT!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
