/*
 * Shows the controls for one area as tabbed pages. onCreate reads the area id from the EXTRA_AREA
 * extra, loads the area through the injected DBManager, shows its name as the action bar title and
 * passes the id to AreaFragmentPagerAdapter. A stored id with no matching area shows a toast and
 * finishes the activity. onCreate relies on mDbManager having been filled through
 * initializeInjector before it is read.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.Constants;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Area;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.injector.components.DaggerAreasControlActivityComponent;
import com.lorvivio.havellssmart.injector.modules.AreasControlActivityModule;
import com.lorvivio.havellssmart.ui.adapters.AreaFragmentPagerAdapter;

import javax.inject.Inject;

public class AreasControlActivity extends DaggerAppCompatActivity {

    public static final String EXTRA_AREA = "EXTRA_AREA";

    private Toolbar mToolbar;

    @Inject
    DBManager mDbManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_control);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ColorDrawable colorDrawable = new ColorDrawable();
        getSupportActionBar().setElevation(0);

        // The id stays Constants.INVALID_VALUE when the extras have no EXTRA_AREA key, and the
        // adapter then receives that value unchanged.
        int areaId = Constants.INVALID_VALUE;
        if (getIntent().getExtras().containsKey(EXTRA_AREA)) {

            Area area = mDbManager.getArea(getIntent().getIntExtra(EXTRA_AREA, Constants.INVALID_VALUE));
            // An id with no matching area ends onCreate early, before the pager is set up or the
            // bus registration runs.
            if (area == null) {
                deviceNotFound();
                return;
            } else {
                areaId = area.getAreaID();
                getSupportActionBar().setTitle(area.getName());
            }
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        AreaFragmentPagerAdapter adapter = new AreaFragmentPagerAdapter(getSupportFragmentManager(), areaId, AreasControlActivity.this);
        viewPager.setAdapter(adapter);
        // Consume all touches so pages cannot be swiped
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // The bus registration runs last, so it happens only when the area was found or no area id
        // was given.
        App.bus.register(this);

    }

    @Override
    protected void initializeInjector(AppComponent component) {
        // The Dagger component is built from the app component and a module holding this activity,
        // and inject then fills mDbManager.
        DaggerAreasControlActivityComponent.builder().appComponent(component)
                .areasControlActivityModule(new AreasControlActivityModule(this))
                .build()
                .inject(AreasControlActivity.this);
    }

    private void deviceNotFound() {
        Toast.makeText(this, getString(R.string.device_not_found), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up always opens HomeNavigationActivity and finishes this screen, and returns true to
        // mark the item as handled.
        if (item.getItemId() == android.R.id.home) {
            // app icon in action bar clicked; goto parent activity.
            startActivity(new Intent(getApplicationContext(), HomeNavigationActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
