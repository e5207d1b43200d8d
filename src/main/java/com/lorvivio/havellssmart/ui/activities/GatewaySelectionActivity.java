package com.lorvivio.havellssmart.ui.activities;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.injector.components.DaggerGatewaySelectionActivityComponent;
import com.lorvivio.havellssmart.injector.modules.GatewaySelectionActivityModule;

import javax.inject.Inject;

/**
 * Injection target of GatewaySelectionActivityComponent; the tree holds no screen for it, so it
 * carries only its injected fields.
 */
public class GatewaySelectionActivity extends DaggerAppCompatActivity {

    @Inject
    DBManager mDbManager;

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerGatewaySelectionActivityComponent.builder()
                .appComponent(appComponent)
                .gatewaySelectionActivityModule(new GatewaySelectionActivityModule(this))
                .build()
                .inject(this);
    }
}
