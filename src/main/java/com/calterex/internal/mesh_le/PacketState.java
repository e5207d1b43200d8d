package com.calterex.internal.mesh_le;

/**
 * A frame being written to a bridge in at most two parts of 20 bytes, with the part to send next
 * and the retries used so far.
 */
public final class PacketState {
    public final byte[][] packets = new byte[2][];
    public int index;
    public int retries;

    public PacketState(byte[] first, byte[] second) {
        packets[0] = first;
        packets[1] = second;
    }

    public boolean canRetry() {
        return retries < 3;
    }
}
