/*
 * Shows one row per device in the given list, with the device's name in the row. Row views are
 * recycled through a holder stored in each view's tag, so each row is inflated only once. The list
 * is the caller's own object, and counts and rows are read from it on every call.
 */
package com.lorvivio.havellssmart.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.model.devices.Device;

import java.util.List;

public class DeviceNotRespondingAdapter extends BaseAdapter {
    /**
     * Lists, by name, the devices that did not answer the schedule packets.
     */
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The list is kept by reference, not copied. Changes the caller makes show up after
     * notifyDataSetChanged, and a null list fails in getCount.
     */
    private List<Device> mList;

    public DeviceNotRespondingAdapter(Activity activity, List<Device> deviceList) {
        this.mContext = activity;
        this.mList = deviceList;
        mInflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the Device.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position: row 4 has id 4, and the id does not follow a device if
        // the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MyViewHolder holder;
        // Reuses a recycled row view and its holder instead of inflating a new one.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_devices_not_responding, viewGroup, false);
            holder = new MyViewHolder(view);
            view.setTag(holder);
        } else {
            // A recycled view already carries its holder in its tag, so the casts here and the
            // lookups in MyViewHolder happen only once per inflated row.
            holder = (MyViewHolder) view.getTag();
        }
        String name = mList.get(i).getName();
        // When the name is null, setText is skipped and the TextView keeps the text it already
        // had.
        if (name != null) {
            holder.deviceName.setText(name);
        }
        return view;
    }

    private class MyViewHolder {
        private TextView deviceName, roomName;

        public MyViewHolder(View root) {
            this.deviceName = root.findViewById(R.id.txt_device_name);
            this.roomName = root.findViewById(R.id.txt_room_name);
        }
    }
}
