package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.PreferenceActivity;

import dagger.Provides;

@dagger.Module
public class PreferenceActivityModule {

    private PreferenceActivity mPreferenceActivity;

    /**
     * Keeps the activity passed in, so build a new module per PreferenceActivity instance.
     */
    public PreferenceActivityModule(PreferenceActivity preferenceActivity) {
        mPreferenceActivity = preferenceActivity;
    }

    @Provides
    @ActivityScope
    PreferenceActivity providePreferenceActivity() {
        return mPreferenceActivity;
    }
}
