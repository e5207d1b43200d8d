package com.calterex.internal.mesh_le;

import android.content.Context;
import android.os.Handler;

import com.calterex.internal.mesh_le.wrappers.BleDevice;

import java.util.ArrayList;

/**
 * The hub between MeshApi, the transport layer and the Bluetooth bearer. It owns the LeManager that
 * scans for bridges and keeps one connected, hands its scan results to MeshApi and the frames to
 * send to the bridges.
 */
final class MeshCore {
    private static final int BRIDGE_CONNECTIONS = 1;
    private static MeshCore instance;

    private LeManager leManager;
    private volatile ResponseListener scanCallback;
    private volatile boolean sendLock;

    private final ResponseListener scanResults = new ResponseListener() {
        @Override
        public void onResponse(BleDevice device, int rssi, byte[] scanRecord) {
            MeshApi api = MeshApi.getInstance();
            if (api != null) {
                api.processScanRecord(device, scanRecord, rssi);
            }
            ResponseListener callback = scanCallback;
            if (callback != null) {
                callback.onResponse(device, rssi, scanRecord);
            }
        }
    };

    private MeshCore() {
    }

    static synchronized MeshCore getInstance() {
        if (instance == null) {
            instance = new MeshCore();
        }
        return instance;
    }

    /**
     * Starts the bearer and the search for a bridge. Bridge events go to the handler: 1 connected
     * {DEVICEADDRESS, NUMCONNECTIONS}, 2 disconnected {NUMCONNECTIONS, DEVICEADDRESS}, 3 all links
     * gone while stopping.
     *
     * @param deviceId the own mesh id, or 0 to keep the current one
     */
    void initialize(Context context, Handler handler, int deviceId) {
        if (deviceId != 0) {
            McpLayer.getHandler().setOwnDeviceId((short) deviceId);
        }
        leManager = new LeManager(context, handler, BRIDGE_CONNECTIONS);
        leManager.start();
        leManager.setResponseListener(scanResults);
        leManager.setTargetConnections(BRIDGE_CONNECTIONS);
    }

    void connect(BleDevice device) {
        leManager.connect(device);
    }

    /** Drops the bridge links and stops looking for bridges. */
    void disconnect(int meshRequestId) {
        leManager.stopScanning();
        leManager.resetConnections();
    }

    boolean isConnected() {
        return leManager != null && leManager.getConnectionCount() > 0;
    }

    void stop() {
        leManager.stopScanning();
    }

    ArrayList<String> getConnectedAddresses() {
        return leManager.getConnectedAddresses();
    }

    /** Drops the bridge links; bridges are searched for again. */
    void reset() {
        leManager.resetConnections();
    }

    void setDeviceAddress(String address) {
        LeManager.targetAddress = address;
    }

    void setNotificationsEnabled(boolean enabled) {
        leManager.setDiscovering(enabled);
    }

    /** Scanning for mesh traffic in advertisements; returns whether the scan runs. */
    boolean setScanMode(boolean enabled) {
        return leManager.setScanMode(enabled);
    }

    void setScanCallback(ResponseListener callback) {
        scanCallback = callback;
    }

    void releaseResources() {
        if (leManager != null) {
            leManager.stopManager();
            leManager.quit();
        }
        synchronized (MeshCore.class) {
            instance = null;
        }
    }

    /** A mesh frame carried in an advertisement's service data. */
    void onScanData(byte[] frame, int rssi) {
        MeshTransportLayer.getInstance().receivePacket(new Packet(Packet.PacketType.MTL, frame, rssi));
    }

    void onScanRecord(ScanRecord record) {
        leManager.onDeviceFound(record);
    }

    /**
     * A frame that comes before initialize, such as a stopped stack's last resend picked up by the
     * next stack's transport, has no bearer yet and is dropped.
     */
    void sendBytes(byte[] frame) {
        if (leManager != null) {
            leManager.sendPacket(frame, frame[frame.length - 1] & 0xff);
        }
    }

    /** Held by a state machine while a transaction waits for its reply. */
    void setSendLock(boolean locked) {
        sendLock = locked;
    }
}
