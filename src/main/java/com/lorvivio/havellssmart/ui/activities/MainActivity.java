/*
 * Decides where the app starts without showing a layout of its own: no stored login details open
 * the login screen, otherwise the home screen opens. The launcher then finishes itself.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.injector.components.AppComponent;

/**
 * The launcher. It shows nothing: a stored login row opens home, none opens the login screen.
 */
public class MainActivity extends DaggerAppCompatActivity {

    private DBManager mDbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDbManager is set only in initializeInjector, so that method must have run inside
        // super.onCreate before this line reads it.
        if (mDbManager.getAllLoginDetails().isEmpty()) {
            startActivity(new Intent(this, ChipMonkLoginActivity.class));
        } else {
            startActivity(new Intent(this, HomeNavigationActivity.class));
        }
        // Finishing here keeps this blank activity out of the back stack, so pressing back on the
        // next screen does not return to it.
        finish();
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        mDbManager = appComponent.getDBManager();
    }
}
