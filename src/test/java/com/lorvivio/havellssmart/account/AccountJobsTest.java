/*
 * Runs the account jobs by clicking through the app's activities while AccountServer answers the
 * app's REST calls. It also calls the same ApiService directly to act as a second phone and to
 * read back what the server holds. Each click's result arrives on a callback, so the next step
 * waits with await, which idles the main looper until a toast, a dialog, a started screen or a
 * database row shows it. awaitAnswers, answerNotFound and restore reach into RestClient's static
 * apiService by reflection to wait for, or redirect, the app's calls.
 */
package com.lorvivio.havellssmart.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.chipmonk_utils.SharedUtils;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Login;
import com.lorvivio.havellssmart.data.model.devices.AppearanceDevice;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.UnknownDevice;
import com.lorvivio.havellssmart.pojo.AddUserRequest;
import com.lorvivio.havellssmart.pojo.CreateAccountRequest;
import com.lorvivio.havellssmart.pojo.GetConfigRequest;
import com.lorvivio.havellssmart.pojo.GetPrivilegeRequest;
import com.lorvivio.havellssmart.pojo.LoginRequest;
import com.lorvivio.havellssmart.pojo.LoginResponse;
import com.lorvivio.havellssmart.pojo.LogoutRequest;
import com.lorvivio.havellssmart.pojo.RemoveUserRequest;
import com.lorvivio.havellssmart.pojo.UpdateUserRequest;
import com.lorvivio.havellssmart.rest.AccountServer;
import com.lorvivio.havellssmart.rest.ApiService;
import com.lorvivio.havellssmart.rest.RestClient;
import com.lorvivio.havellssmart.ui.activities.ChipMonkLoginActivity;
import com.lorvivio.havellssmart.ui.activities.ChipmonkAddUserActivity;
import com.lorvivio.havellssmart.ui.activities.ChipmonkMyNetworkUsersActivity;
import com.lorvivio.havellssmart.ui.activities.ChipmonkProfileActivity;
import com.lorvivio.havellssmart.ui.activities.ConfigActivity;
import com.lorvivio.havellssmart.ui.activities.HomeNavigationActivity;
import com.lorvivio.havellssmart.ui.activities.MainActivity;
import com.lorvivio.havellssmart.ui.activities.MyDevicesActivity;
import com.lorvivio.havellssmart.ui.fragments.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** The account jobs, driven through the app's screens against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private ApiService api;
    private DBManager db;

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        // api is read once here, so answerNotFound's later swap of RestClient's field does not
        // change this variable; its calls stand for another phone and for reading back what the
        // server holds.
        api = RestClient.getClient(RuntimeEnvironment.getApplication());
        db = App.get(RuntimeEnvironment.getApplication()).getAppComponent().getDBManager();
    }

    /** Runs the main looper until the callbacks of the server's answers have made done true. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Checks once before any wait, then runs up to 800 rounds of 25 ms, about 20 s in all,
        // each idling the main looper so the callbacks of the server's answers can run.
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 800 && !met; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            met = done.getAsBoolean();
        }
        assertTrue(met);
    }

    static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so the text must be the last one shown.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void awaitDialog(String message) throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    static String nextScreen() {
        // Takes the next started activity off the queue, so each start is seen once; the result is
        // null when none is left.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static <T extends Activity> T open(Class<T> screen) {
        // setup takes the screen through create, start and resume, so its views and listeners are
        // ready for clicks.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The sign-in screen as the launcher opens it when no one is signed in. */
    private ChipMonkLoginActivity loginScreen() {
        // MainActivity is built only for the screen it starts, which must be the sign-in screen;
        // that intent then builds it.
        Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChipMonkLoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChipMonkLoginActivity.class, next).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void signIn(String email) throws Exception {
        ChipMonkLoginActivity login = loginScreen();
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "pw");
        login.findViewById(R.id.btn_login).performClick();
        // Sign-in is done once HomeNavigationActivity has been started.
        await(() -> HomeNavigationActivity.class.getName().equals(nextScreen()));
    }

    /** An account made on another phone; returns its e-mail. */
    private String register(String name) throws Exception {
        // System.nanoTime keeps each e-mail new, so accounts from other tests do not clash.
        String email = name + System.nanoTime() + "@example.com";
        // execute runs the call on the test thread, without any screen, as another phone would.
        assertEquals("true", api.onCreateAccount(new CreateAccountRequest(name, email, "pw")).execute().body().getValid());
        return email;
    }

    /** Signs in on another phone: its token. */
    private String token(String email) throws Exception {
        return api.onLogin(new LoginRequest(email, "pw")).execute().body().getToken();
    }

    /** The account's admin/master flags as the server gives them at sign-in. */
    private String privilege(String email) throws Exception {
        LoginResponse in = api.onLogin(new LoginRequest(email, "pw")).execute().body();
        // For a valid sign-in this gives isAdmin/isMaster, such as "true/false"; otherwise it
        // gives the server's message, which reads "Invalid email or password" once the account is
        // gone.
        return in.getValid().equals("true") ? in.getIsAdmin() + "/" + in.getIsMaster() : in.getMessage();
    }

    private AlertDialog confirm() throws InterruptedException {
        // Waits for any dialog and clicks its positive button; the dialog is returned so a caller
        // can wait for the next one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void createAccountSignInAndResetPassword() throws Exception {
        String email = "ann" + System.nanoTime() + "@example.com";
        ChipMonkLoginActivity login = loginScreen();
        // The same screen holds the name field used to create the account and the e-mail and
        // password fields used to sign in.
        type(login, R.id.et_user_name, "Ann");
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "pw");
        login.findViewById(R.id.btn_create_account).performClick();
        awaitToast("Account created successfully");

        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        awaitToast("Invalid email or password");
        assertTrue(db.getAllLoginDetails().isEmpty());
        assertNull(nextScreen());

        login.findViewById(R.id.btn_forgot_password).performClick();
        awaitToast("A new password has been sent to your email");
        // The reset mails a new password, which is read from the server and typed in; signing in
        // with it stores one login row.
        type(login, R.id.et_password, AccountServer.start().mailTo(email));
        login.findViewById(R.id.btn_login).performClick();
        await(() -> !db.getAllLoginDetails().isEmpty());
        Login row = db.getAllLoginDetails().get(0);
        assertEquals("Ann", row.getUsername());
        // The account's creator is stored as master, and its token is valid on the server.
        assertEquals("true", row.getIsMaster());
        assertEquals("true", api.onGetPrivilege(new GetPrivilegeRequest(row.getToken())).execute().body().getValid());
        assertEquals(HomeNavigationActivity.class.getName(), nextScreen());
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutFromProfile() throws Exception {
        signIn(register("Ann"));
        String token = db.getAllLoginDetails().get(0).getToken();

        ChipmonkProfileActivity profile = open(ChipmonkProfileActivity.class);
        profile.findViewById(R.id.tv_logout).performClick();
        confirm();
        await(() -> ChipMonkLoginActivity.class.getName().equals(nextScreen()));
        assertTrue(db.getAllLoginDetails().isEmpty());
        // After the confirm, the sign-out reaches the server too: the old token no longer passes
        // the privilege call.
        assertEquals("false", api.onGetPrivilege(new GetPrivilegeRequest(token)).execute().body().getValid());
    }

    @Test
    public void removeAccountHandsMasterToTheChosenUser() throws Exception {
        String ann = register("Ann");
        String bob = register("Bob");
        // Bob joins Ann's network as a non-admin, added as another phone would add him.
        api.onAddUser(new AddUserRequest(token(ann), bob, "false")).execute();
        signIn(ann);

        ChipmonkProfileActivity profile = open(ChipmonkProfileActivity.class);
        profile.findViewById(R.id.tv_remove_account).performClick();
        AlertDialog sure = confirm();
        // The second dialog, different from the confirm, lists the other users to hand master to;
        // Bob is its only item.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != sure);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(bob, shadowOf(choose).getItems()[0].toString());
        shadowOf(choose).clickOnItem(0);
        await(() -> ChipMonkLoginActivity.class.getName().equals(nextScreen()));
        assertTrue(profile.isFinishing());
        assertTrue(db.getAllLoginDetails().isEmpty());
        // After the hand-over, Bob is admin and master, and Ann's account no longer signs in.
        assertEquals("true/true", privilege(bob));
        assertEquals("Invalid email or password", privilege(ann));
    }

    @Test
    public void masterAddsListsUpdatesAndRemovesUsers() throws Exception {
        String ann = register("Ann");
        String bob = register("Bob");
        signIn(ann);

        ChipmonkProfileActivity profile = open(ChipmonkProfileActivity.class);
        profile.findViewById(R.id.tv_add_users).performClick();
        // nextScreen only shows that the intent was started; open builds the screen itself, since
        // started intents are not run.
        assertEquals(ChipmonkAddUserActivity.class.getName(), nextScreen());
        ChipmonkAddUserActivity add = open(ChipmonkAddUserActivity.class);
        type(add, R.id.et_user_email, bob);
        add.findViewById(R.id.btn_add_user).performClick();
        awaitToast("User added successfully");
        assertTrue(add.isFinishing());
        assertEquals("false/false", privilege(bob));

        open(ChipmonkProfileActivity.class).findViewById(R.id.tv_network_users).performClick();
        assertEquals(ChipmonkMyNetworkUsersActivity.class.getName(), nextScreen());
        ChipmonkMyNetworkUsersActivity users = open(ChipmonkMyNetworkUsersActivity.class);
        ListView list = users.findViewById(R.id.list);
        // The list fills from the server's answer, so it is awaited; Bob is its one row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView builds the row with its listeners, so clicks on its check box and button reach
        // the server.
        View row = list.getAdapter().getView(0, null, list);
        CheckBox admin = row.findViewById(R.id.cb_user_admin);
        assertFalse(admin.isChecked());
        admin.performClick();
        awaitToast("User updated successfully");
        assertEquals("true/false", privilege(bob));

        row.findViewById(R.id.btn_remove_user).performClick();
        awaitToast("User removed successfully");
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, users.findViewById(R.id.empty_view).getVisibility());
        assertEquals("Invalid email or password", privilege(bob));
    }

    @Test
    public void onlyTheMasterIsOfferedToAddUsers() throws Exception {
        String ann = register("Ann");
        String bob = register("Bob");
        // Bob is added as admin ("true"), yet the add-users view is missing from his profile,
        // because he is not master.
        api.onAddUser(new AddUserRequest(token(ann), bob, "true")).execute();
        signIn(bob);
        assertNull(open(ChipmonkProfileActivity.class).findViewById(R.id.tv_add_users));
    }

    @Test
    public void myDevicesRefreshesPrivilegesAndLogsOutAGoneAccount() throws Exception {
        String ann = register("Ann");
        String bob = register("Bob");
        String master = token(ann);
        api.onAddUser(new AddUserRequest(master, bob, "false")).execute();
        signIn(bob);
        assertEquals("false", db.getAllLoginDetails().get(0).getIsAdmin());

        api.onUpdateUser(new UpdateUserRequest(master, bob, "true")).execute();
        // Opening MyDevicesActivity asks the server again and writes Bob's new admin flag into the
        // stored row.
        open(MyDevicesActivity.class);
        await(() -> "true".equals(db.getAllLoginDetails().get(0).getIsAdmin()));

        api.onRemoveUser(new RemoveUserRequest(master, bob)).execute();
        MyDevicesActivity devices = open(MyDevicesActivity.class);
        // Once Bob is off the network, opening the screen is enough to end his session locally.
        await(() -> ChipMonkLoginActivity.class.getName().equals(nextScreen()));
        assertTrue(db.getAllLoginDetails().isEmpty());
        assertTrue(devices.isFinishing());
    }

    @Test
    public void devicesUploadedByOnePhoneAreDownloadedAtTheNextSignInOfTheNetwork() throws Exception {
        String ann = register("Ann");
        String bob = register("Bob");
        api.onAddUser(new AddUserRequest(token(ann), bob, "false")).execute();
        signIn(ann);
        UnknownDevice light = new UnknownDevice();
        light.setDeviceID(32770);
        light.setName("Hall");
        light.setUuidString(UUID.randomUUID().toString());
        light.setAppearance(AppearanceDevice.LIGHT_APPEARANCE);
        light.setNumGroups(4);
        light.setGroup(0, 1);
        light.setAssociated(true);
        light.setPlaceID(Utils.getLatestPlaceIdUsed(RuntimeEnvironment.getApplication()));
        db.createOrUpdateDevice(light);
        MyDevicesActivity screen = open(MyDevicesActivity.class);
        // as the device screens call it once a device is added or deleted
        new ConfigActivity().uploadConfig(App.get(screen), screen);
        await(() -> "1".equals(SharedUtils.getString(screen, "configVersion")));
        assertEquals(light.getUuidString(), api.onGetConfig(new GetConfigRequest(token(bob), "")).execute().body().getConfig().get(0).getUUIDString());

        // Ann's session ends on the server: her next download is answered not valid and changes nothing
        api.onLogout(new LogoutRequest(db.getAllLoginDetails().get(0).getToken())).execute();
        open(MyDevicesActivity.class);
        // Nothing on screen changes for the not-valid answer, so the test waits for the client's
        // calls to end and then checks that the device is still stored.
        awaitAnswers();
        assertNotNull(db.getDeviceByDeviceUUID(light.getUuidString()));

        // Bob signs in on a phone that holds no devices
        db.logout(db.getAllLoginDetails().get(0).getToken());
        db.removeDeviceByDeviceId(32770);
        SharedUtils.set(screen, "configVersion", "");
        signIn(bob);
        open(MyDevicesActivity.class);
        await(() -> db.getDeviceByDeviceUUID(light.getUuidString()) != null);
        Device got = db.getDeviceByDeviceUUID(light.getUuidString());
        assertEquals("Hall", got.getName());
        assertEquals(32770, got.getDeviceID());
        assertEquals(AppearanceDevice.LIGHT_APPEARANCE, got.getAppearance());
        // The download stores the device with its name, id and appearance and brings configVersion
        // to "1".
        await(() -> "1".equals(SharedUtils.getString(screen, "configVersion")));
    }

    /** Waits until the app's client has the answers to all its calls, then runs their callbacks. */
    private static void awaitAnswers() throws Exception {
        // Retrofit's service is a Proxy. Its invocation handler's this$0 field holds the Retrofit
        // that built it, and that Retrofit's call factory is the OkHttpClient whose dispatcher
        // counts the calls.
        Field client = RestClient.class.getDeclaredField("apiService");
        client.setAccessible(true);
        InvocationHandler handler = Proxy.getInvocationHandler(client.get(null));
        Field outer = handler.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) ((Retrofit) outer.get(handler)).callFactory()).dispatcher();
        // No running or queued calls means every answer has come; idling the main looper then runs
        // the callbacks posted for them.
        await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    /** Points the app's client at a path the stand-in does not serve, so it answers every call with 404. */
    private static ApiService answerNotFound() throws Exception {
        Field client = RestClient.class.getDeclaredField("apiService");
        client.setAccessible(true);
        ApiService served = (ApiService) client.get(null);
        InvocationHandler handler = Proxy.getInvocationHandler(served);
        Field outer = handler.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        Retrofit retrofit = (Retrofit) outer.get(handler);
        // The new service keeps the Retrofit settings but appends gone/ to the base URL, which
        // Retrofit requires to end in a slash; the old service is returned for restore.
        client.set(null, retrofit.newBuilder().baseUrl(retrofit.baseUrl() + "gone/").build().create(ApiService.class));
        return served;
    }

    private static void restore(ApiService served) throws Exception {
        Field client = RestClient.class.getDeclaredField("apiService");
        client.setAccessible(true);
        client.set(null, served);
    }

    @Test
    public void answersOtherThan200AreFailures() throws Exception {
        // The sign-in screen is built before signing in and kept, so it can be clicked again once
        // calls fail.
        ChipMonkLoginActivity login = loginScreen();
        signIn(register("Ann"));
        ChipmonkProfileActivity profile = open(ChipmonkProfileActivity.class);
        // From here every call of the app gets a 404. The finally block puts the working service
        // back, because the field is static and the swap would otherwise reach later tests.
        ApiService served = answerNotFound();
        try {
            type(login, R.id.et_email, "ann@example.com");
            type(login, R.id.et_password, "pw");
            login.findViewById(R.id.btn_login).performClick();
            // A 404 answer counts as failure on each job: the sign-in shows a toast, and logout
            // and account removal show dialogs.
            awaitToast("Login failed");

            profile.findViewById(R.id.tv_logout).performClick();
            confirm();
            awaitDialog("Logout failed");

            // removeAccountCall is called straight, without the confirm and user dialogs.
            profile.removeAccountCall();
            awaitDialog("Removing Account failed");
            // The failures changed nothing: the login row stays and no screen starts.
            assertEquals(1, db.getAllLoginDetails().size());
            assertNull(nextScreen());
        } finally {
            restore(served);
        }
    }
}
