/*
 * Dagger module that captures the DeveloperActivity passed to its constructor and provides it as
 * an activity-scoped binding for its component's injections.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.DeveloperActivity;

import dagger.Provides;

@dagger.Module
public class DeveloperActivityModule {

    private DeveloperActivity mDeveloperActivity;

    public DeveloperActivityModule(DeveloperActivity developerActivity) {
        mDeveloperActivity = developerActivity;
    }

    @Provides
    @ActivityScope
    DeveloperActivity provideDeveloperActivity() {
        return mDeveloperActivity;
    }
}
