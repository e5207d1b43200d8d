package com.lorvivio.havellssmart.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorvivio.havellssmart.data.model.devices.ScanDevice;

/**
 * The devices found by a scan, in the order they were added; getItem(position) returns the
 * ScanDevice at that position.
 */
public class DiscoveredDevicesAdapter extends ArrayAdapter<ScanDevice> {

    public DiscoveredDevicesAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }
}
