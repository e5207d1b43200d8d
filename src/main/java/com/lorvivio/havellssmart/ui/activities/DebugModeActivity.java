/*
 * Opens one of two debug screens from its two buttons, and the toolbar's up arrow closes it.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvivio.havellssmart.R;

/**
 * The debug entry of the drawer: the debug device search and the test pad.
 */
public class DebugModeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_mode);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.btn_debug_scan).setOnClickListener(this);
        findViewById(R.id.btn_dummy).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons use this listener, so any click that is not the search button comes
        // from btn_dummy and opens DummyActivity.
        if (view.getId() == R.id.btn_debug_scan) {
            startActivity(new Intent(this, DebugScanDeviceActivity.class));
        } else {
            startActivity(new Intent(this, DummyActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen, returning to whichever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
