package com.lorvivio.havellssmart.ui.activities;

import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.injector.components.AppComponent;

/**
 * A screen inside the navigation drawer. The subclass sets its toolbar, then wires navigationView
 * and drawerToggle in its setUpNavView; a drawer item closes the drawer and goes to
 * onOptionsItemSelected, where the subclass handles the menu_* ids.
 */
public class BaseActivity extends DaggerAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    protected DrawerLayout fullLayout;
    protected NavigationView navigationView;
    protected ActionBarDrawerToggle drawerToggle;

    /**
     * Puts the screen's layout inside the drawer layout, so the screen's own views are still
     * found through findViewById.
     */
    @Override
    public void setContentView(int layoutResID) {
        fullLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base, null);
        FrameLayout content = (FrameLayout) fullLayout.findViewById(R.id.activity_content);
        getLayoutInflater().inflate(layoutResID, content, true);
        super.setContentView(fullLayout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
    }

    protected boolean useToolbar() {
        return true;
    }

    protected boolean useDrawerToggle() {
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        fullLayout.closeDrawer(GravityCompat.START);
        return onOptionsItemSelected(item);
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
    }
}
