package com.lorvivio.havellssmart.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;

import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Screen extends BaseActivity {
        DBManager injected;
        int selected;

        @Override
        protected void initializeInjector(AppComponent appComponent) {
            injected = appComponent.getDBManager();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            assertNotNull(injected);
            setContentView(android.R.layout.simple_list_item_1);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            selected = item.getItemId();
            return true;
        }
    }

    public static class BusScreen extends BusDaggerAppCompatActivity {
        @Override
        protected void initializeInjector(AppComponent appComponent) {
        }

        @Subscribe
        public void onEvent(String event) {
        }
    }

    @Test
    public void drawerItemClosesTheDrawerAndReachesOptionsItemSelected() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        assertNotNull(screen.findViewById(android.R.id.text1));
        screen.fullLayout.openDrawer(GravityCompat.START);

        MenuItem help = screen.navigationView.getMenu().findItem(R.id.menu_help);
        screen.onNavigationItemSelected(help);
        assertEquals(R.id.menu_help, screen.selected);
        assertFalse(screen.fullLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void busRegistrationMayBeRepeated() {
        BusScreen screen = Robolectric.setupActivity(BusScreen.class);
        screen.registerForBus();
        screen.registerForBus();
        screen.unregisterForBus();
        screen.unregisterForBus();
    }
}
