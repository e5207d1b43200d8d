/*
 * Declares the activity-scoped Dagger component for DetailDeviceActivity, built from AppComponent
 * plus DetailDeviceActivityModule; inject() fills the given activity's injectable members.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.DetailDeviceActivityModule;
import com.lorvivio.havellssmart.ui.activities.DetailDeviceActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class, modules = DetailDeviceActivityModule.class)
public interface DetailDeviceActivityComponent {
    DetailDeviceActivity inject(DetailDeviceActivity activity);
}
