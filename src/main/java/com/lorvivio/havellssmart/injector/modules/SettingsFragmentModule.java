/*
 * Dagger module exposing the SettingsFragment it was constructed with, bound under FragmentScope,
 * so injected code receives that same fragment.
 */
package com.lorvivio.havellssmart.injector.modules;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.ui.fragments.SettingsFragment;

import dagger.Provides;

@dagger.Module
public class SettingsFragmentModule {
    private SettingsFragment mSettingsFragment;

    public SettingsFragmentModule(SettingsFragment mSettingsFragment) {
        this.mSettingsFragment = mSettingsFragment;
    }

    /**
     * Returns the stored field; no new fragment is created.
     */
    @Provides
    @FragmentScope
    SettingsFragment provideSettingsFragment() {return mSettingsFragment; }
}
