package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.NewDeviceActivity;

import dagger.Provides;

@dagger.Module
public class NewDeviceActivityModule {

    private NewDeviceActivity mNewDeviceActivity;

    /**
     * Keeps the activity passed in, so build a new module per NewDeviceActivity instance.
     */
    public NewDeviceActivityModule(NewDeviceActivity newDeviceActivity) {
        mNewDeviceActivity = newDeviceActivity;
    }

    @Provides
    @ActivityScope
    NewDeviceActivity provideNewDeviceActivity() {
        return mNewDeviceActivity;
    }
}
