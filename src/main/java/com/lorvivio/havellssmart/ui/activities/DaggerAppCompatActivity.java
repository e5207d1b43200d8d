package com.lorvivio.havellssmart.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.injector.components.AppComponent;

/**
 * Hands the application component to the screen before any of onCreate runs, so injected fields
 * are set when the subclass body reads them. Nothing here touches the Context at construction.
 */
public abstract class DaggerAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initializeInjector(App.get(this).getAppComponent());
        super.onCreate(savedInstanceState);
    }

    protected abstract void initializeInjector(AppComponent appComponent);
}
