/*
 * Each test either drives the stack through LightCommands and MeshApi and looks at what the bridge
 * wrote or notified, or builds packets with McpLayer and hands them to one McpStateMachine or to
 * MeshTransportLayer directly. Timing matters: sleeps of 600 ms and more let resend timers run
 * out, and assertNoMessage waits for quiet.
 */
package com.calterex.internal.mesh_le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** The rules the jobs rest on: frame MAC and duplicates, split writes, reply matching, association confirm. */
@RunWith(RobolectricTestRunner.class)
public class MeshRulesTest extends StandInTest {

    @Test
    public void repeatedOrAlteredFramesAreDropped() throws Exception {
        connectBridge();
        LightCommands.requestStatus(LAMP_ID);
        await(0xcf);
        // The last frame the bridge notified is the lamp's reply just received. It is sent once
        // more unchanged and once with one bit flipped in the byte before the last, and neither
        // may bring another 0xcf.
        byte[] frame = bridge.notified.get(bridge.notified.size() - 1);

        bridge.notifyFrame(frame);
        byte[] altered = frame.clone();
        altered[altered.length - 2] ^= 1;
        bridge.notifyFrame(altered);

        assertNoMessage(0xcf);
    }

    @Test
    public void framesOverTwentyBytesAreWrittenInTwoParts() throws Exception {
        connectBridge();

        LightCommands.requestStatus(LAMP_ID);
        await(0xcf);
        LightCommands.setColorFade(LAMP_ID, 1, 2, 3, 4, 5, true);
        assertEquals(4, await(0xcf).getInt("LEVEL"));

        // Three writes in all: the status request fits one 19-byte write on dataOut, while the
        // fade's 25-byte frame goes as its first 20 bytes on dataIn and its last 5 on dataOut.
        assertEquals(3, bridge.writes.size());
        assertEquals(LeBearer.dataOutUuid, bridge.writes.get(0).characteristic());
        assertEquals(19, bridge.writes.get(0).value().length);
        assertEquals(LeBearer.dataInUuid, bridge.writes.get(1).characteristic());
        assertEquals(20, bridge.writes.get(1).value().length);
        assertEquals(LeBearer.dataOutUuid, bridge.writes.get(2).characteristic());
        assertEquals(5, bridge.writes.get(2).value().length);
    }

    @Test
    public void aWriteThatCannotStartIsRetriedWithTheSamePart() throws Exception {
        connectBridge();
        BluetoothGatt gatt = shadowOf(bridge.device).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic dataOut = gatt.getService(LeBearer.meshServiceUuid.getUuid()).getCharacteristic(LeBearer.dataOutUuid);
        // writeCharacteristic now returns ERROR_UNKNOWN, so the write cannot start; the
        // characteristic's value being set shows the stack has tried.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);

        LightCommands.requestStatus(LAMP_ID);
        waitFor(() -> dataOut.getValue() != null);
        Thread.sleep(100);
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        // With writes succeeding again, two seconds let the stack try once more; the first write
        // recorded is still the full 19-byte status frame.
        SystemClock.sleep(2000);

        await(0xcf);
        assertEquals(19, bridge.writes.get(0).value().length);
    }

    @Test
    public void aReplyCompletesOnlyTheRequestWithItsTransactionByte() throws Exception {
        connectBridge();
        lamp.answers = false;
        int request = LightCommands.requestStatus(LAMP_ID);
        waitFor(() -> !lamp.heard.isEmpty());
        byte[] heard = lamp.heard.get(0);

        byte[] other = heard.clone();
        // A reply built from a copy whose last byte has one bit flipped is reported under another
        // request id; only the reply built from the frame heard completes the request.
        other[other.length - 1] ^= 1;
        lamp.send(lamp.lightState(other), OWN_ID);
        assertNotEquals(request, await(0xcf).getInt("MESHREQUESTID"));
        lamp.send(lamp.lightState(heard), OWN_ID);
        assertEquals(request, await(0xcf).getInt("MESHREQUESTID"));
    }

    @Test
    public void aRequestQueuedBehindTenTransactionsGoesToItsOwnDevice() throws Exception {
        bridge.add(new MeshDeviceStandIn(UUID.randomUUID(), 0, 0, "other")).provision(LAMP_ID + 1, PASS_PHRASE);
        connectBridge();
        api.setRetries(0);
        lamp.answers = false;

        // Ten unanswered requests to the lamp, with no retries, come before one to the other
        // device. The first 0xcf can only be the other device's answer, and it must carry that
        // request's id.
        for (int i = 0; i < 10; i++) {
            LightCommands.requestStatus(LAMP_ID);
        }
        int request = LightCommands.requestStatus(LAMP_ID + 1);
        waitFor(() -> lamp.heard.size() == 10);
        SystemClock.sleep(600);

        assertEquals(request, await(0xcf).getInt("MESHREQUESTID"));
    }

    @Test
    public void aRequestQueuedBehindItsMachineKeyWaitsForIt() throws Exception {
        bridge.add(new MeshDeviceStandIn(UUID.randomUUID(), 0, 0, "other")).provision(LAMP_ID + 1, PASS_PHRASE);
        connectBridge();
        api.setRetries(0);
        lamp.answers = false;
        int first = LightCommands.requestStatus(LAMP_ID);
        waitFor(() -> lamp.heard.size() == 1);
        lamp.answers = true;

        // 256 requests on, the transaction byte and so the machine key come round again.
        for (int i = 0; i < 255; i++) {
            McpLayer.getHandler().nextSequence();
        }
        // This request shares the first one's machine key, and the next goes to the other device.
        // The first 0xcf is the other device's; then the first request ends with 201, and only
        // after that is the second answered.
        int second = LightCommands.requestStatus(LAMP_ID);
        LightCommands.requestStatus(LAMP_ID + 1);
        await(0xcf);
        SystemClock.sleep(600);

        assertEquals(first, await(201).getInt("MESHREQUESTID"));
        assertEquals(second, await(0xcf).getInt("MESHREQUESTID"));
    }

    @Test
    public void aPacketReachingAMachineAfterItsTransactionArmsNoResend() throws Exception {
        api.setRetries(0);
        // A machine with the test's handler, so packets go into it without the bearer or the
        // transport layer.
        StateMachine machine = new McpStateMachine(LAMP_ID, 1L, new Handler(appThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
        machine.start();
        Packet request = McpLayer.getHandler().buildPacket(10, (byte) 0x8a, OWN_ID, LAMP_ID);
        request.putByte((byte) 0x07, 8);
        machine.sendPacket(request, StateMachine.STATE_MESSAGE_PROCESSOR, 0x8a08, 0, 1, null);
        // The reply with 0x08 at offset 8, against the request's 0x07, completes the transaction
        // and is reported as 0xcf.
        Packet reply = McpLayer.getHandler().buildPacket(18, (byte) 0x8a, LAMP_ID, OWN_ID);
        reply.putByte((byte) 0x08, 8);
        machine.receivePacket(reply);
        await(0xcf);

        // A packet that comes after the transaction ended must not arm a resend: with retries at
        // 0, a resend timer would end in 201, and none may come.
        machine.receivePacket(McpLayer.getHandler().buildPacket(8, (byte) 0x7f, LAMP_ID, OWN_ID));
        Thread.sleep(100);
        SystemClock.sleep(600);
        assertNoMessage(201);
        machine.quitLooper();
    }

    @Test
    public void aPacketLeftByAStoppedStackDoesNotStopTheNextOne() {
        // A stack in use, stopped as a screen restarts it.
        connectBridge();
        LightCommands.requestStatus(LAMP_ID);
        await(0xcf);
        api.shutdown();
        // A resend of a stopped machine, as one can come while the stack stops.
        MeshTransportLayer.getInstance().sendPacket(McpLayer.getHandler().buildPacket(10, (byte) 0x8a, OWN_ID, LAMP_ID));
        // The new stack must still get its first request answered after the old one was handed a
        // packet while stopping.
        startApi();
        connectBridge();
        LightCommands.requestStatus(LAMP_ID);
        await(0xcf);
    }

    @Test
    public void associationFailsWhenTheAuthCodeIsWrong() {
        MeshDeviceStandIn fan = bridge.add(new MeshDeviceStandIn(UUID.randomUUID(), 0x1111L, 1, "fan"));
        connectBridge();

        // 0x2222 is not the fan's auth code 0x1111, so message 201 names 102 as expected along
        // with the hash, and the fan keeps id 0.
        api.associate(fan.uuidHash(), 0x2222L, true, 0x0042);

        Bundle failed = await(201);
        assertEquals(102, failed.getInt("EXPECTEDMESSAGE"));
        assertEquals(fan.uuidHash(), failed.getInt("UUIDHASH31"));
        assertEquals(0, fan.id);
    }
}
