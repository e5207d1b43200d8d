package com.calterex.internal.mesh_le.leActions;

import android.os.Bundle;

import com.calterex.internal.mesh_le.BridgeConnection;
import com.calterex.internal.mesh_le.LeManager;
import com.calterex.internal.mesh_le.PacketState;

import java.lang.ref.WeakReference;

public class ChunkedWriteLeAction extends LeAction {

  private PacketState pendingWrite = null;
  private BridgeConnection controlPoints = null;

  public ChunkedWriteLeAction(LeManager manager, byte[] pdu, BridgeConnection device) {
    managerRef = new WeakReference<LeManager>(manager);
    // At most two 20-byte chunks fit, so longer PDUs are rejected. A failure here leaves
    // pendingWrite null, so execute fails too.
    if (pdu.length > 40) {
      fail();
      return;
    }

    if (device == null || device.gatt == null) {
      fail();
      return;
    }

    controlPoints = device;
    // Payloads longer than 20 bytes are split into two chunks.
    if (pdu.length <= 20) {
      setPayload(pdu, null);
    } else {
      byte[] dat0 = new byte[20];
      System.arraycopy(pdu, 0, dat0, 0, dat0.length);
      byte[] dat1 = new byte[pdu.length - 20];
      System.arraycopy(pdu, 20, dat1, 0, dat1.length);
      setPayload(dat0, dat1);
    }
  }

  private void setPayload(byte[] dat0, byte[] dat1) {
    pendingWrite = new PacketState(dat0, dat1);
  }

  @Override
  public void execute() {
    if (pendingWrite != null) {
      managerRef.get().getGattController().writePacket(controlPoints, pendingWrite);
    } else {
      fail();
    }
  }

  @Override
  public boolean handleEvent(Bundle data) {
    // Events never complete this action; later chunks are driven by sendNextChunk.
    return false;
  }

  public void sendNextChunk() {
    if (pendingWrite != null) {
      // The index is advanced before the same PacketState is written again.
      pendingWrite.index++;
      managerRef.get().getGattController().writePacket(controlPoints, pendingWrite);
    } else {
      fail();
    }
  }
}
