/*
 * Declares a fragment-scoped Dagger component that injects a SettingsFragment from
 * SettingsFragmentModule and AppComponent's exposed bindings, returning the fragment it receives.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.injector.modules.SettingsFragmentModule;
import com.lorvivio.havellssmart.ui.fragments.SettingsFragment;

import dagger.Component;

@FragmentScope
@Component(dependencies = {AppComponent.class}, modules = {SettingsFragmentModule.class})
public interface SettingsFragmentComponent {
    SettingsFragment inject(SettingsFragment settingsFragment);
}
