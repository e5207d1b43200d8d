/*
 * Gets its DeviceManager and DBManager from a per-activity component that extends the shared
 * application graph.
 */
package com.lorvivio.havellssmart.ui.activities;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.injector.components.DaggerAreasPickerActivityComponent;
import com.lorvivio.havellssmart.injector.modules.AreasPickerActivityModule;

import javax.inject.Inject;

/**
 * Injection target of AreasPickerActivityComponent; the tree holds no screen for it, so it carries
 * only its injected fields.
 */
public class AreasPickerActivity extends DaggerAppCompatActivity {

    /**
     * Package-private so that AreasPickerActivity_MembersInjector, in the same package, can assign
     * it directly.
     */
    @Inject
    DeviceManager mDeviceManager;

    @Inject
    DBManager mDbManager;

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Builds a new component on each call, joining the shared AppComponent with a module that
        // holds this activity, then fills both @Inject fields; they stay null until this has run.
        DaggerAreasPickerActivityComponent.builder()
                .appComponent(appComponent)
                .areasPickerActivityModule(new AreasPickerActivityModule(this))
                .build()
                .inject(this);
    }
}
