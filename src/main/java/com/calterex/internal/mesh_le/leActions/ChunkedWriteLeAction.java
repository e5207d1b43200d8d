/*
 * Splits a PDU of at most 40 bytes into one or two 20-byte-limited chunks held in a PacketState,
 * then sends them through the manager's GATT controller. execute() writes the current chunk and
 * sendNextChunk() advances to the next one. handleEvent() never consumes events, so the action
 * ends only through fail() or an external finish().
 */
package com.calterex.internal.mesh_le.leActions;

import android.os.Bundle;

import com.calterex.internal.mesh_le.BridgeConnection;
import com.calterex.internal.mesh_le.LeManager;
import com.calterex.internal.mesh_le.PacketState;

import java.lang.ref.WeakReference;

public class ChunkedWriteLeAction extends LeAction {

  private PacketState pendingWrite = null;
  private BridgeConnection bridge = null;

  public ChunkedWriteLeAction(LeManager manager, byte[] pdu, BridgeConnection bridge) {
    managerRef = new WeakReference<LeManager>(manager);
    // A PDU over 40 bytes would need more than two chunks, so it is rejected. fail() only
    // schedules action processing and leaves pendingWrite null, so a later execute() fails again.
    if (pdu.length > 40) {
      fail();
      return;
    }

    if (bridge == null || bridge.gatt == null) {
      fail();
      return;
    }

    this.bridge = bridge;
    // Payloads longer than 20 bytes are split into two chunks.
    if (pdu.length <= 20) {
      setPayload(pdu, null);
    } else {
      // Example: a 33-byte PDU gives a 20-byte first chunk and a 13-byte second chunk (33 - 20).
      byte[] first = new byte[20];
      System.arraycopy(pdu, 0, first, 0, first.length);
      byte[] second = new byte[pdu.length - 20];
      System.arraycopy(pdu, 20, second, 0, second.length);
      setPayload(first, second);
    }
  }

  private void setPayload(byte[] first, byte[] second) {
    pendingWrite = new PacketState(first, second);
  }

  @Override
  public void execute() {
    if (pendingWrite != null) {
      managerRef.get().getGattController().writePacket(bridge, pendingWrite);
    } else {
      fail();
    }
  }

  @Override
  public boolean handleEvent(Bundle data) {
    return false;
  }

  /**
   * Increments the PacketState index and hands the same state object back to the controller, so
   * the next write uses the following chunk.
   */
  public void sendNextChunk() {
    if (pendingWrite != null) {
      pendingWrite.index++;
      managerRef.get().getGattController().writePacket(bridge, pendingWrite);
    } else {
      fail();
    }
  }
}
