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
        await(() -> MeshLibraryManager.getInstance().isServiceAvailable());
        MeshLibraryManager.getInstance().setNetworkPassPhrase(passPhrase);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        bridge.advertise(-50);
        await(() -> MeshLibraryManager.getInstance().isChannelReady());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("the mesh channel did not come up");
            }
            Thread.sleep(10);
        }
    }
}
