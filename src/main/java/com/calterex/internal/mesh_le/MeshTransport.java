package com.calterex.internal.mesh_le;

import com.calterex.internal.mesh_le.wrappers.BleDevice;

import java.util.ArrayList;

/**
 * A bearer's connection manager, running on its own looper: finds and keeps bridges, and moves
 * frames between them and the mesh transport layer (MeshTransportLayer).
 */
public abstract class MeshTransport extends android.os.HandlerThread implements Bearer {
    MeshTransport(String name) {
        super(name);
    }

    public abstract void resetConnections();

    abstract void stopManager();

    abstract void connect(BleDevice device);

    public abstract void disconnect(String address);

    abstract void setTargetConnections(int numConnections);

    abstract boolean isRunning();

    abstract void stopScanning();

    abstract ArrayList<String> getConnectedAddresses();

    public abstract void setAllowConnections(boolean allow);

    abstract void setDiscovering(boolean discovering);

    public abstract void sendToAll(byte[] data);

    abstract void setReconnect(boolean reconnect);

    abstract boolean setScanMode(boolean enable);

    public abstract void sendPacket(byte[] data, int startTtl);

    abstract void setResponseListener(ResponseListener listener);

    abstract void onDeviceFound(ScanRecord record);

    /** Writes a frame to every connected bridge. */
    void writePacket(Packet packet) {
        sendToAll(packet.getData());
    }

    /** Hands a frame received from a bridge to the transport layer. */
    void onPacketReceived(Packet packet) {
        MeshTransportLayer.getInstance().receivePacket(packet);
    }
}
