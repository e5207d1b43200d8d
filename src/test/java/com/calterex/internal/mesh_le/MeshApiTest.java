/*
 * Drives the mesh library end to end on the JVM. Each test connects the bridge built in
 * StandInTest and sends through MeshApi, LightCommands or DataCommands. It then checks what the
 * bridge's devices received and which messages reached the test handler, found by their what id.
 * Because await skips messages with other ids, each test awaits ids in the order they are meant to
 * arrive. waitFor and the sleeps give the stack's own threads time to send and resend.
 */
package com.calterex.internal.mesh_le;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calterex.internal.mesh_le.wrappers.BleDevice;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The jobs of the mesh library, through MeshApi and LightCommands against the stand-in bridge. */
@RunWith(RobolectricTestRunner.class)
public class MeshApiTest extends StandInTest {

    @Test
    public void requestsGoOutUnderThePassPhraseFromTheOwnIdWithTheSetRetries() throws Exception {
        connectBridge();
        // Two retries mean three sends in all; the loop waits until each one has been heard, then
        // sleeps 600 ms before looking for the next.
        api.setRetries(2);

        // No device on the bridge has id 0x0077, so nothing answers and the later sends are
        // resends of this request.
        LightCommands.requestStatus(0x0077);
        for (int sent = 1; sent <= 3; sent++) {
            final int n = sent;
            waitFor(() -> lamp.heard.size() == n);
            SystemClock.sleep(600);
        }

        // With the resends used up, the handler gets message 201 naming 0xcf as the message it
        // expected, and the lamp has heard exactly three frames.
        assertEquals(0xcf, await(201).getInt("EXPECTEDMESSAGE"));
        assertEquals(3, lamp.heard.size());
        assertEquals(lamp.heard.size(), api.getRetries());
        // Every frame heard carries the own id in the two bytes from offset 3 and the destination
        // id in the two bytes from offset 5.
        for (byte[] request : lamp.heard) {
            assertEquals(OWN_ID, ByteUtils.bytesToInt(request, 3, 2, true));
            assertEquals(0x0077, ByteUtils.bytesToInt(request, 5, 2, true));
        }
    }

    @Test
    public void findsConnectsAndDisconnectsTheBridge() {
        List<Integer> scanned = new CopyOnWriteArrayList<>();
        api.setScanCallback(new ResponseListener() {
            @Override
            public void onResponse(BleDevice device, int rssi, byte[] scanRecord) {
                scanned.add(rssi);
            }
        });
        // The check comes straight after advertise, so the scan callback has run before advertise
        // returns.
        bridge.advertise(-50);
        assertTrue(scanned.contains(-50));

        // Message 1 reports the bridge's address and one connection; by then notifications on the
        // bridge must be on.
        Bundle connected = await(1);
        assertEquals(bridge.device.getAddress(), connected.getString("DEVICEADDRESS"));
        assertEquals(1, connected.getInt("NUMCONNECTIONS"));
        assertTrue(bridge.notifying());
        assertTrue(api.isConnected());

        api.stopScanning();
        api.disconnect(0);
        // Message 2 brings the connection count back to zero, and the connected list is empty once
        // message 3 has come.
        assertEquals(0, await(2).getInt("NUMCONNECTIONS"));
        await(3);
        assertEquals(0, api.getConnectedDevices().size());
    }

    @Test
    public void lightCommandsReachTheLampAndItsStateComesBack() {
        connectBridge();

        int request = LightCommands.setLevel(LAMP_ID, 0x40, true);
        Bundle state = await(0xcf);
        // The request id returned by setLevel comes back in the 0xcf state, which also shows power
        // state 1 after setting a level.
        assertEquals(request, state.getInt("MESHREQUESTID"));
        assertEquals(LAMP_ID, state.getInt("DeviceIdSrc"));
        assertEquals(0x40, state.getInt("LEVEL"));
        assertEquals(1, state.getInt("POWERSTATE"));
        assertEquals(0x40, lamp.level);

        // No 0xcf is awaited for the fade; the status request after it shows the fade's level 0x80
        // and green 20.
        LightCommands.setColorFade(LAMP_ID, 10, 20, 30, 0x80, 100, false);
        LightCommands.requestStatus(LAMP_ID);
        state = await(0xcf);
        assertEquals(0x80, state.getInt("LEVEL"));
        assertEquals(20, state.getInt("GREEN"));
    }

    @Test
    public void dataBlocksAndStreamsTravelBothWays() {
        connectBridge();

        DataCommands.sendBlock(LAMP_ID, new byte[] {0x11, 0x00, 0x05});
        Bundle block = await(214);
        assertArrayEquals(new byte[] {0x11, 0x00, 0x05}, lamp.data);
        assertArrayEquals(lamp.data, block.getByteArray("DATA"));
        assertEquals(LAMP_ID, block.getInt("DeviceIdSrc"));

        // With twelve bytes held and an empty block sent, the lamp answers with two 213 parts of
        // eight and four bytes, the second at DATASQN 8, then a 215 with the total length 12.
        lamp.data = new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        DataCommands.sendBlock(LAMP_ID, new byte[0]);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, await(213).getByteArray("DATA"));
        Bundle second = await(213);
        assertEquals(8, second.getInt("DATASQN"));
        assertArrayEquals(new byte[] {9, 10, 11, 12}, second.getByteArray("DATA"));
        assertEquals(12, await(215).getInt("DATALENGTH"));
    }

    @Test
    public void discoversAndAssociatesADevice() {
        MeshDeviceStandIn fan = bridge.add(new MeshDeviceStandIn(UUID.randomUUID(), 0x1234567890ABCDEFL, 0x00C001, "fan"));
        connectBridge();
        api.enableNotificationsAndScanning(true, true);

        fan.beaconUuid();
        // Message 101 carries the UUID and its UUIDHASH31, equal to MeshApi.hashUuid of that UUID.
        // The appearance beacon in message 100 is tied to the same device by that hash, and its
        // short name is trimmed before comparing.
        Bundle found = await(101);
        assertEquals(new ParcelUuid(fan.uuid), found.getParcelable("UUID"));
        int hash = found.getInt("UUIDHASH31");
        assertEquals(MeshApi.hashUuid(fan.uuid), hash);
        fan.beaconAppearance();
        Bundle appearance = await(100);
        assertEquals(hash, appearance.getInt("UUIDHASH31"));
        assertEquals("fan", appearance.getString("SHORTNAME").trim());

        // associate takes the hash, the fan's auth code and the id to give. Message 102 returns
        // the request id and the new id, and the fan then answers status requests at 0x0042.
        int request = api.associate(hash, fan.authCode, true, 0x0042);
        Bundle associated = await(102);
        assertEquals(request, associated.getInt("MESHREQUESTID"));
        assertEquals(0x0042, associated.getInt("DeviceIdSrc"));
        assertEquals(0x0042, fan.id);

        LightCommands.requestStatus(0x0042);
        assertEquals(0x0042, await(0xcf).getInt("DeviceIdSrc"));
    }

    @Test
    public void cancelsATransaction() throws Exception {
        connectBridge();
        lamp.answers = false;

        int request = LightCommands.requestStatus(LAMP_ID);
        // The request reaches its machine on the layer's thread; cancel once it has.
        waitFor(() -> {
            // The cancel is repeated on every poll until message 224 shows that one took hold.
            api.forceCancelTransaction(request);
            return messages.stream().anyMatch(m -> m.what == 224);
        });

        assertEquals(request, await(224).getInt("MESHREQUESTID"));
    }
}
