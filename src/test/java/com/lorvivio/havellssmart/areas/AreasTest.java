package com.lorvivio.havellssmart.areas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.internal.mesh_le.BridgeStandIn;
import com.calterex.internal.mesh_le.GroupMemberStandIn;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.api.BridgeInRange;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Area;
import com.lorvivio.havellssmart.data.model.devices.AppearanceDevice;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceFactory;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.events.MeshResponseEvent.ResponseEvent;
import com.lorvivio.havellssmart.ui.activities.AddEditAreaActivity;
import com.lorvivio.havellssmart.ui.activities.AreasControlActivity;
import com.lorvivio.havellssmart.ui.activities.DevicesPickerActivity;
import com.lorvivio.havellssmart.ui.activities.HomeNavigationActivity;
import com.lorvivio.havellssmart.ui.activities.ListViewActivity;
import com.lorvivio.havellssmart.ui.fragments.Utils;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The area jobs from the home screen: the list of areas, adding and editing one, controlling its lights
 * through its group id and choosing its devices, against stand-in lights behind a stand-in bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AreasTest {
    private static final String PASS_PHRASE = "correct horse";

    /**
     * Mesh responses from the bus, cleared after the channel comes up and after each answers call.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private App app;
    private DBManager db;
    private BridgeStandIn bridge;

    @Subscribe
    public void onResponse(MeshResponseEvent event) {
        events.add(event);
    }

    /**
     * The channel is not brought up here; only tests that need mesh replies call bringUpChannel.
     */
    @Before
    public void setUp() {
        app = App.get(RuntimeEnvironment.getApplication());
        db = app.getAppComponent().getDBManager();
        bridge = new BridgeStandIn("00:02:5B:00:0B:01");
        App.bus.register(this);
    }

    @After
    public void tearDown() {
        bridge.close();
    }

    @Test
    public void homeListsTheAreasWithTheirIcons() {
        // The default "Home" area already exists, so with Kitchen the list has two rows.
        addArea("Kitchen", db.getNewAreaId(), photo(8));

        ListView list = home().findViewById(R.id.list);
        assertEquals(2, list.getCount());
        View home = row(list, 0);
        assertEquals("Home", text(home, R.id.tv_area_name));
        // The default area shows a drawable resource, checked by its id, while Kitchen's row
        // decodes the stored PNG, which is 8 pixels wide.
        assertEquals(R.drawable.area_default_selected,
                shadowOf(((ImageView) home.findViewById(R.id.iv_area)).getDrawable()).getCreatedFromResId());
        View kitchen = row(list, 1);
        assertEquals("Kitchen", text(kitchen, R.id.tv_area_name));
        assertEquals(8, ((BitmapDrawable) ((ImageView) kitchen.findViewById(R.id.iv_area)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void addsAnAreaWithALibraryPhotoAndEditsItsNameAndPhotoWithTheCamera() throws Exception {
        HomeNavigationActivity home = home();
        click(home.findViewById(R.id.btn_add_area));
        AddEditAreaActivity add = next(home, AddEditAreaActivity.class);
        click(add.findViewById(R.id.txt_list_view));
        // The name field opens a list screen whose first item is the existing area "Home".
        assertEquals("Home", next(add, ListViewActivity.class).<ListView>findViewById(R.id.list).getAdapter().getItem(0));

        // Item 1 (library) starts a chooser wrapping ACTION_PICK. Answering it with a content Uri
        // makes the screen ask for a crop of that Uri, answered here with a 16-pixel bitmap.
        choosePhoto(add, 1);
        Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        crop(add, picked, 16);

        // An empty name and "home" are both refused with a toast, so the duplicate check ignores
        // case. "Kitchen" is saved and the screen finishes.
        save(add, "");
        assertEquals("Area name should not be empty", ShadowToast.getTextOfLatestToast());
        save(add, "home");
        assertEquals("Area name already exists", ShadowToast.getTextOfLatestToast());
        save(add, "Kitchen");
        assertTrue(add.isFinishing());
        // Home takes 1, so the new area is read back with 2.
        Area kitchen = db.getArea(2);
        assertEquals("Kitchen", kitchen.getName());
        assertEquals(16, width(kitchen.getImageInByte()));

        // Saving started the home screen, which is built from that intent to edit the new row.
        home = next(add, HomeNavigationActivity.class);
        ListView list = home.findViewById(R.id.list);
        click(row(list, 1).findViewById(R.id.tv_area_edit));
        AddEditAreaActivity edit = next(home, AddEditAreaActivity.class);
        assertEquals("Kitchen", ((EditText) edit.findViewById(R.id.et_area_name)).getText().toString());

        // As on a phone, the public DCIM folder lies in the shared storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        choosePhoto(edit, 0);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent's output is a content Uri. The file is written to DCIM and the result
        // comes back with no data, and the screen then asks for a crop of that same Uri.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", shot.getScheme());
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        new FileOutputStream(new File(dcim, "AreaPhoto.jpeg")).close(); // the camera's shot
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        crop(edit, shot, 32);
        save(edit, "Pantry");
        // The edit replaces the name and photo in place, and the count of 2 areas shows that no
        // new area was made.
        assertEquals("Area updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Pantry", db.getArea(2).getName());
        assertEquals(32, width(db.getArea(2).getImageInByte()));
        assertEquals(2, db.getAllAreaList().size());
    }

    @Test
    public void theDefaultAreaKeepsItsNameButItsPhotoCanBeRemoved() {
        // The default area is given a photo first, so that its removal can be seen.
        Area home = db.getArea(1);
        home.setImageInByte(photo(8));
        db.createOrUpdateArea(home);

        AddEditAreaActivity edit = Robolectric.buildActivity(AddEditAreaActivity.class,
                new Intent(app, AddEditAreaActivity.class).putExtra("areaId", 1)).setup().get();
        // Opening area 1 shows a dialog and disables the name field; the dialog is dismissed
        // before the photo is removed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(edit.findViewById(R.id.et_area_name).isEnabled());
        ShadowDialog.getLatestDialog().dismiss();

        // Item 2 removes the photo; after save the name is still Home and the image is null.
        choosePhoto(edit, 2);
        click(edit.findViewById(R.id.btn_save));
        assertEquals("Home", db.getArea(1).getName());
        assertNull(db.getArea(1).getImageInByte());
    }

    @Test
    public void aCancelledCropKeepsTheAreasPhotoAndACropAnsweredAsAUriReplacesIt() {
        // libraryPick leaves the crop unanswered. Cancelling it keeps the stored 8-pixel photo.
        addArea("Kitchen", db.getNewAreaId(), photo(8));
        Intent editKitchen = new Intent(app, AddEditAreaActivity.class).putExtra("areaId", 2);
        AddEditAreaActivity edit = Robolectric.buildActivity(AddEditAreaActivity.class, editKitchen).setup().get();
        shadowOf(edit).receiveResult(libraryPick(edit), Activity.RESULT_CANCELED, null);
        save(edit, "Kitchen");
        assertEquals(8, width(db.getArea(2).getImageInByte()));

        Uri cropped = Uri.parse("content://media/external/images/media/8");
        // The content resolver serves a 16-pixel PNG at this Uri, because this crop answer carries
        // only a data Uri and no bitmap extra.
        shadowOf(app.getContentResolver()).registerInputStream(cropped, new ByteArrayInputStream(photo(16)));
        // A fresh screen is built for the second round, with the photo still stored from the
        // first.
        edit = Robolectric.buildActivity(AddEditAreaActivity.class, editKitchen).setup().get();
        shadowOf(edit).receiveResult(libraryPick(edit), Activity.RESULT_OK, new Intent().setData(cropped));
        save(edit, "Kitchen");
        assertEquals(16, width(db.getArea(2).getImageInByte()));
    }

    @Test
    public void controlsTheLightsOfAnAreaThroughItsGroup() throws Exception {
        // The last four arguments are group slots. Hall has area 1 in slot 0 and Porch in slot 2,
        // while Attic has none, so area 1 counts "2 devices".
        GroupMemberStandIn hall = light("Hall", 0x8001, 1, 0, 0, 0);
        GroupMemberStandIn porch = light("Porch", 0x8002, 5, 0, 1, 0);
        GroupMemberStandIn attic = light("Attic", 0x8003, 5, 0, 0, 0);
        bringUpChannel();

        HomeNavigationActivity home = home();
        ListView list = home.findViewById(R.id.list);
        // Tapping row 0 (Home, area 1) starts the control screen for that area.
        list.performItemClick(row(list, 0), 0, 0);
        AreasControlActivity control = next(home, AreasControlActivity.class);
        // The looper is idled once more before the device count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 devices", ((TextView) control.findViewById(R.id.tv_area_lights)).getText().toString());

        ((SwitchCompat) control.findViewById(R.id.light_switch)).setChecked(true);
        // Switching on reaches only the group's two members, each answering POWERSTATE 1, so
        // Attic's power stays 0.
        assertEquals(new HashSet<>(Arrays.asList(0x8001, 0x8002)), answers(ResponseEvent.POWER_STATE, "POWERSTATE", 1));
        assertEquals(0, attic.power);

        SeekBar level = control.findViewById(R.id.level);
        // Setting the progress alone is not enough: the level goes out when tracking stops, so the
        // listener is called by hand.
        level.setProgress(0x40);
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        assertEquals(new HashSet<>(Arrays.asList(0x8001, 0x8002)), answers(ResponseEvent.LIGHT_STATE, "LEVEL", 0x40));
        assertEquals(0x40, hall.level);
        assertEquals(0x40, porch.level);
        assertEquals(0, attic.level);

        // Each light answers the off with its new state. (The library resends a request to a group
        // for a while, since no answer comes from the group's own address, so a late repeat of
        // the earlier on may still reach them.)
        ((SwitchCompat) control.findViewById(R.id.light_switch)).setChecked(false);
        assertEquals(new HashSet<>(Arrays.asList(0x8001, 0x8002)), answers(ResponseEvent.POWER_STATE, "POWERSTATE", 0));
    }

    @Test
    public void choosesTheDevicesOfAnArea() throws Exception {
        // An area whose row id (2) is not its area id (7), as areas imported from another phone are.
        addArea("Kitchen", 7, null);
        // Lamp has no slot set to 7 and Spot has 7 in slot 0, so Spot starts checked and Lamp does
        // not.
        GroupMemberStandIn lamp = light("Lamp", 0x8001, 0, 0, 0, 0);
        GroupMemberStandIn spot = light("Spot", 0x8002, 7, 0, 0, 0);
        bringUpChannel();

        HomeNavigationActivity home = home();
        click(row(home.<ListView>findViewById(R.id.list), 1).findViewById(R.id.tv_area_devices));
        DevicesPickerActivity picker = next(home, DevicesPickerActivity.class);
        RecyclerView list = picker.findViewById(R.id.list);
        assertEquals(Arrays.asList("Lamp", "Spot"), names(list));
        assertFalse(checkBox(list, 0).isChecked());
        assertTrue(checkBox(list, 1).isChecked());

        // "SPO" narrows the list to Spot, so the filter ignores case. Spot is unchecked while
        // filtered, then the query is cleared and Lamp, at position 0 of the full list, is
        // checked.
        SearchView search = (SearchView) ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("SPO", false);
        assertEquals(Arrays.asList("Spot"), names(list));
        checkBox(list, 0).setChecked(false);
        search.setQuery("", false);
        assertEquals(Arrays.asList("Lamp", "Spot"), names(list));
        checkBox(list, 0).setChecked(true);

        // The home menu item applies the choice. The screen finishes some time after the tap, so
        // finishing is awaited before the toast is read.
        shadowOf(picker).clickMenuItem(android.R.id.home);
        waitFor(picker::isFinishing);
        assertEquals("Area applied!", ShadowToast.getTextOfLatestToast());
        assertEquals(7, lamp.groups[0]);
        assertEquals(0, spot.groups[0]);
        assertEquals(Arrays.asList(7, 0, 0, 0), db.getDeviceByDeviceId(0x8001).getGroupsList());
        assertEquals(Arrays.asList(0, 0, 0, 0), db.getDeviceByDeviceId(0x8002).getGroupsList());
        assertEquals(1, db.getDevicesInArea(7).size());
    }

    @Test
    public void thePickerListsDevicesWithAFreeSlotAndUsesTheFirstFreeOrTheAreasSlot() throws Exception {
        // Full (4, 5, 6, 8) has no free slot and no area 1, and Fuller has area 1 but no free
        // slot. Neither is listed, which leaves Desk (area 1 in slot 1) and Shelf (slot 1 free).
        GroupMemberStandIn shelf = light("Shelf", 0x8001, 4, 0, 0, 0);
        GroupMemberStandIn desk = light("Desk", 0x8002, 4, 1, 0, 0);
        light("Full", 0x8003, 4, 5, 6, 8);
        light("Fuller", 0x8004, 1, 5, 6, 8);
        bringUpChannel();

        DevicesPickerActivity picker = Robolectric.buildActivity(DevicesPickerActivity.class,
                new Intent(app, DevicesPickerActivity.class).putExtra(DevicesPickerActivity.KEY_AREA_ID, 1)).setup().get();
        RecyclerView list = picker.findViewById(R.id.list);
        assertEquals(Arrays.asList("Desk", "Shelf"), names(list));
        // Desk, at position 0, starts checked because it already holds area 1.
        assertTrue(checkBox(list, 0).isChecked());
        checkBox(list, 0).setChecked(false);
        checkBox(list, 1).setChecked(true);

        shadowOf(picker).clickMenuItem(android.R.id.home);
        waitFor(picker::isFinishing);
        // Checking Shelf puts 1 into its first free slot, slot 1. Unchecking Desk clears the slot
        // that held the area, also slot 1.
        assertEquals(Arrays.asList(4, 1, 0, 0), db.getDeviceByDeviceId(0x8001).getGroupsList());
        assertEquals(1, shelf.groups[1]);
        assertEquals(Arrays.asList(4, 0, 0, 0), db.getDeviceByDeviceId(0x8002).getGroupsList());
        assertEquals(0, desk.groups[1]);
    }

    @Test
    public void thePickerTakesNoMeshReplyBeforeDoneAndClosesWithoutAnArea() {
        // No channel is up, so the replies below are posted to the bus by hand; the picker stays
        // open, showing it does not act on mesh replies before Done.
        DevicesPickerActivity picker = Robolectric.buildActivity(DevicesPickerActivity.class,
                new Intent(app, DevicesPickerActivity.class).putExtra(DevicesPickerActivity.KEY_AREA_ID, 1)).setup().get();
        Bundle reply = new Bundle();
        reply.putInt("GROUPID", 4);
        reply.putInt("DeviceIdSrc", 0x8005);
        App.bus.post(new MeshResponseEvent(ResponseEvent.GROUP_MODEL_GROUPID, reply));
        Bundle timeout = new Bundle();
        timeout.putInt("EXPECTEDMESSAGE", 204);
        App.bus.post(new MeshResponseEvent(ResponseEvent.TIMEOUT, timeout));
        assertFalse(picker.isFinishing());

        // Area 99 does not exist, so building the picker for it shows "No area found"; the screen
        // is then destroyed.
        Robolectric.buildActivity(DevicesPickerActivity.class,
                new Intent(app, DevicesPickerActivity.class).putExtra(DevicesPickerActivity.KEY_AREA_ID, 99)).setup().destroy();
        assertEquals("No area found", ShadowToast.getTextOfLatestToast());
    }

    private HomeNavigationActivity home() {
        return Robolectric.buildActivity(HomeNavigationActivity.class).setup().get();
    }

    /**
     * Takes the intent the screen started, checks that it names the expected screen, and builds
     * and sets up that screen from it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * getView with no view to reuse builds a fresh row, so the row reflects the adapter's data at
     * this moment.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The area id is set separately from the row id the database gives, so the two can differ.
     */
    private void addArea(String name, int areaId, byte[] photo) {
        Area area = new Area();
        area.setName(name);
        area.setAreaID(areaId);
        area.setImageInByte(photo);
        db.createOrUpdateArea(area);
    }

    /** A stand-in light behind the bridge and the same light as the app stored it, with these group slots. */
    private GroupMemberStandIn light(String name, int meshId, int... groups) {
        GroupMemberStandIn standIn = bridge.add(new GroupMemberStandIn(UUID.randomUUID(), 0x000002, name));
        standIn.provision(meshId, PASS_PHRASE);
        Device device = DeviceFactory.getDevice(AppearanceDevice.LIGHT_APPEARANCE);
        device.setName(name);
        device.setDeviceID(meshId);
        device.setPlaceID(Utils.getLatestPlaceIdUsed(app));
        device.setNumGroups(groups.length);
        for (int i = 0; i < groups.length; i++) {
            device.setGroup(i, groups[i]);
            standIn.groups[i] = groups[i];
        }
        app.getAppComponent().getDeviceManager().createOrUpdateDevice(device, true);
        return standIn;
    }

    /**
     * A blank square PNG; the tests compare only its width, decoded back by width().
     */
    private static byte[] photo(int size) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static int width(byte[] png) {
        return android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length).getWidth();
    }

    /** Opens the photo dialog and takes item 0 (camera), 1 (library) or 2 (remove). */
    private static void choosePhoto(Activity screen, int item) {
        click(screen.findViewById(R.id.camera_layout));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item is clicked through a freshly built row view at the same position.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    /** The user picks a picture from the library: the crop the screen asks for then. */
    private static Intent libraryPick(Activity screen) {
        choosePhoto(screen, 1);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** The crop the screen asks for next, of the picture it was given, answered with a bitmap. */
    private static void crop(Activity screen, Uri picture, int size) {
        // The screen must ask for the "com.android.camera.action.CROP" action on the given
        // picture; the bitmap comes back in the "data" extra.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
    }

    private static void save(Activity screen, String name) {
        ((EditText) screen.findViewById(R.id.et_area_name)).setText(name);
        click(screen.findViewById(R.id.btn_save));
    }

    /** A tap, after which the screen's looper runs (its buttons take the next tap only then). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measuring and laying out at 1000 by 2000 makes the RecyclerView create its rows. Only the
     * laid-out children are read, in display order.
     */
    private static List<String> names(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.lblListItem)).getText().toString());
        }
        return names;
    }

    /**
     * The position is a child index, so this works only after names has laid the list out.
     */
    private static android.widget.CheckBox checkBox(RecyclerView list, int position) {
        return list.getChildAt(position).findViewById(R.id.radioButton);
    }

    /** The user turns Bluetooth on with the bridge in range, signed in to the network of the lights. */
    private void bringUpChannel() throws Exception {
        // Events from the bring-up are cleared, so answers counts only replies to the test's own
        // requests.
        BridgeInRange.bringUp(bridge, PASS_PHRASE);
        events.clear();
    }

    /** The devices that answered with this reply and value, once two have. */
    private Set<Integer> answers(ResponseEvent what, String key, int value) throws InterruptedException {
        Set<Integer> sources = new HashSet<>();
        // Each round rescans every event. The set counts a light once even if it answers
        // repeatedly, and the wait ends at two, the number of group members in the test that calls
        // it.
        waitFor(() -> {
            for (Object e : events) {
                if (e instanceof MeshResponseEvent && ((MeshResponseEvent) e).what == what
                        && ((MeshResponseEvent) e).data.getInt(key) == value) {
                    sources.add(((MeshResponseEvent) e).data.getInt("DeviceIdSrc"));
                }
            }
            return sources.size() >= 2;
        });
        // Cleared, so the next answers call sees only later replies.
        events.clear();
        return sources;
    }

    /**
     * Fails after 30 seconds of real time, idling the main looper between checks so that queued
     * work and bus posts run.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
