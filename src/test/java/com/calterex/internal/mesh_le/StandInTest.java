/*
 * Gives each mesh test a running stack. Before each test it turns Bluetooth on, builds a bridge
 * with one lamp provisioned at LAMP_ID under the pass phrase, and starts MeshApi with a handler on
 * appThread that copies each message into a queue. After each test it shuts the stack, the thread
 * and the bridge down. Tests read the queue with await and assertNoMessage and poll other state
 * with waitFor, each bounded in time.
 */
package com.calterex.internal.mesh_le;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the mesh stack through MeshApi with a reply handler, beside a stand-in bridge with one
 * provisioned lamp; collects the messages that reach the handler. Tests of the model API can extend it.
 */
@Config(application = Application.class)
public abstract class StandInTest {
    protected static final String PASS_PHRASE = "correct horse";
    protected static final int OWN_ID = 0x8123;
    protected static final int LAMP_ID = 0x0005;

    /**
     * Filled on appThread and drained on the test thread, so it is a blocking queue shared by the
     * two threads.
     */
    protected final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    protected HandlerThread appThread;
    protected MeshApi api;
    protected BridgeStandIn bridge;
    protected MeshDeviceStandIn lamp;

    @Before
    public void startStack() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bridge = new BridgeStandIn("00:02:5B:00:0B:01");
        lamp = bridge.add(new MeshDeviceStandIn(UUID.randomUUID(), 0, 0, "lamp")).provision(LAMP_ID, PASS_PHRASE);
        appThread = new HandlerThread("app");
        appThread.start();
        startApi();
    }

    /** Starts a mesh stack, as the app does at its start and when a screen restarts it. */
    protected void startApi() {
        api = new MeshApi(RuntimeEnvironment.getApplication());
        api.setHandler(new Handler(appThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, since the one passed in is recycled after
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        });
        api.setPassPhrase(PASS_PHRASE);
        api.start();
        // await blocks until the stack has reported message 6, and the own id is set only after
        // that.
        await(6);
        api.setDeviceId(OWN_ID);
    }

    @After
    public void stopStack() {
        // The stack shuts down while appThread still runs, so messages sent during shutdown still
        // reach a live looper.
        api.shutdown();
        appThread.quit();
        bridge.close();
    }

    protected void connectBridge() {
        bridge.advertise(-50);
        await(1);
    }

    /** The data of the next message with this id; others before it are skipped. */
    protected Bundle await(int what) {
        // The 30-second deadline is fixed at the call, so skipped messages do not extend it.
        long end = System.currentTimeMillis() + 30000;
        try {
            Message m;
            while ((m = messages.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if (m.what == what) {
                    return m.getData();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Reached on timeout or interrupt; fail throws, so null is never returned.
        fail("no message " + what);
        return null;
    }

    protected void assertNoMessage(int what) throws InterruptedException {
        Message m;
        // Drains every message until none comes for 500 ms, failing on any with the given id; the
        // queue is empty afterwards.
        while ((m = messages.poll(500, TimeUnit.MILLISECONDS)) != null) {
            assertNull("unexpected message " + what, m.what == what ? m : null);
        }
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Polls every 10 ms and fails after 30 seconds.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            Thread.sleep(10);
        }
    }
}
