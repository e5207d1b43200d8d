/*
 * Sets up the home screen: a toolbar with its own title view, the navigation drawer, a favourites
 * button, and an AreasFragment in areas_container. The activity implements AreasInterface, so the
 * fragment calls back into it to open the add or edit area screen, open an area's controls, toggle
 * the empty view and count an area's devices. Options menu items each start their own screen, and
 * home itself is never finished. initializeInjector builds this screen's component and also takes
 * the DBManager that the device count reads.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import com.lorvivio.havellssmart.Constants;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.injector.components.DaggerHomeNavigationComponent;
import com.lorvivio.havellssmart.injector.modules.HomeNavigationModule;
import com.lorvivio.havellssmart.ui.fragments.AreasFragment;
import com.lorvivio.havellssmart.ui.interfaces.AreasInterface;

import java.util.List;

/**
 * The hub: the areas of the home, with the drawer to every other screen. It stays at the bottom of
 * the task (singleTop), so screens that return home with onBackPressed land here.
 */
public class HomeNavigationActivity extends BaseActivity implements AreasInterface {

    private Toolbar mToolbar;
    private DBManager mDbManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_navigation);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) mToolbar.findViewById(R.id.toolbar_title)).setText(R.string.home_title);
        setSupportActionBar(mToolbar);
        // The built-in title is hidden because the toolbar_title TextView set above already shows
        // the screen's name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setUpNavView();

        findViewById(R.id.btn_favourites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ChipmonkFavoriteListActivity.class));
            }
        });
        // On a fresh start the fragment is added here. After recreation the fragment manager has
        // already restored AreasFragment with its state, and replacing it would throw that state
        // away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.areas_container, new AreasFragment()).commit();
        }
    }

    protected void setUpNavView() {
        // navigationView, fullLayout and drawerToggle are not declared in this class, so they come
        // from the superclass. Drawer item taps are reported to this activity.
        navigationView.setNavigationItemSelectedListener(this);
        // The toggle links the drawer to the toolbar's navigation button. syncState then makes the
        // button's icon match the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, fullLayout, mToolbar, R.string.nav_drawer_opened, R.string.nav_drawer_closed);
        fullLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home__navigation, menu);
        return true;
    }

    /**
     * Home stays below every screen it opens, so nothing here finishes it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the add-device action and the scan item open ScandeviceActivity. menu_home only
        // consumes the tap because the user is already here, and any id not listed goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_add_new_device:
            case R.id.menu_scan_device:
                startActivity(new Intent(getApplicationContext(), ScandeviceActivity.class));
                return true;
            case R.id.menu_my_devices:
                startActivity(new Intent(getApplicationContext(), MyDevicesActivity.class));
                return true;
            case R.id.menu_my_groups:
                startActivity(new Intent(getApplicationContext(), MyGroupsActivity.class));
                return true;
            case R.id.menu_grouping:
                startActivity(new Intent(getApplicationContext(), GroupMyDeviceActivity.class));
                return true;
            case R.id.menu_profile:
                startActivity(new Intent(getApplicationContext(), ChipmonkProfileActivity.class));
                return true;
            case R.id.menu_help:
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                return true;
            case R.id.menu_debug:
                startActivity(new Intent(getApplicationContext(), DebugModeActivity.class));
                return true;
            case R.id.menu_home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Adds an area for Constants.INVALID_VALUE, else edits the area.
     */
    @Override
    public void goToAreasActivity(int areaId) {
        // The area id is put under the literal key "areaId", unlike goToAreasControl, which uses a
        // constant from its target class.
        Intent intent = new Intent(getApplicationContext(), AddEditAreaActivity.class);
        intent.putExtra("areaId", areaId);
        startActivity(intent);
    }

    @Override
    public void showEmptyView(boolean show) {
        findViewById(R.id.empty_view).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Constants.INVALID_VALUE when there is no such area.
     */
    @Override
    public int getNumberDevicesInArea(int areaId) {
        // A list of 3 devices gives 3, and a null list gives Constants.INVALID_VALUE.
        // AreasFragment passes the result through Math.max(count, 0) before showing it.
        List<Device> devices = mDbManager.getDevicesInArea(areaId);
        return devices == null ? Constants.INVALID_VALUE : devices.size();
    }

    @Override
    public void goToAreasControl(int areaId) {
        Intent intent = new Intent(getApplicationContext(), AreasControlActivity.class);
        intent.putExtra(AreasControlActivity.EXTRA_AREA, areaId);
        startActivity(intent);
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // The component injects this activity, but mDbManager is private and has no @Inject, so
        // the component cannot set it; the next line reads it straight from the app component.
        DaggerHomeNavigationComponent.builder().appComponent(appComponent)
                .homeNavigationModule(new HomeNavigationModule(this)).build().inject(this);
        mDbManager = appComponent.getDBManager();
    }
}
