package com.lorvivio.havellssmart.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.calterex.csrmesh2.ActuatorModelApi;
import com.calterex.csrmesh2.AttentionModelApi;
import com.calterex.csrmesh2.ConfigModelApi;
import com.calterex.csrmesh2.ConfigModelApi.DeviceInfo;
import com.calterex.csrmesh2.DataModelApi;
import com.calterex.csrmesh2.LightModelApi;
import com.calterex.csrmesh2.PowerModelApi;
import com.calterex.csrmesh2.PowerState;
import com.calterex.csrmesh2.sensor.InternalAirTemperature;
import com.calterex.csrmesh2.sensor.SensorValue;
import com.calterex.internal.mesh_le.BridgeStandIn;
import com.calterex.internal.mesh_le.FanStandIn;
import com.calterex.internal.mesh_le.MeshDeviceStandIn;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.data.model.Login;
import com.lorvivio.havellssmart.data.model.status.StatusManager;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.events.MeshResponseEvent.ResponseEvent;
import com.lorvivio.havellssmart.events.MeshSystemEvent;
import com.lorvivio.havellssmart.services.TimeSyncService;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The mesh jobs through the MeshLibraryManager that App starts, against a stand-in bridge with a fan
 * behind it; each reply is checked as the event a subscriber on App.bus gets.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshJobsTest {
    /**
     * Used both to provision the fan and as the channel's network pass phrase, so the channel and
     * the fan share one network.
     */
    static final String PASS_PHRASE = "correct horse";
    /** The app's own mesh id: the library's, which the app keeps. */
    static final int APP_ID = 0x8000;
    /**
     * The fan's mesh id; replies from it are recognised by this value under "DeviceIdSrc".
     */
    static final int FAN_ID = 0x8001;

    /**
     * Events in the order the bus delivered them; awaitEvent removes each match together with
     * everything before it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private App app;
    private BridgeStandIn bridge;
    private FanStandIn fan;

    /**
     * Found by Otto through the annotation once setUp registers this test; every response event is
     * kept for awaitEvent.
     */
    @Subscribe
    public void onResponse(MeshResponseEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onSystem(MeshSystemEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        app = App.get(RuntimeEnvironment.getApplication());
        bridge = new BridgeStandIn("00:02:5B:00:0B:01");
        fan = (FanStandIn) bridge.add(new FanStandIn(UUID.randomUUID())).provision(FAN_ID, PASS_PHRASE);
        // Registered before the service wait, so system events posted from here on, CHANNEL_READY
        // among them, are collected.
        App.bus.register(this);
        waitFor(() -> MeshLibraryManager.getInstance().isServiceAvailable());
    }

    @After
    public void tearDown() {
        // setUp builds a new bridge for every test, so each one is closed here.
        bridge.close();
    }

    /** The user turns Bluetooth on with the bridge in range; the signed-in account's pass phrase is set. */
    private void bringUpChannel() throws Exception {
        // Set first, so the phrase is in place when findBridge brings the channel up.
        MeshLibraryManager.getInstance().setNetworkPassPhrase(PASS_PHRASE);
        findBridge();
    }

    /**
     * The steps run in order: adapter enabled, STATE_ON broadcast, wait for a scan callback,
     * bridge advertises, then CHANNEL_READY is awaited.
     */
    private void findBridge() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The bridge advertises only once a scan callback is registered, so the advert is not sent
        // before a scan listens for it.
        waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        bridge.advertise(-50);
        // Consumes the events list up to CHANNEL_READY, so a test's later awaits start after the
        // channel came up.
        awaitSystem(MeshSystemEvent.SystemEvent.CHANNEL_READY);
    }

    @Test
    public void channelComesUpWithTheBridge() throws Exception {
        // Before Bluetooth is turned on and the bridge is found, the channel is not ready.
        assertFalse(MeshLibraryManager.getInstance().isChannelReady());
        bringUpChannel();
        assertTrue(MeshLibraryManager.getInstance().isChannelReady());
        assertTrue(bridge.notifying());
    }

    @Test
    public void aRestartedChannelTakesTheNetworkKeyOfTheSignedInAccount() throws Exception {
        // The manager is given a wrong phrase while the stored login holds PASS_PHRASE. The fan's
        // answer after the restart shows that the restarted channel took the login's phrase.
        MeshLibraryManager.getInstance().setNetworkPassPhrase("another network");
        app.getAppComponent().getDBManager().createOrUpdateLogin(new Login("token", PASS_PHRASE));
        // As a screen restarts the channel.
        MeshLibraryManager.getInstance().shutdown();
        MeshLibraryManager.getInstance().onDestroy();
        // A new manager is made, and its service must become available again before the bridge is
        // found.
        MeshLibraryManager.initInstance(app, MeshLibraryManager.MeshChannel.BLUETOOTH);
        waitFor(() -> MeshLibraryManager.getInstance().isServiceAvailable());
        findBridge();
        PowerModelApi.getState(FAN_ID);
        assertEquals(FAN_ID, await(ResponseEvent.POWER_STATE).getInt("DeviceIdSrc"));
    }

    @Test
    public void powersADeviceOnAndOffAndReadsIt() throws Exception {
        bringUpChannel();
        // With the last argument true a POWER_STATE reply follows; ON comes back as POWERSTATE 1
        // from FAN_ID.
        PowerModel.setState(FAN_ID, PowerState.ON, true);
        Bundle state = await(ResponseEvent.POWER_STATE);
        assertEquals(1, state.getInt("POWERSTATE"));
        assertEquals(FAN_ID, state.getInt("DeviceIdSrc"));

        // No reply is awaited for this set: the test polls the fan's field, then getState supplies
        // the reply to check.
        PowerModelApi.setState(FAN_ID, PowerState.OFF, false);
        waitFor(() -> fan.power == 0);
        PowerModelApi.getState(FAN_ID);
        assertEquals(0, await(ResponseEvent.POWER_STATE).getInt("POWERSTATE"));
    }

    @Test
    public void setsALightsLevelAndColourAndReadsIt() throws Exception {
        bringUpChannel();
        // Color.argb(0x40, 10, 20, 30) is read back with its alpha 0x40 as LEVEL, red 10 as RED
        // and blue 30 as BLUE.
        LightModel.setRgb(FAN_ID, Color.argb(0x40, 10, 20, 30), 0, true);
        Bundle state = await(ResponseEvent.LIGHT_STATE);
        assertEquals(0x40, state.getInt("LEVEL"));
        assertEquals(10, state.getInt("RED"));
        assertEquals(30, state.getInt("BLUE"));

        // 0x81 is set with a reply, then 0x80 without one; the fan's field and a getState confirm
        // that the second set arrived.
        LightModelApi.setLevel(FAN_ID, 0x81, true);
        assertEquals(0x81, await(ResponseEvent.LIGHT_STATE).getInt("LEVEL"));
        LightModel.setLevel(FAN_ID, 0x80, false);
        waitFor(() -> fan.level == 0x80);
        LightModelApi.getState(FAN_ID);
        assertEquals(0x80, await(ResponseEvent.LIGHT_STATE).getInt("LEVEL"));
    }

    @Test
    public void exchangesDataBlocksAndSyncsTheTimeOfARebootedDevice() throws Exception {
        bringUpChannel();
        // The expected block {1, 0, 0xfc, 0, 0} carries the power 1 and the speed 0xfc set on the
        // fan here, in answer to an empty data block.
        fan.power = 1;
        fan.actuators.put(SensorValue.SensorType.DESIRED_FAN_SPEED.ordinal(), 0xfc);
        DataModelApi.sendData(FAN_ID, new byte[0], false);
        Bundle block = await(ResponseEvent.DATA_RECEIVE_BLOCK);
        assertEquals(FAN_ID, block.getInt("DeviceIdSrc"));
        assertArrayEquals(new byte[] {1, 0, (byte) 0xfc, 0, 0}, block.getByteArray("DATA"));

        // The service App starts answers the device's reboot report with the phone's time.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TimeSyncService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TimeSyncService.class, started).create().startCommand(0, 1);
        // The reboot report goes to the app's id; the running service answers it with the phone's
        // time, which the fan keeps in clock.
        fan.reboot(APP_ID);
        waitFor(() -> fan.clock != null);
        Calendar now = Calendar.getInstance();
        // floorMod over 1440 minutes handles midnight: with the phone at 00:00 and the fan at
        // 23:59, floorMod(0 - 1439, 1440) gives 1. Up to one minute is allowed, since the clock
        // may tick between the sync and this check.
        int minutesBehind = Math.floorMod(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
                - fan.clock[0] * 60 - fan.clock[1], 24 * 60);
        assertTrue(minutesBehind <= 1);
    }

    @Test
    public void setsAndReadsActuatorsAndCachesReportedTemperatures() throws Exception {
        bringUpChannel();
        ActuatorModelApi.setValue(FAN_ID, new SensorValue(SensorValue.SensorType.DESIRED_FAN_SPEED, 0xfc), true);
        SensorValue speed = await(ResponseEvent.ACTUATOR_VALUE).getParcelable("SENSORVALUE1");
        assertEquals(SensorValue.SensorType.DESIRED_FAN_SPEED, speed.getType());
        assertEquals(0xfc, speed.getValue());

        // A 2-byte actuator value, 0xfc03, read back through getValue rather than set.
        fan.actuators.put(SensorValue.SensorType.GENERIC_2_BYTE.ordinal(), 0xfc03);
        ActuatorModelApi.getValue(FAN_ID, SensorValue.SensorType.GENERIC_2_BYTE);
        assertEquals(0xfc03, ((SensorValue) await(ResponseEvent.ACTUATOR_VALUE).getParcelable("SENSORVALUE1")).getValue());

        StatusManager status = app.getAppComponent().getStatusManager();
        // 294.15 is asserted back as 21.0 degrees, the Kelvin-to-Celsius offset of 273.15, once
        // the app's StatusManager has taken the report.
        fan.sensors.put(SensorValue.SensorType.INTERNAL_AIR_TEMPERATURE.ordinal(), new InternalAirTemperature(294.15f).getValue());
        fan.reportSensors(APP_ID);
        assertEquals(FAN_ID, await(ResponseEvent.SENSOR_VALUE).getInt("DeviceIdSrc"));
        assertEquals(21.0, status.getDeviceStatus(FAN_ID).getCurrentTemperature(), 0.05);
    }

    @Test
    public void findsAssociatesAndSetsUpANewDevice() throws Exception {
        // modelLow is set before the channel comes up, so the later MODEL_LOW config read returns
        // it.
        MeshDeviceStandIn lamp = bridge.add(new MeshDeviceStandIn(UUID.randomUUID(), 0x1234567890ABCDEFL, 0x000002, "lamp"));
        lamp.modelLow = 0x0000000300000002L;
        bringUpChannel();
        // Discovery is switched on before the lamp beacons, so that its UUID beacon is reported.
        Association.discoverDevices(true);
        lamp.beaconUuid();
        Bundle found = await(ResponseEvent.DEVICE_UUID);
        assertEquals(new ParcelUuid(lamp.uuid), found.getParcelable("UUID"));
        lamp.beaconAppearance();
        // The short name is trimmed before the compare, so padding around it does not matter.
        assertEquals("lamp", await(ResponseEvent.DEVICE_APPEARANCE).getString("SHORTNAME").trim());

        // Association takes the hash that came with the UUID event and gives the lamp the new mesh
        // id 0x8002.
        Association.associateDevice(lamp.uuid.toString(), found.getInt("UUIDHASH31"), lamp.authCode, true, 0x8002);
        // Progress is awaited first, because awaitEvent drops everything before a match and the
        // association event follows it.
        await(ResponseEvent.ASSOCIATION_PROGRESS);
        assertEquals(0x8002, await(ResponseEvent.DEVICE_ASSOCIATED).getInt("DeviceIdSrc"));

        ConfigModel.getInfo(0x8002, DeviceInfo.MODEL_LOW);
        Bundle info = await(ResponseEvent.CONFIG_INFO);
        // DEVICEINFO holds an ordinal, mapped back through DeviceInfo.values().
        assertEquals(DeviceInfo.MODEL_LOW, DeviceInfo.values()[info.getInt("DEVICEINFO")]);
        assertEquals(lamp.modelLow, info.getLong("DEVICEINFORMATION"));
        GroupModel.getNumberOfModelGroupIds(0x8002, 0xff);
        // The group calls use model number 0xff; the lamp reports 4 group slots, and slot 1 is
        // then given group 77.
        assertEquals(4, await(ResponseEvent.GROUP_NUMBER_OF_MODEL_GROUPIDS).getInt("NUMGROUPIDS"));
        GroupModel.setModelGroupId(0x8002, 0xff, 1, 0, 77);
        assertEquals(77, await(ResponseEvent.GROUP_MODEL_GROUPID).getInt("GROUPID"));
        assertEquals(77, lamp.groups[1]);

        // A device that is not there: the request ends in a timeout naming the reply it waited for.
        MeshLibraryManager.getInstance().setRetryCount(0);
        ConfigModel.getInfo(0x8009, DeviceInfo.APPEARANCE);
        // A clock step of 100 ms a round moves SystemClock on, so the library's timeout can elapse
        // within the real-time limit.
        Bundle timeout = ((MeshResponseEvent) awaitEvent(e -> e instanceof MeshResponseEvent
                && ((MeshResponseEvent) e).what == ResponseEvent.TIMEOUT, 100)).data;
        assertEquals(209, timeout.getInt("EXPECTEDMESSAGE"));
        assertEquals(0x8009, timeout.getInt("DeviceIdSrc"));
    }

    @Test
    public void makesADeviceBlinkAndResetsIt() throws Exception {
        bringUpChannel();
        AttentionModelApi.setState(FAN_ID, true, 1);
        waitFor(() -> fan.attention);

        // After the reset the fan's id is 0, and with discovery on it beacons its UUID again as a
        // device not yet associated.
        ConfigModelApi.resetDevice(FAN_ID);
        waitFor(() -> fan.id == 0);
        Association.discoverDevices(true);
        fan.beaconUuid();
        assertEquals(new ParcelUuid(fan.uuid), await(ResponseEvent.DEVICE_UUID).getParcelable("UUID"));
    }

    /**
     * Awaits the next response of this kind without moving the clock, and returns its bundle.
     */
    private Bundle await(ResponseEvent what) throws InterruptedException {
        return ((MeshResponseEvent) awaitEvent(e -> e instanceof MeshResponseEvent && ((MeshResponseEvent) e).what == what, 0)).data;
    }

    private void awaitSystem(MeshSystemEvent.SystemEvent what) throws InterruptedException {
        awaitEvent(e -> e instanceof MeshSystemEvent && ((MeshSystemEvent) e).what == what, 0);
    }

    /** The next event that matches, the device clock going on by clockStep ms a turn; the events before it are dropped. */
    private Object awaitEvent(Predicate<Object> match, long clockStep) throws InterruptedException {
        // Each round allows 30 seconds of real time: the clock steps, the main looper idles so bus
        // posts are delivered, then the list is scanned from its oldest event.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            SystemClock.sleep(clockStep);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < events.size(); i++) {
                if (match.test(events.get(i))) {
                    Object event = events.get(i);
                    // With events [A, B, C] and a match at i = 1, A and B are removed and C stays
                    // for the next await.
                    events.subList(0, i + 1).clear();
                    return event;
                }
            }
            Thread.sleep(10);
        }
        fail("no such event, had " + events);
        // Never reached, as fail throws an AssertionError.
        return null;
    }

    /**
     * The condition is checked before each idle, so a condition that already holds returns at once
     * without running the looper.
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
