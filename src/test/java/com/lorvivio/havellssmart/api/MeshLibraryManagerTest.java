/*
 * Drives the manager directly: deliver sends it a handler Message with a hand-built bundle and
 * idles the main looper, so the message is handled and any bus post has reached the subscribers
 * before the test asserts. setUp idles until the service is available and only then registers, so
 * events from start-up are not recorded. The tests check which message numbers become response or
 * system events, how the channel's ready state follows the connection messages, and that a manager
 * that has been replaced posts nothing.
 */
package com.lorvivio.havellssmart.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.events.MeshResponseEvent.ResponseEvent;
import com.lorvivio.havellssmart.events.MeshSystemEvent;
import com.lorvivio.havellssmart.events.MeshSystemEvent.SystemEvent;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** How the manager App starts turns library messages into bus events. */
@RunWith(RobolectricTestRunner.class)
public class MeshLibraryManagerTest {
    private final List<MeshResponseEvent> responses = new ArrayList<>();
    private final List<SystemEvent> system = new ArrayList<>();
    private MeshLibraryManager manager;

    @Subscribe
    public void onResponse(MeshResponseEvent event) {
        responses.add(event);
    }

    @Subscribe
    public void onSystem(MeshSystemEvent event) {
        system.add(event.what);
    }

    @Before
    public void setUp() throws InterruptedException {
        manager = MeshLibraryManager.getInstance();
        // The looper has to run for the service to become available, so it is idled in a loop with
        // short sleeps.
        while (!manager.isServiceAvailable()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        App.bus.register(this);
    }

    private void deliver(MeshLibraryManager to, int what, Bundle data) {
        // Message.obtain with the manager as target shows that the manager is a Handler;
        // sendToTarget queues the message on it.
        Message message = Message.obtain(to, what);
        message.setData(data);
        message.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLibraryMessageBecomesItsEventAndOneNoScreenHearsPostsNothing() {
        Bundle data = new Bundle();
        data.putInt("DeviceIdSrc", 0x8001);
        // 0xd0 becomes POWER_STATE, and the very Bundle that was sent is passed on, not a copy.
        deliver(manager, 0xd0, data);
        assertEquals(ResponseEvent.POWER_STATE, responses.get(0).what);
        assertSame(data, responses.get(0).data);

        // 0xd3 adds no response, so the list still holds the single POWER_STATE event.
        deliver(manager, 0xd3, new Bundle());
        assertEquals(1, responses.size());
    }

    @Test
    public void theChannelIsReadyWhileABridgeIsConnected() {
        // Message 1 makes the channel ready. A message 2 with NUMCONNECTIONS 1 keeps it ready, and
        // one with an empty bundle (getInt gives 0) makes it not ready. The middle message posts
        // no system event, so there are exactly two.
        deliver(manager, 1, new Bundle());
        assertTrue(manager.isChannelReady());
        Bundle oneLeft = new Bundle();
        oneLeft.putInt("NUMCONNECTIONS", 1);
        deliver(manager, 2, oneLeft);
        assertTrue(manager.isChannelReady());
        deliver(manager, 2, new Bundle());
        assertFalse(manager.isChannelReady());
        assertEquals(2, system.size());
        assertEquals(SystemEvent.CHANNEL_READY, system.get(0));
        assertEquals(SystemEvent.CHANNEL_NOT_READY, system.get(1));
    }

    @Test
    public void aManagerThatWasReplacedPostsNothing() {
        // A screen restarts the channel: the old manager's late messages are dropped.
        manager.shutdown();
        manager.onDestroy();
        MeshLibraryManager.initInstance(RuntimeEnvironment.getApplication(), MeshLibraryManager.MeshChannel.BLUETOOTH);
        deliver(manager, 0xd0, new Bundle());
        deliver(manager, 1, new Bundle());
        assertTrue(responses.isEmpty());
        assertTrue(system.isEmpty());
    }
}
