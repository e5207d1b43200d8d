/*
 * Declares an activity-scoped Dagger component that injects a ScandeviceActivity using
 * ScanDeviceActivityModule and AppComponent's exposed bindings, returning that same activity once
 * its fields are set.
 */
package com.lorvivio.havellssmart.injector.components;

import com.lorvivio.havellssmart.injector.ActivityScope;
import com.lorvivio.havellssmart.injector.modules.ScanDeviceActivityModule;
import com.lorvivio.havellssmart.ui.activities.ScandeviceActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = {AppComponent.class}, modules = {ScanDeviceActivityModule.class})
public interface ScanDeviceActivityComponent {
    ScandeviceActivity inject(ScandeviceActivity scandeviceActivity);
}
