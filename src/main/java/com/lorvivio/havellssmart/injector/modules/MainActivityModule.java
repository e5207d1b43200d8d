package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.ui.activities.MainActivity;

import dagger.Provides;

@dagger.Module
public class MainActivityModule {

    private MainActivity mMainActivity;

    /**
     * Keeps the activity passed in, so build a new module per MainActivity instance.
     */
    public MainActivityModule(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    @Provides
    @ActivityScope
    MainActivity provideMainActivity() {
        return mMainActivity;
    }
}
