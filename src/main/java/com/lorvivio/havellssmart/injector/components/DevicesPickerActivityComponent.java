/*
 * Declares the activity-scoped Dagger component for DevicesPickerActivity, built from AppComponent
 * plus DevicesPickerActivityModule; inject() fills the given activity's injectable members.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.DevicesPickerActivityModule;
import com.lorvivio.havellssmart.ui.activities.DevicesPickerActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class, modules = DevicesPickerActivityModule.class)
public interface DevicesPickerActivityComponent {
    DevicesPickerActivity inject(DevicesPickerActivity activity);
}
