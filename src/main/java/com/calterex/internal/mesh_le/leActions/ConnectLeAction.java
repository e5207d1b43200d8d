/*
 * Connects to a bridge device in three stages (GATT connect, service discovery, enabling
 * notification 0), each triggered by a successful event for the same device address. When the mesh
 * service is present and connections are allowed, finishing hands the built BridgeConnection to
 * the manager. A disconnect event routes to fail(), which schedules a scan retry.
 */
package com.calterex.internal.mesh_le.leActions;

import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.util.Log;

import com.calterex.internal.mesh_le.BridgeConnection;
import com.calterex.internal.mesh_le.LeBearer;
import com.calterex.internal.mesh_le.LeManager;
import com.calterex.internal.mesh_le.wrappers.BleDevice;
import com.calterex.internal.mesh_le.wrappers.GattConnection;

import java.lang.ref.WeakReference;

public class ConnectLeAction extends LeAction {

  private GattConnection gattConnection;
  private BleDevice device;
  /**
   * Only handleEvent moves the state forward, one step per successful event whose DEVICEADDRESS
   * matches this connection.
   */
  private ConnectState state = ConnectState.CONNECTING;
  private BridgeConnection bridge = null;

  private enum ConnectState {
    CONNECTING, DISCOVERING, ENABLING_NOTIFICATIONS
  }

  public ConnectLeAction(LeManager manager, BleDevice device) {
    managerRef = new WeakReference<LeManager>(manager);
    this.device = device;
  }

  public void cancelConnection() {
    managerRef.get().getGattController().disconnect(gattConnection);
  }

  @Override
  public void execute() {
    gattConnection = managerRef.get().getGattController().connect(device);
    if (gattConnection == null) {
      Log.d("Mesh:ConnectLeAction","Connection to the bridge failed.");
      fail();
    }
  }

  @Override
  public boolean handleEvent(Bundle data) {
    // A disconnect event for this device ends the action through fail(); this covers both
    // cancelConnection() and the disconnect issued after a failed discovery.
    if (data.containsKey("_ Disconnecting") &&
        gattConnection.getDevice().getAddress().equals(data.getString("DEVICEADDRESS"))) {
      fail();
    } else if (data.getBoolean("_Success", false)) {
      if (state == ConnectState.CONNECTING &&
          gattConnection.getDevice().getAddress().equals(data.getString("DEVICEADDRESS"))) {
        state = ConnectState.DISCOVERING;
        gattConnection.discoverServices();
      } else if (state == ConnectState.DISCOVERING &&
          gattConnection.getDevice().getAddress().equals(data.getString("DEVICEADDRESS"))) {
        bridge = new BridgeConnection();
        bridge.gatt = gattConnection;
        bridge.useAltUuids = data.getBoolean("_Control points");
        BluetoothGattService meshService =
            bridge.gatt.getService(LeBearer.meshServiceUuid.getUuid());

        // Either condition ends the action here. Because bridge is already assigned, the finish()
        // override still passes it to addConnection.
        if (!managerRef.get().isAllowConnections() || meshService == null) {
          finish();
          return true;
        }

        state  = ConnectState.ENABLING_NOTIFICATIONS;
        managerRef.get().getGattController().enableNotification(bridge, 0);
      } else if (state == ConnectState.ENABLING_NOTIFICATIONS &&
          gattConnection.getDevice().getAddress().equals(data.getString("DEVICEADDRESS"))) {
        finish();
        return true;
      }
    } else {
      // A failure while connecting finishes with bridge still null, so nothing is added. A failed
      // discovery only disconnects and keeps waiting for the disconnect event handled above.
      if (state == ConnectState.CONNECTING) {
        finish();
        return true;
      } else if (state == ConnectState.DISCOVERING) {
        managerRef.get().getGattController().disconnect(gattConnection);
      }
    }
    return false;
  }

  @Override
  public void finish() {
    if (bridge != null) {
      managerRef.get().addConnection(bridge);
    }
    super.finish();
  }

  /**
   * Does not call super, so this path schedules a scan retry instead of the base action
   * processing.
   */
  @Override
  public void fail() {
    managerRef.get().scheduleScanRetry();
  }
}
