package com.lorvivio.havellssmart.ui.fragments;

import androidx.fragment.app.Fragment;

import com.lorvivio.havellssmart.data.model.devices.DeviceManager;

import javax.inject.Inject;

/**
 * Injection target of DevicesFragmentComponent; the tree holds no screen for it, so it carries only
 * its injected fields.
 */
public class DevicesFragment extends Fragment {

    @Inject
    DeviceManager mDeviceManager;
}
