/*
 * Exposes one DevicesPickerActivity to an activity-scoped component: the constructor stores it and
 * provideDevicesPickerActivity returns that same object on every call, with no null check.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.DevicesPickerActivity;

import dagger.Provides;

@dagger.Module
public class DevicesPickerActivityModule {

    private DevicesPickerActivity mDevicesPickerActivity;

    /**
     * Keeps the activity passed in, so build a new module per DevicesPickerActivity instance.
     */
    public DevicesPickerActivityModule(DevicesPickerActivity devicesPickerActivity) {
        mDevicesPickerActivity = devicesPickerActivity;
    }

    @Provides
    @ActivityScope
    DevicesPickerActivity provideDevicesPickerActivity() {
        return mDevicesPickerActivity;
    }
}
