/*
 * Dagger module that retains the DetailDeviceActivity supplied at construction and provides that
 * same instance as an activity-scoped binding to its component.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.DetailDeviceActivity;

import dagger.Provides;

@dagger.Module
public class DetailDeviceActivityModule {

    private DetailDeviceActivity mDetailDeviceActivity;

    public DetailDeviceActivityModule(DetailDeviceActivity detailDeviceActivity) {
        mDetailDeviceActivity = detailDeviceActivity;
    }

    @Provides
    @ActivityScope
    DetailDeviceActivity provideDetailDeviceActivity() {
        return mDetailDeviceActivity;
    }
}
