/*
 * Runs the device screens end to end. Each test builds activities with Robolectric and clicks
 * their views and dialogs. It then waits until the result shows on the mesh devices held by a
 * BridgeStandIn, in the database or on the account server. setUp starts AccountServer, signs a new
 * account in and saves its token as an admin and master login with PASS_PHRASE, adds a Kitchen
 * area next to the seeded one, and brings the bridge up with the same pass phrase; tearDown closes
 * the bridge. Devices reach the app in one of two ways: through the scan screens, by beaconing
 * until they are listed and then associating, or by being provisioned directly and written to the
 * database with store.
 */
package com.lorvivio.havellssmart.devices;

import static com.lorvivio.havellssmart.api.BridgeInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calterex.internal.mesh_le.BridgeStandIn;
import com.calterex.internal.mesh_le.FanStandIn;
import com.calterex.internal.mesh_le.LightStandIn;
import com.calterex.csrmesh2.sensor.SensorValue;
import com.calterex.internal.mesh_le.MeshDeviceStandIn;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.api.BridgeInRange;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Area;
import com.lorvivio.havellssmart.data.model.GroupingModel;
import com.lorvivio.havellssmart.data.model.Login;
import com.lorvivio.havellssmart.data.model.devices.AppearanceDevice;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceFactory;
import com.lorvivio.havellssmart.db.DBGrouping;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.pojo.AddUserRequest;
import com.lorvivio.havellssmart.pojo.CreateAccountRequest;
import com.lorvivio.havellssmart.pojo.GetConfigRequest;
import com.lorvivio.havellssmart.pojo.GetConfigResponse;
import com.lorvivio.havellssmart.pojo.LoginRequest;
import com.lorvivio.havellssmart.rest.AccountServer;
import com.lorvivio.havellssmart.rest.ApiService;
import com.lorvivio.havellssmart.rest.RestClient;
import com.lorvivio.havellssmart.ui.activities.ChipMonkLoginActivity;
import com.lorvivio.havellssmart.ui.activities.ChipmonkFavoriteAddActivity;
import com.lorvivio.havellssmart.ui.activities.ChipmonkFavoriteListActivity;
import com.lorvivio.havellssmart.ui.activities.DebugFanControlActivity;
import com.lorvivio.havellssmart.ui.activities.DebugScanDeviceActivity;
import com.lorvivio.havellssmart.ui.activities.DummyActivity;
import com.lorvivio.havellssmart.ui.activities.LightActivity;
import com.lorvivio.havellssmart.ui.activities.MyDevicesActivity;
import com.lorvivio.havellssmart.ui.activities.ScandeviceActivity;
import com.lorvivio.havellssmart.ui.fragments.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The device jobs through the scan, My Devices, favourites and debug screens, against stand-in
 * devices behind the stand-in bridge, over the mesh channel App starts.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Pass phrase for the saved login, the bridge and the directly provisioned devices; the first
     * sign-in test uses the account's own phrase instead.
     */
    static final String PASS_PHRASE = "correct horse";
    /**
     * Index in a fan's actuators map under which its desired speed is read.
     */
    static final int SPEED = SensorValue.SensorType.DESIRED_FAN_SPEED.ordinal();

    private App app;
    private DBManager db;
    private BridgeStandIn bridge;
    private ApiService api;
    /**
     * Token of the account signed in during setUp, used as master for configuration reads and for
     * adding users.
     */
    private String master;

    @Before
    public void setUp() throws Exception {
        app = App.get(RuntimeEnvironment.getApplication());
        db = app.getAppComponent().getDBManager();
        // Device and area queries are scoped to place 0.
        Utils.setLatestPlaceIdUsed(app, 0);
        AccountServer.start();
        api = RestClient.getClient(app);
        // The nanoTime suffix gives each run a new email, so accounts from earlier tests do not
        // clash.
        master = signIn("ann" + System.nanoTime() + "@example.com");
        Login login = new Login(master, PASS_PHRASE);
        login.setIsAdmin("true");
        login.setIsMaster("true");
        // Saved as admin and master. The privilege test later takes this same row, the first
        // login, and clears both flags.
        db.createOrUpdateLogin(login);
        Area kitchen = new Area();
        kitchen.setName("Kitchen");
        // As the area screen makes one: the next area id, the name as image name.
        kitchen.setAreaID(db.getNewAreaId());
        kitchen.setImageName("Kitchen");
        // Place 0 matches the latest place id set above.
        kitchen.setPlaceID(0);
        db.createOrUpdateArea(kitchen);
        bridge = new BridgeStandIn("00:02:5B:00:0B:01");
        // The bridge uses the same pass phrase as the saved login.
        BridgeInRange.bringUp(bridge, PASS_PHRASE);
    }

    @After
    public void tearDown() {
        bridge.close();
    }

    @Test
    public void aScannedLightIsAddedIntoAnAreaAndListedInMyDevices() throws Exception {
        // A light (type digits 02) whose uuid ends in a maker's address the screen accepts.
        MeshDeviceStandIn lamp = bridge.add(new MeshDeviceStandIn(UUID.fromString("00000000-0000-0002-0000-00025b000001"),
                0L, 0x000002, "lamp"));
        // Low model mask with bits 1, 32 and 33 set. With a mask of 0 the add fails for want of an
        // area slot, as a later test shows.
        lamp.modelLow = 0x0000000300000002L;
        // associate picks the first area in the area dialog.
        associate(lamp);
        Area area = db.getAllAreaList().get(0);
        int areaId = area.getAreaID();
        // The area id reaches the device's first group slot once the mesh write has gone through.
        waitFor(() -> lamp.groups[0] == areaId);
        assertEquals("Device added successfully to " + area.getName() + " area", ShadowToast.getTextOfLatestToast());
        // The first device added through the scan gets ScandeviceActivity.FIRST_ID_IN_RANGE, both
        // in the database and on the device.
        Device stored = db.getDeviceByDeviceId(ScandeviceActivity.FIRST_ID_IN_RANGE);
        assertEquals(ScandeviceActivity.FIRST_ID_IN_RANGE, lamp.id);
        assertEquals(areaId, (int) stored.getGroupsList().get(0));
        assertEquals(4, stored.getNumGroups());
        // The add is also pushed to the account server. Its configuration reaches version 1 and
        // lists the device's uuid, compared without case.
        waitFor(() -> config().getVer().equals("1"));
        assertEquals(lamp.uuid.toString().toUpperCase(), config().getConfig().get(0).getUUIDString().toUpperCase());

        Activity myDevices = Robolectric.buildActivity(MyDevicesActivity.class,
                new Intent(app, MyDevicesActivity.class)).setup().get();
        ListView list = myDevices.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void myDevicesOpensALightByItsRowAndDeletesIt() throws Exception {
        // Provisioned straight into the network with id 0x8001, with no scan.
        MeshDeviceStandIn lamp = bridge.add(new MeshDeviceStandIn(UUID.fromString("00000000-0000-0002-0000-00025b000002"),
                0L, 0x000002, "lamp")).provision(0x8001, PASS_PHRASE);
        lamp.power = 1;
        store(lamp, "Desk lamp");

        Activity myDevices = Robolectric.buildActivity(MyDevicesActivity.class,
                new Intent(app, MyDevicesActivity.class)).setup().get();
        ListView list = myDevices.findViewById(R.id.listView);
        // getView with no view to reuse builds a new row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Desk lamp", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        // Tapping the device text opens LightActivity with the device id as an extra.
        row.findViewById(R.id.tv_device).performClick();
        Intent opened = shadowOf(myDevices).getNextStartedActivity();
        assertEquals(LightActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0x8001, opened.getIntExtra(LightActivity.DEVICE_ID, 0));

        // Delete first asks for confirmation in an AlertDialog; waitFor lets the dialog appear
        // before its positive button is pressed.
        row.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirmed delete drops the device's id to 0 and removes the database row. It also
        // leaves the server configuration at version 1 with no devices.
        waitFor(() -> lamp.id == 0);
        waitFor(() -> db.getDeviceByDeviceId(0x8001) == null);
        waitFor(() -> config().getVer().equals("1") && config().getConfig().isEmpty());
    }

    @Test
    public void aFirstSignInGivesTheMeshTheNetworksKey() throws Exception {
        // A phone no one has signed in on, and an account whose light is already in its network.
        String email = "bob" + System.nanoTime() + "@example.com";
        // Creates the account; the returned token is not used, because the login screen signs in
        // again.
        signIn(email);
        // The account's own network pass phrase, used to provision the light into that account's
        // network.
        String passPhrase = api.onLogin(new LoginRequest(email, "pw")).execute().body().getNetworkpassphrase();
        MeshDeviceStandIn lamp = bridge.add(new LightStandIn(UUID.fromString("00000000-0000-0002-0000-00025b000009")))
                .provision(0x8001, passPhrase);
        store(lamp, "Porch");
        // Logging out the master token removes the login saved in setUp, so the login screen
        // starts from a first sign-in.
        db.logout(master);

        ChipMonkLoginActivity login = Robolectric.buildActivity(ChipMonkLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText("pw");
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes once the sign-in is done.
        waitFor(login::isFinishing);
        LightActivity light = Robolectric.buildActivity(LightActivity.class, new Intent(app, LightActivity.class)
                .putExtra(LightActivity.DEVICE_ID, 0x8001)).setup().get();
        // The switch reaches the light only if the sign-in gave the mesh the account's pass
        // phrase.
        light.findViewById(R.id.light_switch).performClick();
        waitFor(() -> lamp.power == 1);
    }

    @Test
    public void devicesAreAddedToTheFavouritesOpenedAndRemoved() throws Exception {
        MeshDeviceStandIn lamp = bridge.add(new MeshDeviceStandIn(UUID.fromString("00000000-0000-0002-0000-00025b000003"),
                0L, 0x000002, "lamp")).provision(0x8001, PASS_PHRASE);
        // Written directly rather than through store, so no area is put in a group slot.
        Device device = DeviceFactory.getDevice(lamp.appearance);
        device.setName("Desk lamp");
        device.setDeviceID(0x8001);
        device.setAppearance(lamp.appearance);
        device.setUuidString(lamp.uuid.toString().toUpperCase());
        db.createOrUpdateDevice(device);

        ActivityController<ChipmonkFavoriteListActivity> favourites = Robolectric.buildActivity(ChipmonkFavoriteListActivity.class,
                new Intent(app, ChipmonkFavoriteListActivity.class)).setup();
        // The menu's add item starts the add screen, and the started intent is used to build that
        // screen.
        shadowOf(favourites.get()).clickMenuItem(R.id.action_add_new_device);
        ChipmonkFavoriteAddActivity add = Robolectric.buildActivity(ChipmonkFavoriteAddActivity.class,
                shadowOf(favourites.get()).getNextStartedActivity()).setup().get();
        ListView choices = add.findViewById(R.id.lv_non_favorite_list);
        // Selecting the only non-favourite device and then saving marks it as a favourite.
        choices.getAdapter().getView(0, null, choices).findViewById(R.id.device_row).performClick();
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(1, db.getAllDevicesByFavorite(true).size());

        // After a pause and resume, the favourites list shows the new favourite.
        favourites.pause().resume();
        ListView list = favourites.get().findViewById(R.id.lv_favorite_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Desk lamp", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        row.findViewById(R.id.device_row).performClick();
        assertEquals(0x8001, shadowOf(favourites.get()).getNextStartedActivity().getIntExtra(LightActivity.DEVICE_ID, 0));

        // A long press asks whether to remove the favourite; confirming clears the flag and
        // empties the list.
        row.findViewById(R.id.device_row).performLongClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> db.getAllDevicesByFavorite(true).isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void theFavouritesAddScreenMarksAndSavesOnlyWhatIsSelected() {
        // Two plain lights, 0x8001 and 0x8002, neither of them a favourite.
        for (int i = 0; i < 2; i++) {
            Device device = DeviceFactory.getDevice(AppearanceDevice.LIGHT_APPEARANCE);
            device.setName("Lamp " + i);
            device.setDeviceID(0x8001 + i);
            db.createOrUpdateDevice(device);
        }
        ActivityController<ChipmonkFavoriteAddActivity> add = Robolectric.buildActivity(ChipmonkFavoriteAddActivity.class,
                new Intent(app, ChipmonkFavoriteAddActivity.class)).setup();
        ListView choices = add.get().findViewById(R.id.lv_non_favorite_list);
        View row = choices.getAdapter().getView(0, null, choices);
        // This first selection is dropped by the pause and resume below, so only the device picked
        // afterwards is saved.
        row.findViewById(R.id.device_row).performClick();
        // Scrolled, the list hands the row to the other device, which is not selected.
        assertNull(choices.getAdapter().getView(1, row, choices).findViewById(R.id.iv_slected_image).getBackground());

        // Back on the screen after a while away, nothing shows selected, and nothing is.
        add.pause().resume();
        // Position 1 is Lamp 1, which the save then makes the only favourite.
        choices.getAdapter().getView(1, null, choices).findViewById(R.id.device_row).performClick();
        shadowOf(add.get()).clickMenuItem(R.id.action_save);
        assertEquals(1, db.getAllDevicesByFavorite(true).size());
        assertEquals("Lamp 1", db.getAllDevicesByFavorite(true).get(0).getName());
    }

    @Test
    public void theDebugScanAddsAFanWhoseTestEndsInAResetAndTheTestPadSendsItsFrames() throws Exception {
        // A fan (type digits 08) whose uuid ends in the address the debug scan accepts.
        FanStandIn fan = bridge.add(new FanStandIn(UUID.fromString("00000000-0000-0008-0000-283638000001")));
        // Bits 1, 32 and 33 in the low model mask, as for the scanned light.
        fan.modelLow = 0x0000000300000002L;
        DebugScanDeviceActivity scan = Robolectric.buildActivity(DebugScanDeviceActivity.class,
                new Intent(app, DebugScanDeviceActivity.class)).setup().get();
        ViewGroup circle = scan.findViewById(R.id.circleLayout);
        // Beacons until the fan is the single entry in the scan circle.
        beaconUntil(fan, () -> circle.getChildCount() == 1);
        circle.getChildAt(0).performClick();
        scan.findViewById(R.id.btn_associate).performClick();
        // The debug scan also gives the first added device FIRST_ID_IN_RANGE.
        waitFor(() -> fan.id == ScandeviceActivity.FIRST_ID_IN_RANGE);
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent started = shadowOf(scan).getNextStartedActivity();
        // The started screen receives the id under the literal key DEVICE_ID.
        assertEquals(ScandeviceActivity.FIRST_ID_IN_RANGE, started.getIntExtra("DEVICE_ID", 0));
        assertEquals(4, db.getDeviceByDeviceId(fan.id).getNumGroups());

        // A late group count reply, after the association, is ignored.
        Bundle late = new Bundle();
        late.putInt("DeviceIdSrc", fan.id);
        late.putInt("MODELNO", 1);
        late.putInt("NUMGROUPIDS", 4);
        App.bus.post(new MeshResponseEvent(MeshResponseEvent.ResponseEvent.GROUP_NUMBER_OF_MODEL_GROUPIDS, late));

        // The test goes on after the screen is paused and resumed.
        ActivityController<DebugFanControlActivity> test = Robolectric.buildActivity(DebugFanControlActivity.class, started).setup();
        // The fan control screen powers the fan on before the pause.
        waitFor(() -> fan.power == 1);
        test.pause().resume();
        // After the resume the fan reaches desired speed 0xf8. Then its id drops to 0, the screen
        // finishes and the database row is gone.
        waitFor(() -> Integer.valueOf(0xf8).equals(fan.actuators.get(SPEED)));
        waitFor(() -> fan.id == 0);
        waitFor(test.get()::isFinishing);
        assertNull(db.getDeviceByDeviceId(ScandeviceActivity.FIRST_ID_IN_RANGE));

        // The test pad sends to a fixed device id.
        MeshDeviceStandIn target = bridge.add(new MeshDeviceStandIn(UUID.randomUUID(), 0L, 0x000002, "pad")).provision(32770, PASS_PHRASE);
        // The pad screen sends its on command to device id 32770, the id the target was
        // provisioned with.
        DummyActivity pad = Robolectric.buildActivity(DummyActivity.class, new Intent(app, DummyActivity.class)).setup().get();
        pad.findViewById(R.id.btn_on).performClick();
        waitFor(() -> target.data.length > 1 && target.data[0] == 0x10 && target.data[1] == 0x01);
    }

    @Test
    public void aFanTestLeftMidwayStartsAgainFromItsFirstStep() throws Exception {
        FanStandIn fan = bridge.add(new FanStandIn(UUID.fromString("00000000-0000-0008-0000-283638000002")));
        // Provisioned directly, so the control screen is opened by id with no scan.
        fan.provision(0x8001, PASS_PHRASE);
        Intent intent = new Intent(app, DebugFanControlActivity.class).putExtra(DebugFanControlActivity.DEVICE_ID, 0x8001);
        ActivityController<DebugFanControlActivity> first = Robolectric.buildActivity(DebugFanControlActivity.class, intent).setup();
        // Waits for the step that sets speed 255, then leaves through the home button.
        waitFor(() -> Integer.valueOf(255).equals(fan.actuators.get(SPEED)));
        shadowOf(first.get()).clickMenuItem(android.R.id.home);
        // The first screen is destroyed completely before a second one opens with the same intent.
        first.pause().stop().destroy();

        // Step 1 turns the light on.
        ActivityController<DebugFanControlActivity> again = Robolectric.buildActivity(DebugFanControlActivity.class, intent).setup();
        // The new screen starts from step 1 again, which shows on the fan as level 0x81.
        waitFor(() -> fan.level == 0x81);
        again.pause().stop().destroy();
    }

    @Test
    public void theDebugScanAsksASecondFanOnlyItsOwnModelsAfterAGroupCountTimedOut() throws Exception {
        // The first fan leaves its group count unanswered; the second answers it for its one model.
        FanStandIn first = bridge.add(new FanStandIn(UUID.fromString("00000000-0000-0008-0000-283638000003")));
        // Bits 1, 32 and 33: three models, and the first fan answers none of their group count
        // requests.
        first.modelLow = 0x0000000300000002L;
        // A handler that returns null leaves every 0x0d request unanswered.
        first.on(0x0d, r -> null);
        FanStandIn second = bridge.add(new FanStandIn(UUID.fromString("00000000-0000-0008-0000-283638000004")));
        // Only bit 1, so the second fan has model 1 alone.
        second.modelLow = 0x2L;
        // Answers a 0x0d request only when byte 8 is 1. The reply echoes that byte, then 4, then
        // the request's last byte; requests for other models get no reply.
        second.on(0x0d, r -> r[8] == 1 ? new byte[] {0x0e, r[8], 4, r[r.length - 1]} : null);
        DebugScanDeviceActivity scan = Robolectric.buildActivity(DebugScanDeviceActivity.class,
                new Intent(app, DebugScanDeviceActivity.class)).setup().get();
        ViewGroup circle = scan.findViewById(R.id.circleLayout);
        for (FanStandIn fan : new FanStandIn[] {first, second}) {
            // Each round starts a new search and waits for that round's fan as the single entry.
            shadowOf(scan).clickMenuItem(R.id.action_search_new_device);
            beaconUntil(fan, () -> circle.getChildCount() == 1);
            circle.getChildAt(0).performClick();
            scan.findViewById(R.id.btn_associate).performClick();
            // The app's clock runs on, so that the library's resends run out.
            waitFor(() -> {
                SystemClock.sleep(50);
                return shadowOf(scan).getNextStartedActivity() != null;
            });
        }
        // The second fan's count of 4 reaches the database even though the first fan's requests
        // timed out.
        assertEquals(4, db.getDeviceByDeviceId(second.id).getNumGroups());
    }

    @Test
    public void aUserWithoutThePrivilegeCannotDeleteADevice() throws Exception {
        // a user the master added without the admin flag
        String user = "bob" + System.nanoTime() + "@example.com";
        // Takes the login saved in setUp and gives it the new user's token. It then clears both
        // privilege flags.
        Login login = db.getAllLoginDetails().get(0);
        login.setToken(signIn(user));
        // The master adds the user on the server with the admin flag "false".
        api.onAddUser(new AddUserRequest(master, user, "false")).execute();
        login.setIsAdmin("false");
        login.setIsMaster("false");
        db.createOrUpdateLogin(login);
        Device device = DeviceFactory.getDevice(0x000002);
        device.setName("Desk lamp");
        device.setDeviceID(0x8001);
        device.setUuidString("00000000-0000-0002-0000-00025B000004");
        device.setNumGroups(4);
        // Placed in the first area as store would place it, but with a fixed uuid and no device on
        // the bridge.
        device.setGroup(0, db.getAllAreaList().get(0).getAreaID());
        db.createOrUpdateDevice(device);

        Activity myDevices = Robolectric.buildActivity(MyDevicesActivity.class,
                new Intent(app, MyDevicesActivity.class)).setup().get();
        ListView list = myDevices.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        // Deletion stops at the privilege check: a toast is shown and the row keeps its name.
        assertEquals("User does not have privilege to delete device", ShadowToast.getTextOfLatestToast());
        assertEquals("Desk lamp", db.getDeviceByDeviceId(0x8001).getName());
    }

    @Test
    public void withBluetoothOffTheScanAsksToTurnItOnAndListsWhatItFinds() throws Exception {
        // Bluetooth starts off, so the scan screen opens with a request to turn it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MeshDeviceStandIn lamp = bridge.add(new MeshDeviceStandIn(UUID.fromString("00000000-0000-0002-0000-00025b000005"),
                0L, 0x000002, "lamp"));
        ScandeviceActivity scan = Robolectric.buildActivity(ScandeviceActivity.class,
                new Intent(app, ScandeviceActivity.class)).setup().get();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("App uses bluetooth. Let your device turn on Bluetooth",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the positive button before the adapter is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        ViewGroup circle = scan.findViewById(R.id.circleLayout);
        beaconUntil(lamp, () -> circle.getChildCount() == 1);
        // The scan entry shows the device's name.
        assertEquals("lamp", ((TextView) circle.getChildAt(0)).getText().toString());
    }

    @Test
    public void anAssociationTheDeviceLeavesUnansweredTimesOutAndFails() throws Exception {
        MeshDeviceStandIn lamp = bridge.add(new MeshDeviceStandIn(UUID.fromString("00000000-0000-0002-0000-00025b000006"),
                0L, 0x000002, "lamp"));
        // The lamp ignores requests, so the association can only end by timing out.
        lamp.answers = false;
        ScandeviceActivity scan = associate(lamp);
        // The dialog on top after associate is the loading dialog; when it closes, the attempt is
        // over.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The app's clock runs on, so that the library's resends run out.
        waitFor(() -> {
            SystemClock.sleep(50);
            return !loading.isShowing();
        });
        assertEquals(app.getString(R.string.association_failed), ShadowToast.getTextOfLatestToast());
        // After the failure the Associate button is disabled, and no row is stored under the first
        // id.
        assertFalse(scan.findViewById(R.id.btn_associate).isEnabled());
        assertNull(db.getDeviceByDeviceId(ScandeviceActivity.FIRST_ID_IN_RANGE));
    }

    @Test
    public void aDeviceWithNoSupportedModelEndsItsAddWithNoSlotForTheArea() throws Exception {
        // Default low model mask of 0, so no model is supported.
        MeshDeviceStandIn lamp = bridge.add(new MeshDeviceStandIn(UUID.fromString("00000000-0000-0002-0000-00025b000007"),
                0L, 0x000002, "lamp"));
        associate(lamp);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // With no group slot the area cannot be set and the maximum-areas toast shows. The device
        // keeps the id it was associated with and has no area in its first group slot.
        assertEquals("Maximum areas reached. Un-select one area first.", ShadowToast.getTextOfLatestToast());
        assertEquals(ScandeviceActivity.FIRST_ID_IN_RANGE, lamp.id);
        assertEquals(0, lamp.groups[0]);
    }

    @Test
    public void myDevicesBlinksADeviceThatAnswersAndRefreshesEachRowsPowerStatus() throws Exception {
        // A tunable light (type digits 00) blinks through the attention model; the porch light is off the network.
        MeshDeviceStandIn lamp = bridge.add(new MeshDeviceStandIn(UUID.fromString("00000000-0000-0000-0000-00025b000008"),
                0L, 0x000002, "lamp")).provision(0x8001, PASS_PHRASE);
        MeshDeviceStandIn porch = bridge.add(new MeshDeviceStandIn(UUID.fromString("00000000-0000-0002-0000-00025b000009"),
                0L, 0x000002, "porch")).provision(0x8002, PASS_PHRASE);
        // The porch light ignores requests, so it does not acknowledge its power status.
        porch.answers = false;
        store(lamp, "Lamp");
        store(porch, "Porch");

        Activity myDevices = Robolectric.buildActivity(MyDevicesActivity.class,
                new Intent(app, MyDevicesActivity.class)).setup().get();
        // Waits for the lamp row's power acknowledgement before pressing its attention button.
        waitFor(() -> MyDevicesActivity.devicesList.get(0).getPowerAck());
        rowOf(myDevices, 0).findViewById(R.id.btn_attention).performClick();
        waitFor(() -> lamp.attention);
        assertEquals("Look around to locate your device with a blinking light.", ShadowToast.getTextOfLatestToast());
        // The porch row has no power acknowledgement, so the screen asks for the device to be
        // powered on.
        rowOf(myDevices, 1).findViewById(R.id.btn_attention).performClick();
        assertEquals("Please power on the device Porch", ShadowToast.getTextOfLatestToast());

        // Back on the network, the porch light answers the refreshed screen and blinks with a light's data packet.
        porch.answers = true;
        // Refresh starts a new My Devices activity, built here from the started intent.
        myDevices.findViewById(R.id.img_refresh).performClick();
        Activity refreshed = Robolectric.buildActivity(MyDevicesActivity.class,
                shadowOf(myDevices).getNextStartedActivity()).setup().get();
        waitFor(() -> MyDevicesActivity.devicesList.get(1).getPowerAck());
        rowOf(refreshed, 1).findViewById(R.id.btn_attention).performClick();
        waitFor(() -> porch.data.length > 0 && porch.data[0] == 0x30);
    }

    @Test
    public void aClosedMyDevicesNoLongerTakesMeshEvents() throws Exception {
        Robolectric.buildActivity(MyDevicesActivity.class, new Intent(app, MyDevicesActivity.class))
                .setup().pause().stop().destroy();
        // Clears earlier toasts so the count below only sees what the posted event causes.
        ShadowToast.reset();
        Bundle error = new Bundle();
        error.putInt("ERRORCODE", 404);
        // No toast follows this error event once the screen is destroyed, so the destroyed screen
        // no longer handles bus events.
        App.bus.post(new MeshResponseEvent(MeshResponseEvent.ResponseEvent.ERROR, error));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void myDevicesRenamesADeviceOpensRowsInTheirNewOrderAndMovesItToAnotherArea() throws Exception {
        MeshDeviceStandIn lamp = bridge.add(new MeshDeviceStandIn(UUID.fromString("00000000-0000-0002-0000-00025b00000a"),
                0L, 0x000002, "lamp")).provision(0x8001, PASS_PHRASE);
        MeshDeviceStandIn porch = bridge.add(new MeshDeviceStandIn(UUID.fromString("00000000-0000-0002-0000-00025b00000b"),
                0L, 0x000002, "porch")).provision(0x8002, PASS_PHRASE);
        store(lamp, "Desk lamp");
        store(porch, "Porch");
        Activity myDevices = Robolectric.buildActivity(MyDevicesActivity.class,
                new Intent(app, MyDevicesActivity.class)).setup().get();

        // Edit opens an item dialog; item 0 leads to a naming dialog whose EditText is the first
        // child of its custom view.
        rowOf(myDevices, 0).findViewById(R.id.btn_edit).performClick();
        chooseItem(0);
        androidx.appcompat.app.AlertDialog naming = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) naming.findViewById(R.id.custom)).getChildAt(0)).setText("Reading lamp");
        // Idling runs queued main-thread work before the positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Reading lamp", db.getDeviceByDeviceId(0x8001).getName());
        // Rows follow the names: the porch light comes first now, and its row opens it.
        View first = rowOf(myDevices, 0);
        assertEquals("Porch", ((TextView) first.findViewById(R.id.tv_device_name)).getText().toString());
        first.findViewById(R.id.tv_device).performClick();
        assertEquals(0x8002, shadowOf(myDevices).getNextStartedActivity().getIntExtra(LightActivity.DEVICE_ID, 0));

        // Row 1 is now the renamed lamp. Choosing item 1 twice picks the second option, then the
        // second area in the list.
        rowOf(myDevices, 1).findViewById(R.id.btn_edit).performClick();
        chooseItem(1);
        chooseItem(1);
        Area other = db.getAllAreaList().get(1);
        // The move reaches both the lamp's first group slot and its database row.
        waitFor(() -> lamp.groups[0] == other.getAreaID());
        assertEquals(other.getAreaID(), (int) db.getDeviceByDeviceId(0x8001).getGroupsList().get(0));
        // The row keeps the new area once the device's power status has come in.
        waitFor(() -> MyDevicesActivity.devicesList.get(1).getPowerAck());
        assertEquals(other.getName(), ((TextView) rowOf(myDevices, 1).findViewById(R.id.tv_group_name)).getText().toString());
    }

    @Test
    public void myDevicesInAddToGroupModeKeepsAGroupedDeviceOutAfterARename() throws Exception {
        // These devices are never added to the bridge; only their database rows are used.
        MeshDeviceStandIn lamp = new MeshDeviceStandIn(UUID.fromString("00000000-0000-0002-0000-00025b00000c"),
                0L, 0x000002, "lamp").provision(0x8001, PASS_PHRASE);
        MeshDeviceStandIn porch = new MeshDeviceStandIn(UUID.fromString("00000000-0000-0002-0000-00025b00000d"),
                0L, 0x000002, "porch").provision(0x8002, PASS_PHRASE);
        store(lamp, "Desk lamp");
        store(porch, "Porch");
        // The lamp's uuid is in a group, so add-to-group mode leaves it out of the list.
        new DBGrouping(app).addGroup(new GroupingModel("Hall", lamp.uuid.toString().toUpperCase(), "42"));
        // The add_device extra "1" opens the list in add-to-group mode.
        Activity myDevices = Robolectric.buildActivity(MyDevicesActivity.class,
                new Intent(app, MyDevicesActivity.class).putExtra("add_device", "1")).setup().get();

        // Row 0 is the porch light, the only ungrouped device.
        rowOf(myDevices, 0).findViewById(R.id.btn_edit).performClick();
        chooseItem(0);
        androidx.appcompat.app.AlertDialog naming = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) naming.findViewById(R.id.custom)).getChildAt(0)).setText("Porch light");
        shadowOf(Looper.getMainLooper()).idle();
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 0 is still the renamed porch light and not the grouped lamp, even though "Desk lamp"
        // would now sort first.
        assertEquals("Porch light", ((TextView) rowOf(myDevices, 0).findViewById(R.id.tv_device_name)).getText().toString());
    }

    /** Stores a provisioned stand-in as the app keeps an added device: under a name, in the first area. */
    private void store(MeshDeviceStandIn standIn, String name) {
        // The factory picks the device class from the appearance.
        Device device = DeviceFactory.getDevice(standIn.appearance);
        device.setName(name);
        device.setDeviceID(standIn.id);
        device.setAppearance(standIn.appearance);
        device.setUuidString(standIn.uuid.toString().toUpperCase());
        // Four group slots, with the first area's id in slot 0, as an added device gets.
        device.setNumGroups(4);
        device.setGroup(0, db.getAllAreaList().get(0).getAreaID());
        db.createOrUpdateDevice(device);
    }

    /** The scan lists the device; the user taps it, then Associate, then the first area. */
    private ScandeviceActivity associate(MeshDeviceStandIn device) throws InterruptedException {
        ScandeviceActivity scan = Robolectric.buildActivity(ScandeviceActivity.class,
                new Intent(app, ScandeviceActivity.class)).setup().get();
        ViewGroup circle = scan.findViewById(R.id.circleLayout);
        beaconUntil(device, () -> circle.getChildCount() == 1);
        circle.getChildAt(0).performClick();
        scan.findViewById(R.id.btn_associate).performClick();
        // Picks the first area in the dialog shown after Associate.
        chooseItem(0);
        return scan;
    }

    private static View rowOf(Activity myDevices, int position) {
        ListView list = myDevices.findViewById(R.id.listView);
        // Builds a new row view for the position on each call, so clicks act on a row that is not
        // attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** Signs in to the stand-in account server, creating the account if it is new: the token. */
    private String signIn(String email) throws Exception {
        // The create response is ignored, so an email already registered still goes on to the
        // login.
        api.onCreateAccount(new CreateAccountRequest("Ann", email, "pw")).execute();
        return api.onLogin(new LoginRequest(email, "pw")).execute().body().getToken();
    }

    /** The network's configuration as the account server holds it. */
    private GetConfigResponse config() {
        try {
            // Queries as the master account. IOException is rethrown unchecked so that waitFor
            // lambdas can call this.
            return api.onGetConfig(new GetConfigRequest(master, "")).execute().body();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user taps an item of the dialog on top. */
    private static void chooseItem(int position) {
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks through the list's item-click path, passing the child view and item id for that
        // position.
        items.performItemClick(items.getChildAt(position), position, items.getItemIdAtPosition(position));
    }

    /** The device beacons its uuid and appearance, one at a time as the library takes them, until the condition holds. */
    private static void beaconUntil(MeshDeviceStandIn device, BooleanSupplier condition) throws InterruptedException {
        // Up to 20 rounds of a uuid beacon and an appearance beacon, half a second apart, stopping
        // early once the condition holds; waitFor then gives it a final wait.
        for (int n = 0; n < 20 && !condition.getAsBoolean(); n++) {
            device.beaconUuid();
            pause(500);
            device.beaconAppearance();
            pause(500);
        }
        waitFor(condition);
    }

    private static void pause(long ms) throws InterruptedException {
        // Waits on wall-clock time and idles the main looper every 10 ms, so UI callbacks run
        // during the pause.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
