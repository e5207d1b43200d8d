package com.lorvivio.havellssmart.ui.activities;

import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.injector.components.DaggerNewDeviceActivityComponent;
import com.lorvivio.havellssmart.injector.modules.NewDeviceActivityModule;

import javax.inject.Inject;

/**
 * Injection target of NewDeviceActivityComponent; the tree holds no screen for it, so it carries
 * only its injected fields.
 */
public class NewDeviceActivity extends DaggerAppCompatActivity {

    @Inject
    DeviceManager mDeviceManager;

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerNewDeviceActivityComponent.builder()
                .appComponent(appComponent)
                .newDeviceActivityModule(new NewDeviceActivityModule(this))
                .build()
                .inject(this);
    }
}
