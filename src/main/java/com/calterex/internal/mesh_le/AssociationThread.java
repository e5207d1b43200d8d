/*
 * Builds and filters the association packets of the mesh. startAssociation lays out a request that
 * is queued through enqueueSend, while sendAssociationResult lays out a result that is sent at
 * once. filterOutgoing and handleIncomingBytes XOR every byte through the same mask table. A
 * single shared instance is created on demand by getHandler and dropped by shutdown. For two-step
 * associations the auth code is stored in pendingAssociations under the UUID hash, getAuthCode
 * reads it back and removeAssociation clears it.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Association Layer
 */
public final class AssociationThread extends UpperLayer {
    /**
     * Eight bytes copied into bytes 6 to 13 of every association request built by
     * startAssociation.
     */
    static final byte[] nonceBytes = {0, 0, 0, 0, 0, 0, 0, 1};
    static final byte[] scratchBytes = new byte[8];
    /**
     * Shared instance, null until the first getHandler call and again after shutdown.
     */
    private static AssociationThread instance;
    // Mask applied to association traffic
    private static final byte[] xorKey = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00
    };
    /**
     * Maps a UUID hash to its auth code while a two-step association is in progress; putIfAbsent
     * makes a second request with the same hash fail rather than replace the first.
     */
    private ConcurrentHashMap<Integer, Long> pendingAssociations = new ConcurrentHashMap<>();

    private AssociationThread() {
        super(false);
        super.setName("MASP-" + getId());
        // Synchronized wrappers and an atomic counter let these inherited collections be used from
        // more than one thread.
        idleMachines = Collections.synchronizedList(new ArrayList<>(10));
        activeMachines = Collections.synchronizedMap(new HashMap<>(10));
        pendingRequests = Collections.synchronizedList(new ArrayList<>());
        machineCount = new AtomicInteger(0);
    }

    public static AssociationThread getHandler() {
        if (instance == null)
            instance = new AssociationThread();
        return instance;
    }

    /**
     * Creates a new MASP state machine.
     */
    @Override
    StateMachine createMachine(int deviceId, long machineId) {
        return new MaspStateMachine(deviceId, machineId, handler);
    }

    @Override
    int getPacketDeviceId(Packet packet) {
        return decodeDeviceId(packet);
    }

    @Override
    int getReceiverDeviceId(Packet packet) {
        return decodeDeviceId(packet);
    }

    @Override
    long getMachineKey(int deviceId, Packet packet, boolean transmit) {
        // Keys machines by device id alone, ignoring the packet and the direction, so each device
        // id maps to one machine key.
        return deviceId;
    }

    @Override
    void shutdown() {
        super.shutdown();
        // Clearing the instance makes the next getHandler build a fresh thread instead of
        // returning the stopped one.
        instance = null;
    }

    int startAssociation(final int uuidHash, long authCode, boolean twoStep, int targetDeviceId) throws AssociationException {
        // The 15 bytes hold type 2 at byte 0, the UUID hash at bytes 1 to 4, the two-step flag at
        // byte 5, nonceBytes at bytes 6 to 13 and a nonce from McpLayer at byte 14.
        Packet assocPacket = new Packet(Packet.PacketType.MASP, 15);
        Bundle extras = new Bundle();
        extras.putInt("DeviceIdSrc", targetDeviceId);
        assocPacket.putByte((byte) 2, 0);
        assocPacket.putInt(uuidHash, 1, 4, true);
        // Reads back the four hash bytes just written, so the extras carry the hash in the
        // packet's own byte form.
        extras.putByteArray("UUIDHASH31", assocPacket.getBytes(1, 4, false));

        if (twoStep) {
            // A duplicate hash throws before the flag byte is set, so no request is queued;
            // one-step requests never touch the map.
            if (pendingAssociations.putIfAbsent(uuidHash, authCode) != null) {
                throw new AssociationException("Association already in progress with a device with the same authorisation code");
            }

            assocPacket.putByte((byte) 1, 5);
        } else {
            assocPacket.putByte((byte) 0, 5);
        }

        assocPacket.putBytes(nonceBytes, 0, 6, 8, true);
        assocPacket.putByte((byte) McpLayer.getHandler().nextNonce(), 14);

        // Enqueue association request
        return enqueueSend(assocPacket, 3, extras, 102);
    }

    void sendAssociationResult(final int rxDeviceId, final boolean result, int startTtl) {
        // The 9 bytes hold type 15 at byte 0, the receiver id at bytes 1 to 4, the result as 1 or
        // 0 at byte 5, the start TTL at bytes 6 and 7, and a nonce at byte 8; the packet is
        // transmitted directly rather than queued.
        Packet packet = new Packet(Packet.PacketType.MASP, 9);
        packet.putByte((byte) 15, 0);
        packet.putInt(rxDeviceId, 1, 4, true);
        packet.putByte(result ? (byte) 1 : (byte) 0, 5);
        packet.putInt(startTtl, 6, 2, true);
        packet.putByte((byte) McpLayer.getHandler().nextNonce(), 8);
        transmitPacket(packet);
    }

    long getAuthCode(final int rxDeviceId) {
        Long authCode = pendingAssociations.get(rxDeviceId);
        if (authCode == null) {
            // Zero means no two-step association is pending for this id.
            return 0;
        } else {
            return authCode;
        }
    }

    void removeAssociation(final int rxDeviceId) {
        pendingAssociations.remove(rxDeviceId);
    }

    @Override
    boolean isDropped(Packet packet) {
        return false;
    }

    @Override
    byte[] filterOutgoing(byte[] bytes) {
        byte[] maskedBytes = new byte[bytes.length];
        // A copy is masked, so the caller's array keeps its unmasked bytes.
        System.arraycopy(bytes, 0, maskedBytes, 0, maskedBytes.length);

        xorInPlace(maskedBytes);

        return maskedBytes;
    }

    @Override
    void handleIncomingBytes(byte[] bytes) {
        // Incoming bytes are unmasked in place, which changes the caller's array.
        xorInPlace(bytes);
    }

    private int decodeDeviceId(Packet packet) {
        int value;

        // Byte 0 selects the format. A value of 0 gives id 0, and 1 gives a hash of the 16 bytes
        // from offset 1. Any other value reads a 4-byte unsigned value from offset 1; this covers
        // the type 2 requests and type 15 results built above.
        if (packet.getByte(0) == 0) {
            value = 0;
        } else if (packet.getByte(0) == 1) {
            value = (int) ChecksumUtil.computeUuidHash(packet.getBytes(1, 16, false), true, true);
        } else {
            value = packet.getUnsigned(1, 4, false);
        }

        return value;
    }


    private void xorInPlace(byte[] bytes) {
        for (int i = 0; i < bytes.length; ++i) {
            // Byte i uses key byte i up to the key's last index, and every later byte reuses that
            // last key byte; with 25 key bytes, byte 30 uses key byte 24.
            byte byteIndex = (byte) Math.min(i, xorKey.length - 1);
            bytes[i] ^= xorKey[byteIndex];
        }
    }
}
