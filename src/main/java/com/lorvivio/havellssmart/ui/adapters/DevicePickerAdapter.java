/*
 * Shows a list of devices, each with a checkbox, and tracks which database keys are ticked. The
 * constructor copies the preselected keys into mSelected, and the checkbox listeners change only
 * mSelected. getDevicesToAdd and getDevicesToDelete compare the two lists to give the changes to
 * save. animateTo swaps the devices shown and keeps the ticks. The host's empty view is updated
 * whenever the device list is set.
 */
package com.lorvivio.havellssmart.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.ui.interfaces.AreasInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkable device rows for choosing an area's devices. Devices are identified by their database
 * key (Device.getId()); the ones given as preselected start ticked.
 */
public class DevicePickerAdapter extends RecyclerView.Adapter<DevicePickerAdapter.ViewHolder> {
    private List<Device> mDevices;
    private List<Integer> mPreselected;
    private List<Integer> mSelected;
    private Context mContext;
    private AreasInterface mInterface;

    public DevicePickerAdapter(List<Device> devices, List<Integer> preselected, Context context, AreasInterface areasInterface) {
        // The devices are copied, so later changes to the caller's list do not change the rows
        // until animateTo is called.
        mDevices = new ArrayList<>(devices);
        mPreselected = preselected;
        // This is a separate copy, so ticking a box never changes mPreselected, which both diff
        // methods rely on.
        mSelected = new ArrayList<>(preselected);
        mContext = context;
        mInterface = areasInterface;
        mInterface.showEmptyView(mDevices.isEmpty());
    }

    /**
     * Keys ticked now that were not preselected.
     */
    public List<Integer> getDevicesToAdd() {
        // With preselected [1, 2] and ticked [2, 3], removing [1, 2] from [2, 3] gives [3] to add,
        // and getDevicesToDelete gives [1]. removeAll drops every matching Integer by equals.
        List<Integer> result = new ArrayList<>(mSelected);
        result.removeAll(mPreselected);
        return result;
    }

    /**
     * Preselected keys that are no longer ticked.
     */
    public List<Integer> getDevicesToDelete() {
        List<Integer> result = new ArrayList<>(mPreselected);
        result.removeAll(mSelected);
        return result;
    }

    /**
     * Shows the given devices instead; ticks are kept.
     */
    public void animateTo(List<Device> devices) {
        mDevices = new ArrayList<>(devices);
        notifyDataSetChanged();
        // A filter that matches nothing gives an empty list here and shows the host's empty view.
        // Ticks on devices that are hidden stay in mSelected.
        mInterface.showEmptyView(mDevices.isEmpty());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Integer key = mDevices.get(position).getId();
        holder.name.setText(mDevices.get(position).getName());
        // The old listener is removed first. Otherwise setChecked on a recycled holder would fire
        // the listener bound for the row's previous device and change that device's tick.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(mSelected.contains(key));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // key is an Integer, so this calls remove(Object) and removes the key itself, not
                // the item at that index. Removing before adding keeps each key in the list at
                // most once.
                mSelected.remove(key);
                if (isChecked) {
                    mSelected.add(key);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row toggles the checkbox, which fires the listener above,
                // so mSelected changes the same way as a tap on the box.
                holder.checkBox.toggle();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.lblListItem);
            checkBox = itemView.findViewById(R.id.radioButton);
        }
    }
}
