/*
 * Opens Help from Home's drawer menu, taps each contact entry and checks the intent it starts,
 * then compares the version line with the package's versionName. Each tap goes through click,
 * which runs the looper before reading the next started activity.
 */
package com.lorvivio.havellssmart.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.lorvivio.havellssmart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help, opened from Home's drawer: its contacts start their intents, and it shows the app's version. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

    @Test
    public void helpFromTheDrawerMailsCallsOpensTheSiteAndManualAndShowsTheVersion() throws Exception {
        HomeNavigationActivity home = Robolectric.setupActivity(HomeNavigationActivity.class);
        // Opened first, so the assertion below shows that selecting Help closes the drawer.
        home.fullLayout.openDrawer(GravityCompat.START);
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(R.id.menu_help));
        assertFalse(home.fullLayout.isDrawerOpen(GravityCompat.START));
        // Help is built from the intent Home started, so it gets whatever extras Home passed.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        for (int entry : new int[] {R.id.txt_send_mail, R.id.txt_email_feedback}) {
            // Both mail entries start a chooser; the ACTION_SEND intent is read from its
            // EXTRA_INTENT, and only the first recipient is checked.
            Intent mail = click(help, entry).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        }
        Intent call = click(help, R.id.txt_call);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:1800000000", call.getDataString());
        assertEquals("http://smart.vendor.example", click(help, R.id.txt_website).getDataString());
        assertEquals("https://docs.vendor.example/public/docs/Instructions.pdf", click(help, R.id.txt_user_manual).getDataString());

        // Read from the package manager, so the check holds for any versionName.
        String version = help.getPackageManager().getPackageInfo(help.getPackageName(), 0).versionName;
        assertTrue(((TextView) help.findViewById(R.id.txt_app_version)).getText().toString().endsWith("Version " + version));
    }

    /** A tap, after which the screen takes the next one (ButterKnife drops a tap until the looper has run). */
    private static Intent click(HelpActivity help, int id) {
        help.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(help).getNextStartedActivity();
    }
}
