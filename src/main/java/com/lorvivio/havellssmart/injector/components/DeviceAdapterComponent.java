/*
 * Declares a fragment-scoped Dagger component for DeviceAdapter, built from AppComponent plus
 * DeviceAdapterModule; inject() fills the adapter's injectable members.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.FragmentScope;
import com.lorvivio.havellssmart.injector.modules.DeviceAdapterModule;
import com.lorvivio.havellssmart.ui.adapters.DeviceAdapter;

import dagger.Component;

@FragmentScope
@Component(dependencies = AppComponent.class, modules = DeviceAdapterModule.class)
public interface DeviceAdapterComponent {
    DeviceAdapter inject(DeviceAdapter adapter);
}
