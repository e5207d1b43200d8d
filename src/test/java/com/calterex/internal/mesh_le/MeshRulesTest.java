package com.calterex.internal.mesh_le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Bundle;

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

        assertEquals(3, bridge.writes.size());
        assertEquals(LeBearer.dataOutUuid, bridge.writes.get(0).characteristic());
        assertEquals(19, bridge.writes.get(0).value().length);
        assertEquals(LeBearer.dataInUuid, bridge.writes.get(1).characteristic());
        assertEquals(20, bridge.writes.get(1).value().length);
        assertEquals(LeBearer.dataOutUuid, bridge.writes.get(2).characteristic());
        assertEquals(5, bridge.writes.get(2).value().length);
    }

    @Test
    public void aReplyCompletesOnlyTheRequestWithItsTransactionByte() throws Exception {
        connectBridge();
        lamp.answers = false;
        int request = LightCommands.requestStatus(LAMP_ID);
        waitFor(() -> !lamp.heard.isEmpty());
        byte[] heard = lamp.heard.get(0);

        byte[] other = heard.clone();
        other[other.length - 1] ^= 1;
        lamp.send(lamp.lightState(other), OWN_ID);
        assertNotEquals(request, await(0xcf).getInt("MESHREQUESTID"));
        lamp.send(lamp.lightState(heard), OWN_ID);
        assertEquals(request, await(0xcf).getInt("MESHREQUESTID"));
    }

    @Test
    public void associationFailsWhenTheAuthCodeIsWrong() {
        MeshDeviceStandIn fan = bridge.add(new MeshDeviceStandIn(UUID.randomUUID(), 0x1111L, 1, "fan"));
        connectBridge();

        api.associate(fan.uuidHash(), 0x2222L, true, 0x0042);

        Bundle failed = await(201);
        assertEquals(102, failed.getInt("EXPECTEDMESSAGE"));
        assertEquals(fan.uuidHash(), failed.getInt("UUIDHASH31"));
        assertEquals(0, fan.id);
    }
}
