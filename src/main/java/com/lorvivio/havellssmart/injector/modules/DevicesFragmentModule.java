package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.ui.fragments.DevicesFragment;

import dagger.Provides;

@dagger.Module
public class DevicesFragmentModule {

    private DevicesFragment mDevicesFragment;

    /**
     * Keeps the fragment passed in, so build a new module per DevicesFragment instance.
     */
    public DevicesFragmentModule(DevicesFragment devicesFragment) {
        mDevicesFragment = devicesFragment;
    }

    @Provides
    @FragmentScope
    DevicesFragment provideDevicesFragment() {
        return mDevicesFragment;
    }
}
