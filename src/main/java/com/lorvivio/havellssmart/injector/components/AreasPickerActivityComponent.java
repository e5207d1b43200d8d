package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.AreasPickerActivityModule;
import com.lorvivio.havellssmart.ui.activities.AreasPickerActivity;

import dagger.Component;

/**
 * Activity-scoped graph depending on AppComponent; its builder needs both the module and an
 * AppComponent instance.
 */
@ActivityScope
@Component(modules = AreasPickerActivityModule.class, dependencies = AppComponent.class)
public interface AreasPickerActivityComponent {
    // Define an injection method that takes an instance of our activity.
    AreasPickerActivity inject(AreasPickerActivity areasPickerActivity);
}
