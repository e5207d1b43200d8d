package com.lorvivio.havellssmart.ui.activities;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.injector.components.AppComponent;

import javax.inject.Inject;

/**
 * Injection target of DeviceControlActivityComponent, which has no generated implementation; the
 * tree holds no screen for it, so it carries only its injected fields.
 */
public class DeviceControlActivity extends DaggerAppCompatActivity {

    @Inject
    DeviceManager mDeviceManager;

    @Inject
    DBManager mDbManager;

    @Override
    protected void initializeInjector(AppComponent appComponent) {
    }
}
