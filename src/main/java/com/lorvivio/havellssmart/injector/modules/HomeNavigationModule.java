package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.HomeNavigationActivity;

import dagger.Provides;

@dagger.Module
public class HomeNavigationModule {

    private HomeNavigationActivity mHomeNavigationActivity;

    /**
     * Keeps the activity passed in, so build a new module per HomeNavigationActivity instance.
     */
    public HomeNavigationModule(HomeNavigationActivity homeNavigationActivity) {
        mHomeNavigationActivity = homeNavigationActivity;
    }

    @Provides
    @ActivityScope
    HomeNavigationActivity provideHomeNavigationActivity() {
        return mHomeNavigationActivity;
    }
}
