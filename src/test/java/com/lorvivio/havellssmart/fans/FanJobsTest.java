package com.lorvivio.havellssmart.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.calterex.csrmesh2.DataModelApi;
import com.calterex.csrmesh2.sensor.SensorValue;
import com.calterex.internal.mesh_le.BridgeStandIn;
import com.calterex.internal.mesh_le.TimerFanStandIn;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.api.BridgeInRange;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceFactory;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.ui.activities.ChipMonkFanControlActivity;
import com.lorvivio.havellssmart.ui.activities.FanTimerActivity;
import com.lorvivio.havellssmart.ui.activities.GroupFanActivity;
import com.lorvivio.havellssmart.ui.fragments.Utils;
import com.lorvivio.havellssmart.ui.widgets.CircularSlider;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The fan jobs through the fan, timer and group fan screens, against stand-in fans behind the
 * stand-in bridge, over the mesh channel App starts.
 */
@RunWith(RobolectricTestRunner.class)
public class FanJobsTest {
    /**
     * The same phrase is passed to provision in addFan and to BridgeInRange.bringUp in setUp.
     */
    static final String PASS_PHRASE = "correct horse";
    /** The app's own mesh id. */
    static final int APP_ID = 0x8000;
    static final int FAN_ID = 0x8001;
    static final int OTHER_FAN_ID = 0x8002;
    static final int SPEED = SensorValue.SensorType.DESIRED_FAN_SPEED.ordinal();
    static final int TIMER = SensorValue.SensorType.GENERIC_2_BYTE.ordinal();

    /**
     * Payloads of received data blocks, filled by onResponse; copy-on-write, so an add does not
     * disturb a waitFor condition that is streaming over the list.
     */
    private final List<byte[]> blocks = new CopyOnWriteArrayList<>();
    private App app;
    private BridgeStandIn bridge;
    private TimerFanStandIn fan;
    private TimerFanStandIn otherFan;

    @Before
    public void setUp() throws Exception {
        app = App.get(RuntimeEnvironment.getApplication());
        Utils.setLatestPlaceIdUsed(app, 0);
        bridge = new BridgeStandIn("00:02:5B:00:0B:01");
        fan = addFan(FAN_ID, "Bedroom fan");
        otherFan = addFan(OTHER_FAN_ID, "Hall fan");
        // Both fans are added to the bridge and stored in the database before the bridge is
        // brought up.
        BridgeInRange.bringUp(bridge, PASS_PHRASE);
    }

    @After
    public void tearDown() {
        bridge.close();
    }

    private TimerFanStandIn addFan(int id, String name) {
        TimerFanStandIn standIn = (TimerFanStandIn) bridge.add(new TimerFanStandIn(UUID.randomUUID())).provision(id, PASS_PHRASE);
        Device device = DeviceFactory.getDevice(standIn.appearance);
        device.setName(name);
        device.setDeviceID(id);
        device.setAppearance(standIn.appearance);
        device.setUuidString(standIn.uuid.toString());
        app.getAppComponent().getDBManager().createOrUpdateDevice(device);
        return standIn;
    }

    /** The fan screen as the device list opens it. */
    private ActivityController<ChipMonkFanControlActivity> openFan() {
        // setup() runs create, start and resume, so the returned screen is already resumed.
        return Robolectric.buildActivity(ChipMonkFanControlActivity.class,
                new Intent(app, ChipMonkFanControlActivity.class).putExtra("DEVICE_ID", FAN_ID)).setup();
    }

    @Test
    public void fanPowerSpeedAndLightFollowTheScreenAndItShowsWhatTheFanReports() throws Exception {
        // Fan state is seeded before the screen opens, so the first waitFor checks that the
        // switches and the speed ring come from the fan's report.
        fan.power = 1;
        fan.level = 0x81;
        // In these checks a speed value pairs with a ring step as 0xfc with 4, 0xf9 with 7 and, in
        // the group test, 0xfd with 3: each is 0x100 less the step.
        fan.actuators.put(SPEED, 0xfc);
        ChipMonkFanControlActivity screen = openFan().get();
        Switch fanSwitch = screen.findViewById(R.id.fan_switch);
        Switch light = screen.findViewById(R.id.switch1);
        waitFor(() -> fanSwitch.isChecked() && light.isChecked() && drawable(screen, R.id.iv_fan_speed) == R.drawable.outer_circle_4);

        light.performClick();
        // Turning the light off moves the fan level from 0x81 to 0x80, and the screen must then
        // clear its light ack text while the fan's power stays on.
        waitFor(() -> fan.level == 0x80);
        waitFor(() -> ((TextView) screen.findViewById(R.id.fan_light_ack)).getText().length() == 0);
        assertFalse(light.isChecked());
        assertEquals(1, fan.power);

        // Off, then on again, each checked on the fan itself rather than on the switch.
        fanSwitch.performClick();
        waitFor(() -> fan.power == 0);
        assertFalse(fanSwitch.isChecked());
        fanSwitch.performClick();
        waitFor(() -> fan.power == 1);

        screen.findViewById(R.id.btn_speed7).performClick();
        waitFor(() -> Integer.valueOf(0xf9).equals(fan.actuators.get(SPEED)));
        assertEquals(R.drawable.outer_circle_7, drawable(screen, R.id.iv_fan_speed));
        screen.findViewById(R.id.btn_speed0).performClick();
        // Speed 0 gives the value 0 and the off ring, not a numbered one.
        waitFor(() -> Integer.valueOf(0).equals(fan.actuators.get(SPEED)) && drawable(screen, R.id.iv_fan_speed) == R.drawable.outer_circle_off);

    }

    @Test
    public void aTimerIsSetShownOnTheFanScreenAndDeleted() throws Exception {
        fan.power = 1;
        ActivityController<ChipMonkFanControlActivity> fanScreen = openFan();
        waitFor(() -> ((Switch) fanScreen.get().findViewById(R.id.fan_switch)).isChecked());

        // 2 hours 30, then speed 3: sent as 0xbf less the half hours, read back in half hours as the
        // fan's timer value and in its status block.
        App.bus.register(this);
        ActivityController<FanTimerActivity> timer = openTimer(fanScreen);
        pick(timer.get().findViewById(R.id.picker_time), 4);
        pick(timer.get().findViewById(R.id.picker_speed), 3);
        shadowOf(timer.get()).clickMenuItem(R.id.action_set_timer);
        waitFor(() -> timer.get().isFinishing());
        // The low byte 0x05 is the five half hours in 2 hr 30; the high byte 0xfd matches the
        // SPEED value for speed 3.
        assertEquals(0xfd05, (int) fan.actuators.get(TIMER));

        // Pausing and resuming the fan screen mimics the return from the timer screen before the
        // shown text is awaited.
        fanScreen.pause().resume();
        TextView shown = fanScreen.get().findViewById(R.id.textView4);
        String twoAndAHalf = "With in 2 hr 30 min fan speed changes to 3";
        waitFor(() -> shown.getText().toString().equals(twoAndAHalf));
        // Clearing the text first means the assertion after the next block proves that the block
        // wrote it back.
        shown.setText("");
        // An empty payload is sent to the fan, and the test then waits for a five-byte block to
        // arrive through onResponse.
        DataModelApi.sendData(FAN_ID, new byte[0], false);
        waitFor(() -> blocks.stream().anyMatch(b -> b.length == 5));
        assertEquals(twoAndAHalf, shown.getText().toString());
        // A shorter block, as a rebooted fan sends, leaves the screen as it is.
        fan.reboot(APP_ID);
        waitFor(() -> blocks.stream().anyMatch(b -> b.length == 2));
        assertEquals(twoAndAHalf, shown.getText().toString());
        assertTrue(((Switch) fanScreen.get().findViewById(R.id.fan_switch)).isChecked());

        // Eight hours, then off.
        ActivityController<FanTimerActivity> off = openTimer(fanScreen);
        pick(off.get().findViewById(R.id.picker_time), 15);
        pick(off.get().findViewById(R.id.picker_speed), 0);
        shadowOf(off.get()).clickMenuItem(R.id.action_set_timer);
        // 0x0010 follows the same layout: sixteen half hours for 8 hours, and 0 in the high byte
        // for speed off.
        waitFor(() -> Integer.valueOf(0x0010).equals(fan.actuators.get(TIMER)));
        // Resume only, because openTimer already paused the fan screen.
        fanScreen.resume();
        waitFor(() -> shown.getText().toString().equals("With in 8 hr 0 min fan speed changes to 0"));

        // A third timer screen deletes the timer; a second delete with no timer left gives a
        // different toast and leaves the screen open.
        ActivityController<FanTimerActivity> again = openTimer(fanScreen);
        again.pause().resume();
        shadowOf(again.get()).clickMenuItem(R.id.action_del_timer);
        waitFor(() -> "Timer deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fan.actuators.containsKey(TIMER));
        shadowOf(again.get()).clickMenuItem(R.id.action_del_timer);
        waitFor(() -> "There is no timer to delete".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.get().isFinishing());
    }

    @Test
    public void groupFansAreSwitchedSpedUpAndLitTogether() throws Exception {
        // sb lists the member ids comma separated with a trailing comma, and the group starts with
        // power off.
        Intent intent = new Intent(app, GroupFanActivity.class)
                .putExtra("groupName", "Upstairs")
                .putExtra("group_id", "77")
                .putExtra("sb", FAN_ID + "," + OTHER_FAN_ID + ",")
                .putExtra("group_power_state", false);
        // visible() lays out the views so the slider has the width and height that touch aims by.
        GroupFanActivity screen = Robolectric.buildActivity(GroupFanActivity.class, intent).setup().visible().get();
        Switch fanSwitch = screen.findViewById(R.id.fan_switch);
        Switch light = screen.findViewById(R.id.switch1);

        fanSwitch.performClick();
        waitFor(() -> fan.power == 1 && otherFan.power == 1);

        CircularSlider slider = screen.findViewById(R.id.circular);
        // 5.8 rad points right of and below the centre (cos about 0.89, sin about -0.46); a down
        // then an up at the same point picks one speed, here 0xfd on both fans and ring 3.
        touch(slider, MotionEvent.ACTION_DOWN, 5.8);
        touch(slider, MotionEvent.ACTION_UP, 5.8);
        waitFor(() -> Integer.valueOf(0xfd).equals(fan.actuators.get(SPEED)) && Integer.valueOf(0xfd).equals(otherFan.actuators.get(SPEED)));
        assertEquals(R.drawable.outer_circle_3, drawable(screen, R.id.iv_fan_speed));

        light.performClick();
        waitFor(() -> fan.level == 0x81 && otherFan.level == 0x81);
        fanSwitch.performClick();
        waitFor(() -> fan.power == 0 && otherFan.power == 0);
        // Once the fans are off, the light switch is disabled.
        assertFalse(light.isEnabled());
    }

    @Test
    public void aGroupFanScreenOpensWithoutAGroupId() {
        // Only the group name is given: no group id, member list or power state.
        GroupFanActivity screen = Robolectric.buildActivity(GroupFanActivity.class,
                new Intent(app, GroupFanActivity.class).putExtra("groupName", "Upstairs")).setup().get();
        assertTrue(((Switch) screen.findViewById(R.id.fan_switch)).isChecked());
    }

    @Subscribe
    public void onResponse(MeshResponseEvent event) {
        // Other response kinds are ignored; the bytes are read from the event data under the DATA
        // key.
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            blocks.add(event.data.getByteArray("DATA"));
        }
    }

    /**
     * Taps set timer, takes the intent the fan screen started, and pauses the fan screen as a real
     * switch of screens would, then builds the timer screen from that intent.
     */
    private ActivityController<FanTimerActivity> openTimer(ActivityController<ChipMonkFanControlActivity> fanScreen) {
        fanScreen.get().findViewById(R.id.btn_set_timer).performClick();
        Intent started = shadowOf(fanScreen.get()).getNextStartedActivity();
        fanScreen.pause();
        return Robolectric.buildActivity(FanTimerActivity.class, started).setup();
    }

    /** The user scrolls a picker to a value. */
    private static void pick(NumberPicker picker, int value) {
        // setValue alone does not call the change listener, so the listener is called by hand with
        // the old and new values, as a scroll would.
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /** A touch on the dial at an angle (radians, counter-clockwise from the right). */
    private static void touch(View dial, int action, double angle) {
        // Aims at a third of the smaller side from the centre, and subtracts for y because screen
        // y grows downward. On a 300 by 300 dial at angle 0, r is 100 and the touch lands at (250,
        // 150).
        float r = Math.min(dial.getWidth(), dial.getHeight()) / 3f;
        float x = (float) (dial.getWidth() / 2f + r * Math.cos(angle));
        float y = (float) (dial.getHeight() / 2f - r * Math.sin(angle));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static int drawable(android.app.Activity screen, int id) {
        // Reads the resource id the view's background was created from, so ring images can be
        // compared by id.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass idles the main looper so posted UI work runs, then checks the condition, then
        // sleeps 10 ms; past 30 seconds, fail throws and ends the loop.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            Thread.sleep(10);
        }
    }
}
