package com.lorvivio.havellssmart.ui.activities;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.injector.components.DaggerGatewayDialogComponent;
import com.lorvivio.havellssmart.injector.modules.GatewayDialogModule;

import javax.inject.Inject;

/**
 * Injection target of GatewayDialogComponent; the tree holds no screen for it, so it carries only
 * its injected fields.
 */
public class GatewayDialog extends DaggerAppCompatActivity {

    @Inject
    DBManager mDbManager;

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerGatewayDialogComponent.builder()
                .appComponent(appComponent)
                .gatewayDialogModule(new GatewayDialogModule(this))
                .build()
                .inject(this);
    }
}
