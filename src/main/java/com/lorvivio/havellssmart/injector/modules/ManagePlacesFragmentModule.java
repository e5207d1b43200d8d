package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.ui.fragments.ManagePlacesFragment;

import dagger.Provides;

@dagger.Module
public class ManagePlacesFragmentModule {

    private ManagePlacesFragment mManagePlacesFragment;

    /**
     * Keeps the fragment passed in, so build a new module per ManagePlacesFragment instance.
     */
    public ManagePlacesFragmentModule(ManagePlacesFragment managePlacesFragment) {
        mManagePlacesFragment = managePlacesFragment;
    }

    @Provides
    @FragmentScope
    ManagePlacesFragment provideManagePlacesFragment() {
        return mManagePlacesFragment;
    }
}
