package com.lorvivio.havellssmart.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.calterex.internal.mesh_le.BridgeStandIn;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The job tests' start: the user turns Bluetooth on with the stand-in bridge in range. */
public final class BridgeInRange {

    private BridgeInRange() {
    }

    /** Signed in to the network of this pass phrase; returns once the app's mesh channel is ready. */
    public static void bringUp(BridgeStandIn bridge, String passPhrase) throws InterruptedException {
        waitFor(() -> MeshLibraryManager.getInstance().isServiceAvailable());
        MeshLibraryManager.getInstance().setNetworkPassPhrase(passPhrase);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        bridge.advertise(-50);
        waitFor(() -> MeshLibraryManager.getInstance().isChannelReady());
    }

    /** Idles the main looper until the condition holds, for at most a minute of real time. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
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
