package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.ui.adapters.DeviceAdapter;

import dagger.Provides;

@dagger.Module
public class DeviceAdapterModule {

    private DeviceAdapter mDeviceAdapter;

    /**
     * Keeps the adapter passed in, so build a new module per DeviceAdapter instance.
     */
    public DeviceAdapterModule(DeviceAdapter deviceAdapter) {
        mDeviceAdapter = deviceAdapter;
    }

    @Provides
    @FragmentScope
    DeviceAdapter provideDeviceAdapter() {
        return mDeviceAdapter;
    }
}
