/*
 * Shows the name of every stored area, in the order the DBManager returns them, as single-line
 * rows that do nothing when tapped. The toolbar's up arrow closes the screen.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.model.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of all areas in a plain list.
 */
public class ListViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<String> names = new ArrayList<>();
        // The list is read once, when the screen is created. Areas added later appear only when
        // the activity is created again, and no stored areas gives an empty list.
        for (Area area : App.get(this).getAppComponent().getDBManager().getAllAreaList()) {
            names.add(area.getName());
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id of the up arrow enabled in onCreate, and tapping it just
        // finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
