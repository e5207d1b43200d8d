/*
 * Declares the fragment-scoped Dagger component for DevicesFragment, built from AppComponent plus
 * DevicesFragmentModule; inject() fills the fragment's injectable members.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.injector.modules.DevicesFragmentModule;
import com.lorvivio.havellssmart.ui.fragments.DevicesFragment;

import dagger.Component;

@FragmentScope
@Component(dependencies = AppComponent.class, modules = DevicesFragmentModule.class)
public interface DevicesFragmentComponent {
    DevicesFragment inject(DevicesFragment fragment);
}
