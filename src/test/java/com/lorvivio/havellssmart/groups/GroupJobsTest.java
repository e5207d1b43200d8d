/*
 * Drives the group screens end to end under Robolectric. setUp provisions three members on a
 * BridgeStandIn and stores each one as a device row. Each test then works the screens through
 * clicks and dialog buttons, and checks both the DBGrouping rows and what the members hold or
 * heard. The members' groups, values(), power, answers and heard fields are the shared state the
 * tests set and read; setting answers to false makes a member stop responding, which reaches the
 * failure paths. The radio works in real time while the app clock moves only when the main looper
 * is advanced, so every wait on a member goes through runFor or runUntil, which interleave short
 * sleeps with clock steps.
 */
package com.lorvivio.havellssmart.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.calterex.internal.mesh_le.BridgeStandIn;
import com.calterex.internal.mesh_le.GroupMemberStandIn;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.api.BridgeInRange;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.GroupingModel;
import com.lorvivio.havellssmart.data.model.Login;
import com.lorvivio.havellssmart.data.model.devices.AppearanceDevice;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceFactory;
import com.lorvivio.havellssmart.db.DBGrouping;
import com.lorvivio.havellssmart.pojo.ScheduleGrouping;
import com.lorvivio.havellssmart.ui.activities.GroupControlActivity;
import com.lorvivio.havellssmart.ui.activities.GroupMyDeviceActivity;
import com.lorvivio.havellssmart.ui.activities.LightActivity;
import com.lorvivio.havellssmart.ui.activities.MyDevicesActivity;
import com.lorvivio.havellssmart.ui.activities.MyGroupsActivity;
import com.lorvivio.havellssmart.ui.activities.TunnableActivity;
import com.lorvivio.havellssmart.ui.activities.TwScheduleActivity;
import com.lorvivio.havellssmart.ui.fragments.Utils;
import com.lorvivio.havellssmart.ui.utils.CommonClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The group jobs through the screens, against two tunable-white lamps and an RGB light behind the
 * stand-in bridge, with the mesh channel up.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * Used both to provision each member in add and to bring the bridge up in setUp.
     */
    static final String PASS_PHRASE = "correct horse";
    /**
     * In decimal TW1 is 32769, TW2 32770 and LIGHT 32771; these are the forms that appear in the
     * comma-ended id lists, so TW2 + "," gives "32770,".
     */
    static final int TW1 = 0x8001, TW2 = 0x8002, LIGHT = 0x8003;

    private App app;
    private DBGrouping grouping;
    private BridgeStandIn bridge;
    /**
     * Kept so tests can set power and answers and read groups, values() and heard on each member.
     */
    private GroupMemberStandIn.Tunable tw1, tw2;
    private GroupMemberStandIn light;

    @Before
    public void setUp() throws Exception {
        app = App.get(RuntimeEnvironment.getApplication());
        Utils.setLatestPlaceIdUsed(app, 0);
        grouping = new DBGrouping(app);
        bridge = new BridgeStandIn("00:02:5B:00:0B:01");
        // The first argument to uuid sets the type characters: "00" for the two tunables, "02" for
        // the member built with LIGHT_APPEARANCE.
        tw1 = add(new GroupMemberStandIn.Tunable(uuid("00", 1)), TW1, "Desk");
        tw2 = add(new GroupMemberStandIn.Tunable(uuid("00", 2)), TW2, "Bed");
        light = add(new GroupMemberStandIn(uuid("02", 3), AppearanceDevice.LIGHT_APPEARANCE, "light"), LIGHT, "Lamp");
        // Called after the three adds, so all members are already behind the bridge when it comes
        // up.
        BridgeInRange.bringUp(bridge, PASS_PHRASE);
    }

    @After
    public void tearDown() {
        // Closed after every test so the next setUp starts from a new bridge.
        bridge.close();
    }

    /** A device behind the bridge, stored as the app stores an added device (in the default area). */
    private <T extends GroupMemberStandIn> T add(T member, int id, String name) {
        // The member is provisioned on the bridge under id; the rest builds the app's row from the
        // same id and the member's UUID.
        bridge.add(member).provision(id, PASS_PHRASE);
        // Every member, tunables included, is stored with LIGHT_APPEARANCE, so for the app the
        // three rows differ only in the UUID's type characters.
        Device device = DeviceFactory.getDevice(AppearanceDevice.LIGHT_APPEARANCE);
        device.setName(name);
        device.setDeviceID(id);
        device.setAppearance(AppearanceDevice.LIGHT_APPEARANCE);
        device.setUuidString(member.uuid.toString());
        // Four group slots with slot 0 holding 1; the tests check the members' own groups[0]
        // against each new group id.
        device.setNumGroups(4);
        device.setGroup(0, 1);
        app.getAppComponent().getDBManager().createOrUpdateDevice(device);
        return member;
    }

    /** A UUID whose identity characters (CommonClass.getDeviceIdentity) are the given type. */
    private static UUID uuid(String type, int n) {
        // With a single-digit n every part keeps its standard width; uuid("02", 3) gives
        // 00000003-0000-0002-0000-000000000003.
        return UUID.fromString("0000000" + n + "-0000-00" + type + "-0000-00000000000" + n);
    }

    @Test
    public void createsAGroupWritesItsIdToEachMemberAndPushesThePresetScheduleToItsTunables() throws Exception {
        // TW2 stops answering, so it is the one member the report and the stored failed list must
        // name.
        tw2.answers = false;
        // A stored device with no UUID is passed over.
        Device plain = DeviceFactory.getDevice(AppearanceDevice.LIGHT_APPEARANCE);
        plain.setDeviceID(0x8004);
        app.getAppComponent().getDBManager().createOrUpdateDevice(plain);
        // setup() runs create, start and resume, so the device rows exist before tick looks them
        // up.
        GroupMyDeviceActivity screen = Robolectric.buildActivity(GroupMyDeviceActivity.class).setup().get();
        // Three rows are ticked across the two sections; the assertion on getDevicesIds below
        // expects exactly three members.
        tick(screen, R.id.ll_child1, 0);
        tick(screen, R.id.ll_child1, 1);
        tick(screen, R.id.ll_child, 0);
        screen.findViewById(R.id.txt_group).performClick();
        // Confirms the first dialog, then idles the looper so the name dialog it leads to is
        // showing before getLatestDialog reads it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edt_group_name)).setText("Hall");
        nameDialog.findViewById(R.id.txt_ok).performClick();

        // Only one group has been created, so index 0 is Hall.
        GroupingModel group = grouping.getAllGroups().get(0);
        assertEquals("Hall", group.getGroupName());
        int groupId = Integer.parseInt(group.getGroupID());
        // The id is parsed from the stored string and must fall in 10 to 619; a non-numeric id
        // fails here with NumberFormatException.
        assertTrue(groupId >= 10 && groupId < 620);
        // Members are stored as one string joined by ", ", so three ids split into three parts.
        assertEquals(3, group.getDevicesIds().split(", ").length);
        // Only tw1 and the light are awaited, since tw2 does not answer and its slot is not
        // required to change.
        runUntil(() -> tw1.groups[0] == groupId && light.groups[0] == groupId);

        // The schedule goes to the group address; the lamp that answers holds it, interpolated.
        runUntil(() -> tw1.values() != null);
        int[] schedule = tw1.values();
        // 85 at index 0 is also the value the manual schedule screen shows for the preset in
        // aGroupScheduleWithNoneStoredShowsThePresetInManual.
        assertEquals(85, schedule[0]);
        assertEquals(230, schedule[1]);
        assertEquals(240, schedule[22]);
        // Ten steps of 100 ms on the app clock, about 150 ms real, give the push time to finish
        // and its report time to show.
        runFor(1000);
        // The lamp that did not answer is listed and stored as failed.
        Dialog report = ShadowDialog.getLatestDialog();
        ListView failed = report.findViewById(R.id.listView);
        // One row, for TW2, the only member told not to answer.
        assertEquals(1, failed.getAdapter().getCount());
        ScheduleGrouping stored = grouping.getAllScheduleGroups().get(0);
        assertEquals(String.valueOf(groupId), stored.getScheduleGroupId());
        // TW2 + "," is "32770,", the comma-ended form in which the failed list is stored.
        assertEquals(TW2 + ",", stored.getFailedDevices());
    }

    @Test
    public void myGroupsListsOpensAndDeletesAGroupWithItsSchedule() throws Exception {
        // Hall holds two members and Bedroom one; the group ids 42 and 43 let the assertions tell
        // their schedule rows apart.
        grouping.addGroup(new GroupingModel("Hall", tw1.uuid + ", " + light.uuid, "42"));
        grouping.addGroup(new GroupingModel("Bedroom", tw2.uuid.toString(), "43"));
        // Only Bedroom has a schedule, in row 1, Hall's row id.
        grouping.addScheduleGroup(new ScheduleGrouping("43", TW2 + ",", "1,", ""));
        MyGroupsActivity screen = Robolectric.buildActivity(MyGroupsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is Hall, the first group added.
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupControlActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("42", open.getStringExtra("group_id"));
        assertEquals(tw1.uuid + ", " + light.uuid, open.getStringExtra("deviceUUID"));

        // After Hall's removal, Bedroom's schedule under group id 43 must survive; the second
        // delete must leave no group and no schedule at all.
        deleteFirstGroup(list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bedroom", grouping.getAllGroups().get(0).getGroupName());
        List<ScheduleGrouping> schedules = grouping.getAllScheduleGroups();
        assertEquals(1, schedules.size());
        assertEquals("43", schedules.get(0).getScheduleGroupId());
        deleteFirstGroup(list);
        assertEquals(0, grouping.getGroupsCount());
        assertTrue(grouping.getAllScheduleGroups().isEmpty());
    }

    @Test
    public void myGroupsListsNoGroupsThatAnotherLoginCreated() {
        grouping.addGroup(new GroupingModel("Hall", tw1.uuid.toString(), "42"));
        // A login row plus a preference naming creator "99"; with both set, the screen must hide
        // the list and show txt_error even though a group row exists.
        app.getAppComponent().getDBManager().createOrUpdateLogin(new Login("token", PASS_PHRASE));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("groupCreatedUserID", "99").commit();
        MyGroupsActivity screen = Robolectric.buildActivity(MyGroupsActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.listView).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_error).getVisibility());
    }

    private static void deleteFirstGroup(ListView list) {
        // Calls the long-click listener directly with a null view, then taps delete in the options
        // dialog and confirms in the androidx dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation posted, so the row is gone from the list before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The group Hall (id 42) as group creation leaves it: its members hold 42, its schedule is stored. */
    private Intent hall(String failed) {
        // The tests rely on this order showing as rows 0, 1 and 2: tw1, tw2, light.
        String members = tw1.uuid + ", " + tw2.uuid + ", " + light.uuid;
        grouping.addGroup(new GroupingModel("Hall", members, "42"));
        StringBuilder preset = new StringBuilder();
        // Builds the preset in comma-ended form; values 85 and 230 would give "85,230,", the same
        // form as the stored schedules.
        for (String value : CommonClass.getPresetValues()) {
            preset.append(value).append(',');
        }
        // The schedule's devices are TW1 and TW2, "32769,32770,"; failed names the lamps stored as
        // not having answered and is empty for none.
        grouping.addScheduleGroup(new ScheduleGrouping("42", TW1 + "," + TW2 + ",", preset.toString(), failed));
        // Sets every member's slot 0 to 42 directly, as if creation had already reached them.
        tw1.groups[0] = tw2.groups[0] = light.groups[0] = 42;
        // id "1" is Hall's row id, since Hall is the first group added; the tests read the updated
        // row back with grouping.getGroup(1).
        return new Intent(app, GroupControlActivity.class).putExtra("groupName", "Hall").putExtra("deviceUUID", members)
                .putExtra("group_id", "42").putExtra("id", "1");
    }

    @Test
    public void groupControlSwitchesTheGroupOpensItsScreensAndRemovesAndAddsMembers() throws Exception {
        // tw1 starts off, so its power reaching 1 shows that the screen switched the group on when
        // it opened.
        tw1.power = 0;
        ActivityController<GroupControlActivity> control = Robolectric.buildActivity(GroupControlActivity.class, hall("")).setup();
        GroupControlActivity screen = control.get();
        // The light must also hear frame(0x10, 1); heard compares only the bytes after index 8 of
        // records that have 0x73 at index 7.
        runUntil(() -> tw1.power == 1 && heard(light, frame(0x10, 1)));
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());

        ((Switch) screen.findViewById(R.id.fan_switch)).setChecked(false);
        // Turning fan_switch off must reach all three members and send frame(0x10, 0) to the
        // light.
        runUntil(() -> tw1.power == 0 && tw2.power == 0 && light.power == 0 && heard(light, frame(0x10, 0)));

        screen.findViewById(R.id.rl_light).performClick();
        Intent lightScreen = shadowOf(screen).getNextStartedActivity();
        assertEquals(LightActivity.class.getName(), lightScreen.getComponent().getClassName());
        // sb lists only the light, "32771,"; the two tunables are left out.
        assertEquals(LIGHT + ",", lightScreen.getStringExtra("sb"));

        // Removing the light gives the group a new id on the members left; its schedule follows.
        list.getAdapter().getView(2, null, list).findViewById(R.id.img_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the removal posted by the confirmation before the row is read back.
        shadowOf(Looper.getMainLooper()).idle();
        // The row id stays 1 while the group id changes, so the group is read back by row.
        GroupingModel group = grouping.getGroup(1);
        assertFalse(group.getDevicesIds().contains(light.uuid.toString()));
        int newId = Integer.parseInt(group.getGroupID());
        // Only the two remaining members are awaited; the light is not checked.
        runUntil(() -> tw1.groups[0] == newId && tw2.groups[0] == newId);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(group.getGroupID(), grouping.getAllScheduleGroups().get(0).getScheduleGroupId());

        screen.findViewById(R.id.img_add_device).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyDevicesActivity.class.getName(), add.getComponent().getClassName());
        // Both extras must be "1"; id carries Hall's row id from hall().
        assertEquals("1", add.getStringExtra("add_device"));
        assertEquals("1", add.getStringExtra("id"));

        // A pause without a stop leaves the screen listening.
        control.pause().resume();
        // My Devices' add mode lists the light alone, in no group now; picked, it joins and the group gets a new id.
        control.pause().stop();
        // Built from the intent group control started, so it gets the same add_device and id
        // extras.
        MyDevicesActivity myDevices = Robolectric.buildActivity(MyDevicesActivity.class, add).setup().get();
        ListView devices = myDevices.findViewById(R.id.listView);
        // Only the light is listed, the one device no longer in the group.
        assertEquals(1, devices.getAdapter().getCount());
        devices.getAdapter().getView(0, null, devices).findViewById(R.id.tv_device).performClick();
        // Set after the pick but before the confirmation, so the write sent on confirmation goes
        // unanswered.
        light.answers = false;
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation must finish My Devices.
        assertTrue(myDevices.isFinishing());
        GroupingModel joined = grouping.getGroup(1);
        assertTrue(joined.getDevicesIds().contains(light.uuid.toString()));
        int joinedId = Integer.parseInt(joined.getGroupID());
        // The light, out of reach, misses My Devices' write; back in reach, group control's re-assignment reaches it.
        runUntil(() -> light.heard.stream().anyMatch(r -> r[7] == 0x10 && u16(r, 5) == LIGHT && u16(r, 11) == joinedId));
        light.answers = true;
        // restart() then resume() runs onRestart and onResume, after which all three members must
        // hold joinedId.
        control.restart().resume();
        runUntil(() -> tw1.groups[0] == joinedId && tw2.groups[0] == joinedId && light.groups[0] == joinedId);
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is now the light, device id 32771.
        assertEquals(LIGHT, ((Device) list.getAdapter().getItem(2)).getDeviceID());
    }

    /** Whether the device heard this data block. */
    private static boolean heard(GroupMemberStandIn device, byte[] block) {
        // Matches records with 0x73 at index 7 and compares everything from index 8 to the end
        // with block, so a match needs a record exactly 8 bytes longer than block; with the
        // 10-byte frames that is 18 bytes.
        return device.heard.stream().anyMatch(r -> r[7] == 0x73 && Arrays.equals(Arrays.copyOfRange(r, 8, r.length), block));
    }

    private static int u16(byte[] b, int at) {
        // Little-endian unsigned 16-bit read: bytes 0x01 then 0x80 give 0x8001, TW1's id.
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    private static byte[] frame(int kind, int on) {
        // Ten bytes: kind, on, then eight bytes of 0xFF, written as -1 for the byte type.
        return new byte[] {(byte) kind, (byte) on, -1, -1, -1, -1, -1, -1, -1, -1};
    }

    @Test
    public void retriesALampThatDidNotRespondAndSetsTheGroupSchedule() throws Exception {
        // TW2 starts stored as failed, so only its row carries a retry.
        GroupControlActivity group = Robolectric.buildActivity(GroupControlActivity.class, hall(TW2 + ",")).setup().get();
        // The lamp stored as failed shows a retry mark; a retry sends the stored schedule to it alone.
        ListView list = group.findViewById(R.id.listView);
        // Row 1 is tw2, following hall()'s member order.
        View retry = list.getAdapter().getView(1, null, list).findViewById(R.id.txt_schedule_status);
        // A lamp not stored as failed offers no retry.
        list.getAdapter().getView(0, null, list).findViewById(R.id.txt_schedule_status).performClick();
        // The confirmation sends the stored preset; tw1 must receive nothing, showing the retry
        // went to tw2 alone.
        retry.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> tw2.values() != null);
        assertEquals(240, tw2.values()[22]);
        assertEquals(null, tw1.values());
        // 280 steps, 28 s on the app clock and about 4 s real, let the retry finish before the
        // failed list is read again.
        runFor(28000);
        assertFalse(grouping.getAllScheduleGroups().get(0).getFailedDevices().contains(String.valueOf(TW2)));

        // The group's schedule screen, through its tunable-white screen: a bar moved and set reaches every lamp.
        group.findViewById(R.id.rl_tunnable).performClick();
        // The tunable screen is built from the intent the group screen started, carrying that
        // screen's extras.
        Intent tunable = shadowOf(group).getNextStartedActivity();
        TunnableActivity tunableScreen = Robolectric.buildActivity(TunnableActivity.class, tunable).setup().get();
        tunableScreen.findViewById(R.id.rl_view_scheudle).performClick();
        Intent scheduler = shadowOf(tunableScreen).getNextStartedActivity();
        // The scheduler receives the group id under groupId, not group_id.
        assertEquals("42", scheduler.getStringExtra("groupId"));
        ActivityController<TwScheduleActivity> schedule = Robolectric.buildActivity(TwScheduleActivity.class, scheduler).setup();
        // The user switches away and comes back.
        schedule.pause().stop().restart().resume();
        TwScheduleActivity screen = schedule.get();
        // Runs the work posted by the restart before the bar is moved.
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) screen.findViewById(R.id.seekbar1)).setProgress(50);
        screen.findViewById(R.id.btn_set_values).performClick();
        // Both tunables must receive 50 at index 0.
        runUntil(() -> tw1.values() != null && tw1.values()[0] == 50 && tw2.values()[0] == 50);
        // 21 s on the app clock before the stored schedule is read, which must now begin "50,".
        runFor(21000);
        assertTrue(grouping.getAllScheduleGroups().get(0).getSchedule().startsWith("50,"));
    }

    @Test
    public void aGroupScheduleWithNoneStoredShowsThePresetInManual() {
        // Opened with no schedule row for group 42; after index 1 is selected on spinner_theme,
        // seekbar1 must show 85, the preset's first value.
        TwScheduleActivity screen = Robolectric.buildActivity(TwScheduleActivity.class,
                new Intent(app, TwScheduleActivity.class).putExtra("groupId", "42").putExtra("id", "1")).setup().get();
        ((Spinner) screen.findViewById(R.id.spinner_theme)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(85, ((SeekBar) screen.findViewById(R.id.seekbar1)).getProgress());
    }

    @Test
    public void pushesTheScheduleToAnAddedLampAndKeepsEachFailedLampListed() throws Exception {
        // TW2 starts stored as failed.
        ActivityController<GroupControlActivity> control = Robolectric.buildActivity(GroupControlActivity.class, hall(TW2 + ",")).setup();
        ListView list = control.get().findViewById(R.id.listView);
        // A push that the added lamp does not answer lists it beside the lamp listed before.
        tw1.answers = false;
        // Reports TW1 as just added, so the screen pushes the schedule to it; with tw1 not
        // answering, TW1 must join TW2 in the failed list.
        push(control, TW1);
        runFor(28000);
        String failed = grouping.getAllScheduleGroups().get(0).getFailedDevices();
        // failed is passed as the assertion message, so a failure prints the stored list.
        assertTrue(failed, failed.contains(TW1 + ",") && failed.contains(TW2 + ","));

        // The next push goes on past a single missed acknowledgement.
        long sent = schedulePackets(tw1);
        push(control, TW1);
        runUntil(() -> schedulePackets(tw1) > sent);
        // Answering resumes only after a packet went unanswered, so the push must continue past
        // that miss for values() to be set.
        tw1.answers = true;
        runFor(28000);
        assertNotNull(tw1.values());

        // A retry after that push counts only its own acknowledgements.
        tw2.answers = false;
        list.getAdapter().getView(1, null, list).findViewById(R.id.txt_schedule_status).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(28000);
        assertTrue(grouping.getAllScheduleGroups().get(0).getFailedDevices().contains(TW2 + ","));
        // groupAddedDeviceId is static and setUp does not reset it, so the test puts it back to 0.
        GroupControlActivity.groupAddedDeviceId = 0;
    }

    /** The screen comes back after My Devices added a device to the group, as it does then. */
    private static void push(ActivityController<GroupControlActivity> control, int added) {
        // Both statics are set before the lifecycle runs, so onRestart and onResume see them as
        // they do after My Devices returns.
        GroupControlActivity.groupAddedDeviceId = added;
        GroupControlActivity.isRefresh = true;
        control.pause().stop().restart().resume();
    }

    private static long schedulePackets(GroupMemberStandIn device) {
        // Schedule packets are heard records with 0x73 at index 7 and 0x12 at index 8.
        return device.heard.stream().filter(r -> r[7] == 0x73 && r[8] == 0x12).count();
    }

    /**
     * row is the child index within the section; the box ticked is that row's R.id.radioButton.
     */
    private static void tick(Activity screen, int section, int row) {
        ((CheckBox) ((ViewGroup) screen.findViewById(section)).getChildAt(row).findViewById(R.id.radioButton)).setChecked(true);
    }

    /** Lets the app run for the given time on its clock, giving the radio real time between steps. */
    private static void runFor(long millis) throws InterruptedException {
        // One step per 100 ms of app clock with 15 ms of real sleep each, so runFor(1000) is ten
        // steps, about 150 ms real, and the radio threads run while the clock moves.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(15);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step, so one already true returns at once; the test
        // fails after 2001 steps, about 200 s on the app clock and roughly 30 s real.
        for (int steps = 0; !condition.getAsBoolean(); steps++) {
            if (steps > 2000) {
                fail("condition not reached");
            }
            runFor(100);
        }
    }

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
