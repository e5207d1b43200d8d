/*
 * Works the single-light, group and tunable-white screens against LightStandIn and
 * MeshDeviceStandIn devices provisioned on a BridgeStandIn, opening each screen with the extras
 * its starter sends. Tests act through clicks, seek-bar listeners and touch events, then wait on
 * the devices' fields (power, colour channels, effect, level) and on stored preferences. The radio
 * runs in real time, so waitFor polls for up to 30 s, running the main looper between 10 ms
 * sleeps. Colour checks expect each channel's full-brightness value scaled by the level and
 * truncated.
 */
package com.lorvivio.havellssmart.ui.lights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calterex.internal.mesh_le.BridgeStandIn;
import com.calterex.internal.mesh_le.LightStandIn;
import com.calterex.internal.mesh_le.MeshDeviceStandIn;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.api.BridgeInRange;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.model.GroupingModel;
import com.lorvivio.havellssmart.data.model.devices.AppearanceDevice;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceFactory;
import com.lorvivio.havellssmart.db.DBGrouping;
import com.lorvivio.havellssmart.ui.activities.CaptureActivity;
import com.lorvivio.havellssmart.ui.activities.ColorEnterActivity;
import com.lorvivio.havellssmart.ui.activities.LightActivity;
import com.lorvivio.havellssmart.ui.activities.TunnableActivity;
import com.lorvivio.havellssmart.ui.utils.Constants;
import com.lorvivio.havellssmart.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The light screens' jobs against the stand-in bridge with RGB lights and a tunable-white lamp behind it,
 * each screen opened with the extras its starter (the device list or the group screen) gives.
 */
@RunWith(RobolectricTestRunner.class)
public class LightJobsTest {
    /**
     * Used both to provision each device and to bring the bridge up.
     */
    private static final String PASS_PHRASE = "correct horse";
    /**
     * In decimal 32769, 32770 and 32771; the preference keys built from these ids use the decimal
     * form.
     */
    private static final int LIGHT_ID = 0x8001;
    private static final int LIGHT2_ID = 0x8002;
    private static final int TW_ID = 0x8003;

    private App app;
    private BridgeStandIn bridge;
    private LightStandIn light;
    private LightStandIn light2;
    private MeshDeviceStandIn tw;

    @Before
    public void setUp() throws Exception {
        app = App.get(RuntimeEnvironment.getApplication());
        bridge = new BridgeStandIn("00:02:5B:00:0B:01");
        light = add(new LightStandIn(uuid("0002", 1)), LIGHT_ID, "Lamp", AppearanceDevice.LIGHT_APPEARANCE);
        light2 = add(new LightStandIn(uuid("0002", 2)), LIGHT2_ID, "Desk", AppearanceDevice.LIGHT_APPEARANCE);
        // The tunable-white lamp is a plain MeshDeviceStandIn with type "0000", yet it is stored
        // with LIGHT_APPEARANCE like the two lights.
        tw = add(new MeshDeviceStandIn(uuid("0000", 3), 0, 0x000002, "white"), TW_ID, "Hall", AppearanceDevice.LIGHT_APPEARANCE);
        // Called after all three adds, so every device is behind the bridge when it comes up.
        BridgeInRange.bringUp(bridge, PASS_PHRASE);
    }

    @After
    public void tearDown() {
        bridge.close();
    }

    private static UUID uuid(String type, int n) {
        // type fills the third part and n the last, so uuid("0002", 1) gives
        // 00000000-0000-0002-0000-000000000001; n must be one digit to keep the last part at
        // twelve characters.
        return UUID.fromString("00000000-0000-" + type + "-0000-00000000000" + n);
    }

    private <T extends MeshDeviceStandIn> T add(T device, int id, String name, int appearance) {
        // Provisioned on the bridge under id before the app's row is written.
        bridge.add(device).provision(id, PASS_PHRASE);
        // DeviceFactory picks the Device type from appearance; the row is given only id, name and
        // UUID.
        Device stored = DeviceFactory.getDevice(appearance);
        stored.setDeviceID(id);
        stored.setName(name);
        stored.setUuidString(device.uuid.toString());
        app.getAppComponent().getDBManager().createOrUpdateDevice(stored);
        return device;
    }

    /** As the device list opens a light. */
    private ActivityController<LightActivity> openLight(int id) {
        // Only the id and name extras, and the name is "Lamp" whichever id is opened.
        return Robolectric.buildActivity(LightActivity.class, new Intent(app, LightActivity.class)
                .putExtra(LightActivity.DEVICE_ID, id).putExtra(LightActivity.DEVICE_NAME, "Lamp")).setup();
    }

    /** As the group screen opens the lights of a group that is on. */
    private LightActivity openGroup(String groupId, String members) {
        // group_power_state true opens the screen as for a group that is on; sb lists member ids,
        // each followed by a comma.
        return Robolectric.buildActivity(LightActivity.class, new Intent(app, LightActivity.class)
                .putExtra("Device Name", "Living").putExtra("groupName", "Living").putExtra("type", "group")
                .putExtra("group_id", groupId).putExtra("sb", members).putExtra("group_power_state", true)).setup().get();
    }

    @Test
    public void switchesALightOnAndOffAndShowsTheStateItReadsBack() throws Exception {
        // Set before opening, so the switch becoming checked proves the screen read the state
        // back.
        light.power = 1;
        LightActivity screen = openLight(LIGHT_ID).get();
        CompoundButton power = screen.findViewById(R.id.light_switch);
        waitFor(power::isChecked);

        // Each click must reach the lamp, and the switch must match its state afterwards.
        click(power);
        waitFor(() -> light.power == 0);
        assertFalse(power.isChecked());
        click(power);
        waitFor(() -> light.power == 1);
        assertTrue(power.isChecked());
    }

    @Test
    public void closedLightScreensAreLetGo() throws Exception {
        // Both devices start on, so close can wait for each power switch to show checked before
        // destroying the screen.
        light.power = 1;
        tw.power = 1;
        tw.data = new byte[] {0x14, 0x00};
        WeakReference<Activity> lamp = close(openLight(LIGHT_ID), R.id.light_switch);
        WeakReference<Activity> white = close(Robolectric.buildActivity(TunnableActivity.class,
                new Intent(app, TunnableActivity.class).putExtra(TunnableActivity.DEVICE_ID, TW_ID)).setup(), R.id.fan_switch);
        // Up to 50 collections 20 ms apart, about 1 s, stopping early once both references are
        // cleared.
        for (int i = 0; i < 50 && (lamp.get() != null || white.get() != null); i++) {
            System.gc();
            Thread.sleep(20);
        }
        // Both destroyed screens must be collectable, so nothing may still hold them.
        assertNull(lamp.get());
        assertNull(white.get());
    }

    @Test
    public void brightnessDraggedWhileOffTurnsTheLightOnAtThatLevel() throws Exception {
        LightActivity screen = openLight(LIGHT_ID).get();
        idle();
        SeekBar bar = screen.findViewById(R.id.intensity);
        // setProgress alone does not count as a drag, so onStopTrackingTouch is called on the
        // listener directly.
        bar.setProgress(80);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Green (the screen's colour before any pick) at 80 %: (int) (255 * 0.8)
        waitFor(() -> light.power == 1 && light.green == 204);
        assertEquals(80, bar.getProgress());
        // The level is stored under the id followed by "1": 32769 + "1" gives the key "327691".
        assertEquals(80, app.getSharedPreferences(Constants.SP_LIGHT, Context.MODE_PRIVATE).getInt(LIGHT_ID + "1", 0));
    }

    @Test
    public void picksColoursOnTheBarAndFromThePresets() throws Exception {
        LightActivity screen = openLight(LIGHT_ID).get();
        idle();
        ((SeekBar) screen.findViewById(R.id.intensity)).setProgress(50);
        // Evening at 50 %: RgbToPwm gives 255, 102.1, 0, 14.2
        click(screen.findViewById(R.id.txt_evening));
        // Each channel is the listed value halved and truncated: 255 gives 127, 102.1 gives 51,
        // 14.2 gives 7.
        waitFor(() -> light.red == 127 && light.green == 51 && light.blue == 0 && light.white == 7);

        // A touch on the bar's right and bottom edge lies outside the view and reads white: 0, 100.9, 255, 115.4
        View colourBar = screen.findViewById(R.id.img_custom_color_bar);
        assertTrue(colourBar.getWidth() > 0);
        // Coordinates equal to width and height fall one pixel past the last column and row.
        touch(colourBar, colourBar.getWidth(), colourBar.getHeight());
        // Halved and truncated: 100.9 gives 50, 255 gives 127, 115.4 gives 57.
        waitFor(() -> light.red == 0 && light.green == 50 && light.blue == 127 && light.white == 57);
        // The picked colour is stored under the id alone, the key "32769".
        assertEquals(Color.WHITE, app.getSharedPreferences(Constants.SP_LIGHT, Context.MODE_PRIVATE)
                .getInt(String.valueOf(LIGHT_ID), 0));
    }

    @Test
    public void runsAndStopsTheEffects() throws Exception {
        LightActivity screen = openLight(LIGHT_ID).get();
        idle();
        TextView random = screen.findViewById(R.id.txt_random);
        TextView candle = screen.findViewById(R.id.txt_candle);
        click(random);
        // Each effect is checked by the value the device reports after the click.
        waitFor(() -> light.effect == 0x20);
        assertEquals("Stop", random.getText().toString());
        click(candle);
        waitFor(() -> light.effect == 0x30);
        // Starting candle puts random's label back from Stop to Random.
        assertEquals("Random", random.getText().toString());
        click(screen.findViewById(R.id.txt_multi_color));
        waitFor(() -> light.effect == 0x22);
        click(screen.findViewById(R.id.txt_hearbeat));
        waitFor(() -> light.effect == 0x21);
        assertEquals("Stop", ((TextView) screen.findViewById(R.id.txt_hearbeat)).getText().toString());
        // A second tap on the running effect stops it, leaving effect 0.
        click(screen.findViewById(R.id.txt_hearbeat));
        waitFor(() -> light.effect == 0);
    }

    @Test
    public void drivesOnlyTheLightsOfTheGroupShown() throws Exception {
        // Group 300 with two members, "32769,32770,".
        openGroup("300", LIGHT_ID + "," + LIGHT2_ID + ",");
        // Nothing stored yet: the screen's light red #FF6F6F at 50 % is 127, 0, 28, 24
        waitFor(() -> light.power == 1 && light2.power == 1 && light.red == 127 && light.blue == 28 && light.white == 24);

        // Cleared so that any write the second screen made to light would show in the checks at
        // the end.
        light.power = 0;
        light.white = 0;
        // Group 301 holds light2 alone.
        LightActivity second = openGroup("301", LIGHT2_ID + ",");
        click(second.findViewById(R.id.txt_morning));
        // Morning at 50 %: 0, 22.2, 44.1, 255
        waitFor(() -> light2.blue == 22 && light2.white == 127);
        click(second.findViewById(R.id.light_switch));
        waitFor(() -> light2.power == 0);
        // light must still read 0 for power and white, showing the second screen reached light2
        // only.
        assertEquals(0, light.power);
        assertEquals(0, light.white);
    }

    @Test
    public void aGroupMemberKnownByItsAddressLeavesTheGroupScreenWorking() throws Exception {
        // Porch is stored with a colon-separated address as its UUID string and is never added to
        // the bridge; the group must still switch light on.
        Device porch = DeviceFactory.getDevice(AppearanceDevice.LIGHT_APPEARANCE);
        porch.setDeviceID(0x8004);
        porch.setName("Porch");
        porch.setUuidString("00:02:5B:00:0B:04");
        app.getAppComponent().getDBManager().createOrUpdateDevice(porch);
        openGroup("302", LIGHT_ID + "," + 0x8004 + ",");
        waitFor(() -> light.power == 1);
    }

    @Test
    public void sendsAnEnteredColourToTheLightAndTheScreenKeepsIt() throws Exception {
        ActivityController<LightActivity> controller = openLight(LIGHT_ID);
        LightActivity screen = controller.get();
        idle();
        click(screen.findViewById(R.id.txt_enter_color));
        // The light screen is paused before the entry screen is built from the started intent, as
        // when another screen covers it.
        Intent started = shadowOf(screen).getNextStartedActivity();
        controller.pause();
        ColorEnterActivity enter = Robolectric.buildActivity(ColorEnterActivity.class, started).setup().get();
        ((EditText) enter.findViewById(R.id.et_color)).setText("#FF8D0B");
        click(enter.findViewById(R.id.btn_send_color));
        // #FF8D0B is rgb(255, 141, 11), the colour the capture test calls evening, so 127 and 51
        // match evening at 50 %.
        waitFor(() -> light.red == 127 && light.green == 51);
        assertTrue(enter.isFinishing());

        // Back on the light screen, a brightness drag sends the entered colour at the new level.
        controller.resume();
        SeekBar bar = screen.findViewById(R.id.intensity);
        bar.setProgress(70);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // At 70 %: 255 × 0.7 = 178.5 gives 178 and 102.1 × 0.7 = 71.47 gives 71.
        waitFor(() -> light.red == 178 && light.green == 71);
    }

    @Test
    public void capturesAColourFromAPhotoAndShowsItsIntensityBack() throws Exception {
        ActivityController<LightActivity> controller = openLight(LIGHT_ID);
        LightActivity screen = controller.get();
        idle();
        SeekBar bar = screen.findViewById(R.id.intensity);
        // 40 % is set before the capture, and it is the level both the capture and the later
        // restart must keep.
        bar.setProgress(40);
        click(screen.findViewById(R.id.theme_capture));
        Intent started = shadowOf(screen).getNextStartedActivity();
        // Paused and stopped while capture is in front, then restarted at the end.
        controller.pause().stop();

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        // The capture button starts an activity, and receiveResult answers it with a single-colour
        // 4×4 bitmap under "data".
        click(capture.findViewById(R.id.btn_capture));
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(255, 141, 11));
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", photo));
        // Every point of the uniform bitmap gives rgb(255, 141, 11).
        touch(capture.findViewById(R.id.iv_photo), 1, 1);
        // Evening at 40 %
        waitFor(() -> light.red == 102 && light.green == 40);
        capture.finish();

        // Moved to 90 after the capture; on restart the screen must show the stored 40 again.
        bar.setProgress(90);
        controller.restart().resume();
        assertEquals(40, bar.getProgress());
        assertEquals(Color.rgb(255, 141, 11), app.getSharedPreferences(Constants.SP_LIGHT, Context.MODE_PRIVATE)
                .getInt(String.valueOf(LIGHT_ID), 0));
    }

    @Test
    public void controlsATunableWhiteLamp() throws Exception {
        tw.power = 1;
        tw.data = new byte[] {0x14, 0x00};
        TunnableActivity screen = Robolectric.buildActivity(TunnableActivity.class, new Intent(app, TunnableActivity.class)
                .putExtra(TunnableActivity.DEVICE_ID, TW_ID)).setup().get();
        CompoundButton power = screen.findViewById(R.id.fan_switch);
        waitFor(power::isChecked);

        SeekBar intensity = screen.findViewById(R.id.intensity1);
        // 200 of 255 shows as "78%": 200 × 100 / 255 = 78.4, truncated.
        intensity.setProgress(200);
        shadowOf(intensity).getOnSeekBarChangeListener().onStopTrackingTouch(intensity);
        waitFor(() -> tw.level == 200);
        assertEquals("78%", ((TextView) screen.findViewById(R.id.txt_setIntesity)).getText().toString());

        SeekBar hue = screen.findViewById(R.id.hue1);
        // 51 of 255 shows as "20%", and the lamp must report both red and level as 51.
        hue.setProgress(51);
        shadowOf(hue).getOnSeekBarChangeListener().onStopTrackingTouch(hue);
        waitFor(() -> tw.red == 51 && tw.level == 51);
        assertEquals("20%", ((TextView) screen.findViewById(R.id.txt_setHue)).getText().toString());

        // Concentrate must set red to 255 and move the hue bar to its maximum of 255.
        click(screen.findViewById(R.id.btn_concentrate));
        waitFor(() -> tw.red == 255);
        assertEquals(255, hue.getProgress());

        click(power);
        waitFor(() -> tw.power == 0);
        // Switching off must also clear checkbox_blub.
        assertFalse(((CompoundButton) screen.findViewById(R.id.checkbox_blub)).isChecked());
    }

    @Test
    public void aLampInAGroupWithItsScheduleOffIsSwitchedByHand() throws Exception {
        tw.power = 1;
        tw.data = new byte[] {0x14, 0x00};
        // A stored group holding the lamp's UUID; the power switch must still work when tapped.
        new DBGrouping(app).addGroup(new GroupingModel("Living", tw.uuid + ",", "300"));
        TunnableActivity screen = Robolectric.buildActivity(TunnableActivity.class, new Intent(app, TunnableActivity.class)
                .putExtra(TunnableActivity.DEVICE_ID, TW_ID)).setup().get();
        CompoundButton power = screen.findViewById(R.id.fan_switch);
        waitFor(power::isChecked);
        // A real touch down and up on the switch, not performClick.
        tap(power);
        waitFor(() -> tw.power == 0);
    }

    @Test
    public void theLowestLevelsSavedForATunableLampComeBackWhenItIsReopened() throws Exception {
        tw.power = 1;
        tw.data = new byte[] {0x14, 0x00};
        Intent open = new Intent(app, TunnableActivity.class).putExtra(TunnableActivity.DEVICE_ID, TW_ID);
        TunnableActivity screen = Robolectric.buildActivity(TunnableActivity.class, open).setup().get();
        waitFor(((CompoundButton) screen.findViewById(R.id.fan_switch))::isChecked);
        SeekBar intensity = screen.findViewById(R.id.intensity1);
        // Levels 1 and 2 sit at the bottom of the bars; after switch_carcadian is clicked, a
        // second screen opened with the same intent must show both again.
        intensity.setProgress(1);
        shadowOf(intensity).getOnSeekBarChangeListener().onStopTrackingTouch(intensity);
        SeekBar hue = screen.findViewById(R.id.hue1);
        hue.setProgress(2);
        shadowOf(hue).getOnSeekBarChangeListener().onStopTrackingTouch(hue);
        click(screen.findViewById(R.id.switch_carcadian));

        TunnableActivity again = Robolectric.buildActivity(TunnableActivity.class, open).setup().get();
        assertEquals(1, ((SeekBar) again.findViewById(R.id.intensity1)).getProgress());
        assertEquals(2, ((SeekBar) again.findViewById(R.id.hue1)).getProgress());
    }

    @Test
    public void theTunableGroupScreenKeepsTheGroupsPowerState() throws Exception {
        // Its member list comes under a key the code leaves empty, so the switch reaches the stored state only.
        TunnableActivity screen = Robolectric.buildActivity(TunnableActivity.class, new Intent(app, TunnableActivity.class)
                .putExtra("groupName", "Living").putExtra("group_id", "300").putExtra("sb", TW_ID + ",")
                .putExtra("group_power_state", true).putExtra("id", "1")).setup().get();
        // The title comes from the groupName extra.
        assertEquals("Living", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        click(screen.findViewById(R.id.fan_switch));
        // Each click flips the stored state read through SessionManager.
        assertTrue(SessionManager.getTWGroupPowerState());
        click(screen.findViewById(R.id.fan_switch));
        assertFalse(SessionManager.getTWGroupPowerState());
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    /** Closes the screen once its power switch shows the state read back; the screen is held weakly. */
    private static WeakReference<Activity> close(ActivityController<? extends Activity> screen, int power) throws Exception {
        waitFor(((CompoundButton) screen.get().findViewById(power))::isChecked);
        // Runs pause, stop and destroy in order and keeps only a WeakReference, so the test itself
        // does not hold the screen.
        WeakReference<Activity> closed = new WeakReference<>(screen.pause().stop().destroy().get());
        idle();
        return closed;
    }

    /** A finger down and up on the view, as a tap. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down at (5, 5) and up 50 ms later at the same point, both dispatched straight to the
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static void touch(View view, float x, float y) {
        // Only the down event is sent; no up event follows.
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 30 s wall-clock deadline; each pass runs the main looper and then sleeps 10 ms,
        // without moving the app clock.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            idle();
            Thread.sleep(10);
        }
    }
}
