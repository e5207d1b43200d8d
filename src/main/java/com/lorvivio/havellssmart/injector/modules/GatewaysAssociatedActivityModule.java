/*
 * Exposes one GatewaysAssociatedActivity to an activity-scoped component: the constructor stores
 * it and provideGatewaysAssociatedActivity returns that same object on every call, with no null
 * check.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.GatewaysAssociatedActivity;

import dagger.Provides;

@dagger.Module
public class GatewaysAssociatedActivityModule {

    private GatewaysAssociatedActivity mGatewaysAssociatedActivity;

    /**
     * Keeps the activity passed in, so build a new module per GatewaysAssociatedActivity instance.
     */
    public GatewaysAssociatedActivityModule(GatewaysAssociatedActivity gatewaysAssociatedActivity) {
        mGatewaysAssociatedActivity = gatewaysAssociatedActivity;
    }

    @Provides
    @ActivityScope
    GatewaysAssociatedActivity provideGatewaysAssociatedActivity() {
        return mGatewaysAssociatedActivity;
    }
}
