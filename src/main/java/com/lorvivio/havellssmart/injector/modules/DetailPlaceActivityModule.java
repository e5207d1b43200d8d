/*
 * Dagger module that keeps the DetailPlaceActivity given to its constructor and binds that same
 * object, at activity scope, for classes its component injects.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.DetailPlaceActivity;

import dagger.Provides;

@dagger.Module
public class DetailPlaceActivityModule {

    private DetailPlaceActivity mDetailPlaceActivity;

    public DetailPlaceActivityModule(DetailPlaceActivity detailPlaceActivity) {
        mDetailPlaceActivity = detailPlaceActivity;
    }

    @Provides
    @ActivityScope
    DetailPlaceActivity provideDetailPlaceActivity() {
        return mDetailPlaceActivity;
    }
}
