/*
 * Asks the GATT controller to drop one connection and finishes once an event names that
 * connection's device address.
 */
package com.calterex.internal.mesh_le.leActions;

import android.os.Bundle;

import com.calterex.internal.mesh_le.LeManager;

import java.lang.ref.WeakReference;

public class DisconnectLeAction extends LeAction {

  /**
   * Held weakly, yet handleEvent dereferences it on every event, so the connection must still be
   * reachable while events arrive.
   */
  private WeakReference<com.calterex.internal.mesh_le.wrappers.GattConnection> connectionRef;

  public DisconnectLeAction(LeManager manager,
      com.calterex.internal.mesh_le.wrappers.GattConnection connection) {
    managerRef = new WeakReference<LeManager>(manager);
    connectionRef = new WeakReference<com.calterex.internal.mesh_le.wrappers.GattConnection>(connection);
  }

  @Override
  public void execute() {
    managerRef.get().getGattController().disconnect(connectionRef.get());
  }

  @Override
  public boolean handleEvent(Bundle data) {
    // Events for other devices return false and leave the action pending.
    if (connectionRef.get().getDevice().getAddress().equals(data.getString("DEVICEADDRESS"))) {
      finish();
      return true;
    }
    return false;
  }

}
