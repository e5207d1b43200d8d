/*
 * Declares an activity-scoped Dagger component that injects a NewDeviceActivity using
 * NewDeviceActivityModule plus the bindings AppComponent exposes, returning the same activity
 * instance.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.NewDeviceActivityModule;
import com.lorvivio.havellssmart.ui.activities.NewDeviceActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = {AppComponent.class}, modules = {NewDeviceActivityModule.class})
public interface NewDeviceActivityComponent {
    NewDeviceActivity inject(NewDeviceActivity newDeviceActivity);
}
