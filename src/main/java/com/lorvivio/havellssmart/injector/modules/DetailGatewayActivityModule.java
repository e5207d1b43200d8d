/*
 * Dagger module that holds the DetailGatewayActivity passed in and offers it as an activity-scoped
 * binding, letting injected classes depend on that activity.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.DetailGatewayActivity;

import dagger.Provides;

@dagger.Module
public class DetailGatewayActivityModule {

    private DetailGatewayActivity mDetailGatewayActivity;

    public DetailGatewayActivityModule(DetailGatewayActivity detailDeviceActivity) {
        mDetailGatewayActivity = detailDeviceActivity;
    }

    @Provides
    @ActivityScope
    DetailGatewayActivity provideDetailGatewayActivity() {
        return mDetailGatewayActivity;
    }
}
