/*
 * Dagger module that stores the DetailAreaActivity handed to its constructor and makes that one
 * instance available as an activity-scoped binding.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.DetailAreaActivity;

import dagger.Provides;

@dagger.Module
public class DetailAreaActivityModule {

    private DetailAreaActivity mDetailAreaActivity;

    public DetailAreaActivityModule(DetailAreaActivity detailAreaActivity) {
        mDetailAreaActivity = detailAreaActivity;
    }

    @Provides
    @ActivityScope
    DetailAreaActivity provideDetailAreaActivity() {
        return mDetailAreaActivity;
    }
}
