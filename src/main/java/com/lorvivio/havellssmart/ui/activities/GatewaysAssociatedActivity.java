package com.lorvivio.havellssmart.ui.activities;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.injector.components.DaggerGatewaysAssociatedActivityComponent;
import com.lorvivio.havellssmart.injector.modules.GatewaysAssociatedActivityModule;

import javax.inject.Inject;

/**
 * Injection target of GatewaysAssociatedActivityComponent; the tree holds no screen for it, so it
 * carries only its injected fields.
 */
public class GatewaysAssociatedActivity extends DaggerAppCompatActivity {

    @Inject
    DBManager mDbManager;

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerGatewaysAssociatedActivityComponent.builder()
                .appComponent(appComponent)
                .gatewaysAssociatedActivityModule(new GatewaysAssociatedActivityModule(this))
                .build()
                .inject(this);
    }
}
