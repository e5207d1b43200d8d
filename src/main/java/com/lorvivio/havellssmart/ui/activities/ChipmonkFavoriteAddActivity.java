/*
 * Lets the user pick devices that are not yet favourites and mark them as favourites. Each time
 * the screen resumes it reloads the non-favourite devices from the database, empties the selection
 * and builds a new DeviceListAdapter over them. Tapping a row toggles that device in
 * selectedDeviceIds, which the adapter also reads to draw check marks. The save menu item then
 * flags every selected device and writes it back before leaving. onCreate must bind the views and
 * create dbManager before onResume uses them.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.ui.utils.CommonClass;
import com.lorvivio.havellssmart.ui.utils.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChipmonkFavoriteAddActivity extends DaggerAppCompatActivity {

    private DeviceManager mDeviceManager;
    private DBManager dbManager;
    @BindView(R.id.lv_non_favorite_list)
    ListView lvNonFavoriteList;
    private Toolbar toolbar;
    private List<Device> nonfavoriteDevices;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Holds Device objects, not ids. It is cleared when onResume reloads the list, so entries
     * always refer to objects of the load shown.
     */
    private List<Device> selectedDeviceIds = new ArrayList<>();
    /**
     * Static so onPause can cancel whatever toast the empty-save check last showed; it is replaced
     * on each empty save.
     */
    public static Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chipmonk_favorite_add);
        ButterKnife.bind(this);
        dbManager = new DBManager(App.get(this));
        mDeviceManager = new DeviceManager(App.get(ChipmonkFavoriteAddActivity.this), dbManager);
        // The title goes into the toolbar's own text view, and the built-in title is hidden below
        // so it is not shown twice.
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView textView = (TextView)toolbar.findViewById(R.id.toolbar_title);
        textView.setText("Add to Favourites");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (toast != null){
            toast.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list each time the screen comes
        // back to the front.
        nonfavoriteDevices = dbManager.getAllDevicesByFavorite(false);
        selectedDeviceIds.clear();
        deviceListAdapter = new DeviceListAdapter(getApplicationContext(), R.layout.favourite_device_listview_layout, nonfavoriteDevices);
        lvNonFavoriteList.setAdapter(deviceListAdapter);
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favourite_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case R.id.action_save:
                // Saving needs at least one pick; with none, the user gets a toast instead and
                // stays on the screen.
                if (selectedDeviceIds.size() > 0) {
                    Iterator<Device> iter = selectedDeviceIds.iterator();
                    while (iter.hasNext()) {
                        Device id = iter.next();
                        // Each picked device is flagged and stored one at a time; with three
                        // picks, createOrUpdateDevice runs three times.
                        id.setFavourite(true);
                        dbManager.createOrUpdateDevice(id);
                    }
                    onBackPressed();
                    finish();
                }else{
                    // makeText is static, so calling it through the field runs even while toast is
                    // still null.
                    toast = toast.makeText(getApplicationContext(), "Please select atleast one device to save", toast.LENGTH_SHORT);
                    // Places the toast at the top, centred horizontally and shifted 200 pixels
                    // down.
                    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 200);
                    toast.show();
                }
                break;

            // The toolbar's up arrow leaves without saving, and the selection is dropped.
            case android.R.id.home:
                onBackPressed();
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Draws one row per device from the list handed in, which is the activity's
     * nonfavoriteDevices, and reads the activity's selectedDeviceIds to show which rows are
     * picked.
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
         * Swaps the list getView reads for a copy of newlist and asks the list view to redraw.
         */
        public void updateDevice(List<Device> newlist)
        {
            devices = new ArrayList<Device>(newlist);
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DeviceHolder dHolder = null;
            // Rows are recycled: a new row is inflated and its views cached in a DeviceHolder kept
            // as the tag, while a reused row gets its holder back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                convertView = inflater.inflate(layoutResourceId, parent, false);
                dHolder = new DeviceHolder();
                dHolder.txtDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
                dHolder.deviceRow = (RelativeLayout) convertView.findViewById(R.id.device_row);
                dHolder.ivChecked = (ImageView) convertView.findViewById(R.id.iv_slected_image);
                dHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.iv_area_icon);
                convertView.setTag(dHolder);
            }
            else {
                dHolder = (DeviceHolder) convertView.getTag();
            }

            // The icon follows the identity derived from the uuid. A null uuid, or an identity
            // matching none of the constants, leaves the row without an icon.
            String uuidString = devices.get(position).getUuidString();

            // Clearing first stops a recycled row from keeping the icon of the device it showed
            // before.
            dHolder.deviceIcon.setImageDrawable(null);
            if (uuidString != null){
                String deviceIdentity = CommonClass.getDeviceIdentity(uuidString);
                if (deviceIdentity.equals(Constants.LIGHT) || deviceIdentity.equals(Constants.LIGHT_CHIPMONK)){
                    dHolder.deviceIcon.setImageResource(R.drawable.img_bulb_icon);
                }else if (deviceIdentity.equals(Constants.TUNABLE)){
                    dHolder.deviceIcon.setImageResource(R.drawable.img_bulb_icon);
                }else if (deviceIdentity.equals(Constants.FAN)){
                    dHolder.deviceIcon.setImageResource(R.drawable.img_clileing_fan);
                }
            }
            if (devices != null && devices.size() > 0) {

                final DeviceHolder finalDHolder = dHolder;
                if (devices != null && devices.size() > 0) {
                    final Device device = devices.get(position);
                    finalDHolder.txtDeviceName.setText(device.getName());
                    // The check mark is set from the selection on every draw, since a reused row
                    // may still carry the mark of another device; 0 removes the background.
                    finalDHolder.ivChecked.setBackgroundResource(selectedDeviceIds.contains(device) ? R.drawable.img_checked : 0);

                    finalDHolder.deviceRow.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Returning false leaves the long press unhandled by this row.
                            return false;
                        }
                    });

                    // Toggles the device in the selection and its check mark
                    finalDHolder.deviceRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With an empty selection the device cannot be in it yet, so that
                            // branch just adds it; otherwise a second tap on a picked row removes
                            // it.
                            if(selectedDeviceIds != null && selectedDeviceIds.size() > 0){
                                if(selectedDeviceIds.contains(device)){
                                    selectedDeviceIds.remove(device);
                                    finalDHolder.ivChecked.setBackgroundResource(0);
                                }else {
                                    finalDHolder.ivChecked.setBackgroundResource(R.drawable.img_checked);
                                    selectedDeviceIds.add(device);
                                }
                            }else {
                                selectedDeviceIds.add(device);
                                finalDHolder.ivChecked.setBackgroundResource(R.drawable.img_checked);
                            }

                            // Redrawing makes every visible row recheck its mark against the
                            // selection.
                            notifyDataSetChanged();
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Caches a row's views so getView does not search the layout again when the row is reused.
     */
    static class DeviceHolder {
        TextView txtDeviceName;
        RelativeLayout deviceRow;
        ImageView ivChecked, deviceIcon;
    }

}
