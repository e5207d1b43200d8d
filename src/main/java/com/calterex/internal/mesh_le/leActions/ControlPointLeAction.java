/*
 * Turns notification 0 on or off for an existing bridge connection, depending on writeMode, and
 * finishes on the first successful event.
 */
package com.calterex.internal.mesh_le.leActions;

import android.os.Bundle;

import com.calterex.internal.mesh_le.BridgeConnection;
import com.calterex.internal.mesh_le.LeManager;

import java.lang.ref.WeakReference;

public class ControlPointLeAction extends LeAction {

  private boolean writeMode = false;
  private BridgeConnection bridge = null;

  public ControlPointLeAction(LeManager manager, BridgeConnection bridge, boolean writeMode) {
    managerRef = new WeakReference<LeManager>(manager);
    this.bridge = bridge;
    this.writeMode = writeMode;
  }

  @Override
  public void execute() {
    if (writeMode) {
      // Both registered UUID slots are cleared before notifications are re-enabled, so no earlier
      // registration remains.
      bridge.registeredUuids[0] = null;
      bridge.registeredUuids[1] = null;
      managerRef.get().getGattController().enableNotification(bridge, 0);
    } else {
      managerRef.get().getGattController().disableNotification(bridge, 0);
    }
  }

  @Override
  public boolean handleEvent(Bundle data) {
    // Failed events are ignored and the action keeps waiting, returning false. It finishes only on
    // success.
    if (!data.getBoolean("_Success")) {
      return false;
    }
    finish();
    return true;
  }

  @Override
  public void finish() {
    super.finish();
  }

}
