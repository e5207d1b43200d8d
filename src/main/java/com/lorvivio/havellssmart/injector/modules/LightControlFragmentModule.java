package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.ui.fragments.LightControlFragment;

import dagger.Provides;

@dagger.Module
public class LightControlFragmentModule {

    private LightControlFragment mLightControlFragment;

    /**
     * Keeps the fragment passed in, so build a new module per LightControlFragment instance.
     */
    public LightControlFragmentModule(LightControlFragment lightControlFragment) {
        mLightControlFragment = lightControlFragment;
    }

    @Provides
    @FragmentScope
    LightControlFragment provideLightControlFragment() {
        return mLightControlFragment;
    }
}
