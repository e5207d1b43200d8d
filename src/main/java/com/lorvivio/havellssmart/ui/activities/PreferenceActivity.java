package com.lorvivio.havellssmart.ui.activities;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.injector.components.DaggerPreferenceActivityComponent;
import com.lorvivio.havellssmart.injector.modules.PreferenceActivityModule;

import javax.inject.Inject;

/**
 * Injection target of PreferenceActivityComponent; the tree holds no screen for it, so it carries
 * only its injected fields.
 */
public class PreferenceActivity extends DaggerAppCompatActivity {

    @Inject
    DBManager mDbManager;

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerPreferenceActivityComponent.builder()
                .appComponent(appComponent)
                .preferenceActivityModule(new PreferenceActivityModule(this))
                .build()
                .inject(this);
    }
}
