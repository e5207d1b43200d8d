/*
 * Checks where the launcher screen sends the user: to the login screen while no login row is
 * stored, and to Home once one is.
 */
package com.lorvivio.havellssmart.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.data.model.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Sets up a new MainActivity on each call and returns the class name of the activity it
     * started.
     */
    private String launch() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensLoginWithoutALoginRowAndHomeWithOne() {
        assertEquals(ChipMonkLoginActivity.class.getName(), launch());

        // Stored between the two launches, so only the second one sees a login row.
        App.get(RuntimeEnvironment.getApplication()).getAppComponent().getDBManager()
                .createOrUpdateLogin(new Login("token", "pass phrase"));
        assertEquals(HomeNavigationActivity.class.getName(), launch());
    }
}
