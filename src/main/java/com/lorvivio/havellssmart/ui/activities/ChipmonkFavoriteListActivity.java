/*
 * Shows the devices marked as favourites, lets the user open a device's control screen and remove
 * it from favourites. onResume reloads the favourites, shows or hides the empty message, builds a
 * new DeviceListAdapter and installs the list's long-press handler, which asks for confirmation,
 * clears the flag in the database and drops the row. Tapping a row checks the mesh connection
 * through MeshLibraryManager and, when it is ready, starts the light, fan or tunable control
 * screen for the device's type. The add menu item opens ChipmonkFavoriteAddActivity, and coming
 * back from it runs onResume again so new favourites appear.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.ui.utils.CommonClass;
import com.lorvivio.havellssmart.ui.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ChipmonkFavoriteListActivity extends DaggerAppCompatActivity {


    private DBManager dbManager;
    private DeviceManager mDeviceManager;
    @BindView(R.id.lv_favorite_list)
    ListView lvFavoriteList;
    private Toolbar toolbar;
    private List<Device> favoriteDevices;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Static so onPause can cancel the toast last shown by a row tap or a delete.
     */
    public static Toast toast;
    @BindView(R.id.txt_no_favourite_devices)
    TextView txtNoFavouriteDevices;
    /**
     * Refreshed from MeshLibraryManager on each row tap; the control screens open only when both
     * this and isServiceAvailable are true.
     */
    private boolean isChannelReady;
    private boolean isServiceAvailable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chipmonk_favorite_list);
        ButterKnife.bind(this);
        // The title goes into the toolbar's own text view; the default title is hidden below so
        // only one shows.
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView textView = (TextView)toolbar.findViewById(R.id.toolbar_title);
        textView.setText("Favourite Devices");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        dbManager = new DBManager(App.get(this));
        mDeviceManager = new DeviceManager(App.get(ChipmonkFavoriteListActivity.this), dbManager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (toast != null){
            toast.cancel();
        }
    }

    /**
     * Draws one row per favourite from the list it was built with, which is the same list object
     * as the activity's favoriteDevices, so removals from that list show up after
     * notifyDataSetChanged.
     */
    class DeviceListAdapter extends ArrayAdapter<Device> {
        Context context;
        int layoutResourceId;
        List<Device> devices;

        public DeviceListAdapter(Context context, int layoutResourceId, List<Device> device) {
            super(context, layoutResourceId, device);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.devices = device;
        }

        /**
         * Replaces the list getView reads with a copy of newlist and asks for a redraw.
         */
        public void updateDevice(List<Device> newlist)
        {
            devices = new ArrayList<Device>(newlist);
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DeviceHolder dHolder = null;
            // A new row is inflated and its views cached in a DeviceHolder stored as the tag; a
            // reused row takes its holder from the tag.
            if (convertView == null) {
                LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                convertView = inflater.inflate(layoutResourceId, parent, false);
                dHolder = new DeviceHolder();
                dHolder.txtDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
                dHolder.deviceRow = (RelativeLayout) convertView.findViewById(R.id.device_row);
                dHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.iv_area_icon);
                convertView.setTag(dHolder);
            }
            else {
                dHolder = (DeviceHolder) convertView.getTag();
            }

            // A null uuid, or an identity matching none of the constants, leaves the row without
            // an icon.
            String uuidString = devices.get(position).getUuidString();

            // Cleared first so a recycled row does not keep the previous device's icon.
            dHolder.deviceIcon.setImageDrawable(null);
            if (uuidString != null){
                String deviceIdentity = CommonClass.getDeviceIdentity(uuidString);
                // Matching starts only when an identity came back; light and light-chipmonk share
                // the bulb icon with tunable, and fan gets the fan icon.
                if (deviceIdentity != null){
                    if (deviceIdentity.equals(Constants.LIGHT) || deviceIdentity.equals(Constants.LIGHT_CHIPMONK)){
                        dHolder.deviceIcon.setImageResource(R.drawable.img_bulb_icon);
                    }else if (deviceIdentity.equals(Constants.TUNABLE)){
                        dHolder.deviceIcon.setImageResource(R.drawable.img_bulb_icon);
                    }else if (deviceIdentity.equals(Constants.FAN)){
                        dHolder.deviceIcon.setImageResource(R.drawable.img_clileing_fan);
                    }
                }
            }
            if (devices != null && devices.size() > 0) {

                if (devices != null && devices.size() > 0) {
                    final Device device = devices.get(position);
                    dHolder.txtDeviceName.setText(device.getName());

                    dHolder.deviceRow.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The row takes the touches, so it hands the long press to the list's remove dialog.
                            lvFavoriteList.getOnItemLongClickListener().onItemLongClick(lvFavoriteList, v, position, position);
                            // Returning true consumes the long press, so it does not also count as
                            // a click on the row.
                            return true;
                        }
                    });

                    // Opens the control screen matching the device type once the mesh network is ready
                    dHolder.deviceRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both flags are read fresh on each tap, so a connection that comes up
                            // while the screen is open is picked up on the next tap.
                            isChannelReady = MeshLibraryManager.getInstance().isChannelReady();
                            isServiceAvailable = MeshLibraryManager.getInstance().isServiceAvailable();
                            if (isChannelReady && isServiceAvailable){
                                String uuidString = device.getUuidString();
                                String deviceIdentity = CommonClass.getDeviceIdentity(uuidString);

                                if (deviceIdentity != null){
                                    // Light and light-chipmonk devices both go to LightActivity
                                    // with the id and name; a type outside the three checked
                                    // leaves the tap with no effect.
                                    if (deviceIdentity.equals(Constants.LIGHT) || deviceIdentity.equals(Constants.LIGHT_CHIPMONK)){
                                        int deviceId = device.getDeviceID();

                                        Intent lightlistIntent = new Intent(getApplicationContext(), LightActivity.class);
                                        lightlistIntent.putExtra(LightActivity.DEVICE_ID,device.getDeviceID());
                                        lightlistIntent.putExtra(LightActivity.DEVICE_NAME,device.getName());
                                        startActivity(lightlistIntent);
                                    }else if (deviceIdentity.equals(Constants.FAN)){
                                        Intent intent = new Intent(getApplicationContext(), ChipMonkFanControlActivity.class);
                                        // This screen's id key is the literal "DEVICE_ID" rather
                                        // than a constant of the target class.
                                        intent.putExtra("DEVICE_ID", device.getDeviceID());
                                        startActivity(intent);
                                    }else if (deviceIdentity.equals(Constants.TUNABLE)){
                                        int deviceId = device.getDeviceID();
                                        Intent intent = new Intent(getApplicationContext(), TunnableActivity.class);
                                        intent.putExtra(TunnableActivity.DEVICE_ID,deviceId);
                                        startActivity(intent);
                                    }
                                }
                            }else {
                                // When not ready, the tap only shows a waiting message near the
                                // top, 200 pixels down; makeText is static, so it runs even while
                                // the field is still null.
                                toast = toast.makeText(getApplicationContext(), "Please wait, connecting to network", toast.LENGTH_LONG);
                                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 200);
                                toast.show();
                            }
                        }
                    });
                }
            }
            return convertView;
        }
    }

    static class DeviceHolder {
        TextView txtDeviceName;
        RelativeLayout deviceRow;
        ImageView deviceIcon;
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        favoriteDevices = dbManager.getAllDevicesByFavorite(true);

        // The empty-favourites message is shown for a size of 0 and hidden otherwise.
        if (favoriteDevices.size() > 0){
            txtNoFavouriteDevices.setVisibility(View.GONE);
        }else {
            txtNoFavouriteDevices.setVisibility(View.VISIBLE);
        }

        deviceListAdapter = new DeviceListAdapter(getApplicationContext(), R.layout.favourite_device_listview_layout, favoriteDevices);
        // Rebuilt on each resume; it reads favoriteDevices and deviceListAdapter from the fields
        // when the user confirms, so it acts on the load currently shown.
        lvFavoriteList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChipmonkFavoriteListActivity.this);
                builder.setTitle("Lorvivio Smart");
                builder.setMessage("Are you sure you want to delete the device from favourites?");

                builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // position is the row long-pressed when the dialog opened; the device is
                        // looked up when DELETE is pressed. Example: confirming on row 2 of 3
                        // unflags and stores that device, removes it, and the list redraws with 2
                        // rows.
                        Device device = favoriteDevices.get(position);
                        device.setFavourite(false);
                        dbManager.createOrUpdateDevice(device);
                        favoriteDevices.remove(device);
                        deviceListAdapter.notifyDataSetChanged();

                        // Only the change to an empty list shows the message here; it is hidden
                        // again on the next resume that finds favourites.
                        if (favoriteDevices.size() == 0){
                            txtNoFavouriteDevices.setVisibility(View.VISIBLE);
                        }

                        toast = toast.makeText(getApplicationContext(), "Device deleted from favourites.", toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 200);
                        toast.show();
                    }
                });

                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog and leaves the favourite untouched.
                        dialog.cancel();
                    }
                });

                builder.show();
                // The row's own long-press listener returns true regardless of this value.
                return false;
            }
        });
        lvFavoriteList.setAdapter(deviceListAdapter);
        deviceListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The home menu supplies the add item that leads to the picker of non-favourite devices.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case R.id.action_add_new_device:
                Intent addDevicesIntent = new Intent(getApplicationContext(), ChipmonkFavoriteAddActivity.class);
                // No result is awaited; the favourites added there show up because onResume
                // reloads on return.
                startActivity(addDevicesIntent);
                break;

            case android.R.id.home:
                onBackPressed();
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
