package com.lorvivio.havellssmart.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Login;
import com.lorvivio.havellssmart.pojo.CreateAccountRequest;
import com.lorvivio.havellssmart.pojo.LoginRequest;
import com.lorvivio.havellssmart.pojo.LoginResponse;
import com.lorvivio.havellssmart.rest.AccountServer;
import com.lorvivio.havellssmart.rest.ApiService;
import com.lorvivio.havellssmart.rest.RestClient;
import com.lorvivio.havellssmart.ui.activities.ChipmonkAddUserActivity;
import com.lorvivio.havellssmart.ui.activities.ChipmonkMyNetworkUsersActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The account jobs, driven through the app's screens against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private ApiService api;
    private DBManager db;

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        api = RestClient.getClient(RuntimeEnvironment.getApplication());
        db = App.get(RuntimeEnvironment.getApplication()).getAppComponent().getDBManager();
    }

    /** Runs the main looper until the callbacks of the server's answers have made done true. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An account made elsewhere (another phone); returns its e-mail. */
    private String register(String name) throws Exception {
        String email = name + System.nanoTime() + "@example.com";
        assertEquals("true", api.onCreateAccount(new CreateAccountRequest(name, email, "pw")).execute().body().getValid());
        return email;
    }

    private void signIn(String email) throws Exception {
        LoginResponse in = api.onLogin(new LoginRequest(email, "pw")).execute().body();
        Login login = new Login(in.getToken(), in.getNetworkpassphrase());
        login.setUsername(in.getUsername());
        login.setIsAdmin(in.getIsAdmin());
        login.setIsMaster(in.getIsMaster());
        db.createOrUpdateLogin(login);
    }

    private String privilege(String email) throws Exception {
        LoginResponse in = api.onLogin(new LoginRequest(email, "pw")).execute().body();
        return in.getIsAdmin() + "/" + in.getIsMaster();
    }

    @Test
    public void masterAddsListsUpdatesAndRemovesUsers() throws Exception {
        String ann = register("Ann");
        String bob = register("Bob");
        signIn(ann);

        ChipmonkAddUserActivity add = Robolectric.setupActivity(ChipmonkAddUserActivity.class);
        ((EditText) add.findViewById(R.id.et_user_email)).setText(bob);
        add.findViewById(R.id.btn_add_user).performClick();
        awaitToast("User added successfully");
        assertTrue(add.isFinishing());
        assertEquals("false/false", privilege(bob));

        ChipmonkMyNetworkUsersActivity users = Robolectric.setupActivity(ChipmonkMyNetworkUsersActivity.class);
        ListView list = users.findViewById(R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        CheckBox admin = row.findViewById(R.id.cb_user_admin);
        assertEquals(false, admin.isChecked());
        admin.performClick();
        awaitToast("User updated successfully");
        assertEquals("true/false", privilege(bob));

        row.findViewById(R.id.btn_remove_user).performClick();
        awaitToast("User removed successfully");
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, users.findViewById(R.id.empty_view).getVisibility());
    }
}
