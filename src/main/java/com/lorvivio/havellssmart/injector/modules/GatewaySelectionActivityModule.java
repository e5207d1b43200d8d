/*
 * Exposes one GatewaySelectionActivity to an activity-scoped component: the constructor stores it
 * and provideGatewaySelectionActivity returns that same object on every call, with no null check.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.GatewaySelectionActivity;

import dagger.Provides;

@dagger.Module
public class GatewaySelectionActivityModule {

    private GatewaySelectionActivity mGatewaySelectionActivity;

    /**
     * Keeps the activity passed in, so build a new module per GatewaySelectionActivity instance.
     */
    public GatewaySelectionActivityModule(GatewaySelectionActivity gatewaySelectionActivity) {
        mGatewaySelectionActivity = gatewaySelectionActivity;
    }

    @Provides
    @ActivityScope
    GatewaySelectionActivity provideGatewaySelectionActivity() {
        return mGatewaySelectionActivity;
    }
}
