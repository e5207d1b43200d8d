package com.calterex.internal.mesh_le;

import java.util.Arrays;
import java.util.UUID;

/**
 * STAND-IN for a mesh light (hardware that can't be had here) that also takes requests addressed to a
 * group id held in one of its group slots, as a light in an area does: it handles and answers them as
 * if they were addressed to its own id, replying from its own id to the request's source.
 */
public class GroupedDeviceStandIn extends MeshDeviceStandIn {

    public GroupedDeviceStandIn(UUID uuid, String shortName) {
        super(uuid, 0, 0x000002, shortName);
    }

    @Override
    void hear(byte[] frame) {
        byte[] key = netKey;
        if (key != null && frame.length >= 10) {
            byte[] payload = Arrays.copyOf(frame, frame.length - 9);
            byte[] mac = Arrays.copyOfRange(frame, frame.length - 9, frame.length - 1);
            if (Arrays.equals(mac, ChecksumUtil.mac(key, payload))) {
                try {
                    byte[] request = CryptoUtil.decrypt(payload, key);
                    int destination = ByteUtils.bytesToInt(request, 5, 2, true);
                    if (destination != 0 && destination != id && inGroup(destination)) {
                        ByteUtils.longToBytes(id, request, 5, 2, true);
                        byte[] own = CryptoUtil.encrypt(request, key);
                        frame = Arrays.copyOf(own, own.length + 9);
                        System.arraycopy(ChecksumUtil.mac(key, own), 0, frame, own.length, 8);
                    }
                } catch (CryptoException e) {
                    return;
                }
            }
        }
        super.hear(frame);
    }

    private boolean inGroup(int groupId) {
        for (int group : groups) {
            if (group == groupId) {
                return true;
            }
        }
        return false;
    }
}
