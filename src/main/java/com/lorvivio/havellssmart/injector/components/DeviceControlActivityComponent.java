/*
 * Declares the activity-scoped Dagger component for DeviceControlActivity, built from AppComponent
 * plus DeviceControlActivityModule; inject() fills the given activity's injectable members.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.DeviceControlActivityModule;
import com.lorvivio.havellssmart.ui.activities.DeviceControlActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class, modules = DeviceControlActivityModule.class)
public interface DeviceControlActivityComponent {
    DeviceControlActivity inject(DeviceControlActivity activity);
}
