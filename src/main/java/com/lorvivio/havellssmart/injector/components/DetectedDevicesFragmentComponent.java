/*
 * Declares the fragment-scoped Dagger component for DetectedDevicesFragment, built from
 * AppComponent plus DetectedDevicesFragmentModule; inject() fills the given fragment's injectable
 * members.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.injector.modules.DetectedDevicesFragmentModule;
import com.lorvivio.havellssmart.ui.fragments.DetectedDevicesFragment;

import dagger.Component;

@FragmentScope
@Component(dependencies = AppComponent.class, modules = DetectedDevicesFragmentModule.class)
public interface DetectedDevicesFragmentComponent {
    DetectedDevicesFragment inject(DetectedDevicesFragment fragment);
}
