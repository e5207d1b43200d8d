/*
 * Exposes one DeviceControlActivity to an activity-scoped component: the constructor stores it and
 * provideDeviceControlActivity returns that same object on every call, with no null check.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.DeviceControlActivity;

import dagger.Provides;

@dagger.Module
public class DeviceControlActivityModule {

    private DeviceControlActivity mDeviceControlActivity;

    /**
     * Keeps the activity passed in, so build a new module per DeviceControlActivity instance.
     */
    public DeviceControlActivityModule(DeviceControlActivity deviceControlActivity) {
        mDeviceControlActivity = deviceControlActivity;
    }

    @Provides
    @ActivityScope
    DeviceControlActivity provideDeviceControlActivity() {
        return mDeviceControlActivity;
    }
}
