/*
 * Holds one mesh packet as a fixed-size byte array that callers fill with the put methods and
 * decode with the get methods, choosing byte order per call. Received frames also keep their RSSI,
 * their last byte as the hop count and the 8 bytes before it as an id. Retry state reads
 * MeshTransportLayer's settings until the first send, and the whole state round-trips through a
 * Parcel.
 */
package com.calterex.internal.mesh_le;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mesh packet: a byte buffer with endian-aware accessors, and the bookkeeping of its sends.
 * For a received frame it also holds the RSSI, the hop count and the id (its MAC read as a long).
 */
public final class Packet implements Parcelable {
    public enum PacketType { MTL, MCP, MASP }

    private final PacketType type;
    private final byte[] data;
    private final int rssi;
    private final byte ttl;
    private final long packetId;
    private int retriesLeft = -1;

    Packet(PacketType type, int length) {
        this(type, new byte[length], 0, (byte) 0, 0);
    }

    /** A whole frame: payload, 8-byte MAC and the hop byte. */
    Packet(PacketType type, byte[] frame, int rssi) {
        // An empty frame gets hop count 0, and a frame under 9 bytes gets id 0; for a 20-byte
        // frame the id is bytes 11 to 18, read with little-endian off, and the hop count is byte
        // 19.
        this(type, frame, rssi, frame.length > 0 ? frame[frame.length - 1] : 0,
                frame.length >= 9 ? ByteUtils.bytesToLong(frame, frame.length - 9, 8, false) : 0);
    }

    Packet(PacketType type, byte[] data, int rssi, byte ttl, long packetId) {
        this.type = type;
        this.data = data;
        this.rssi = rssi;
        this.ttl = ttl;
        this.packetId = packetId;
    }

    PacketType getType() {
        return type;
    }

    int getLength() {
        return data.length;
    }

    byte[] getData() {
        return data;
    }

    byte getByte(int offset) {
        return data[offset];
    }

    int getUnsigned(int offset, int length, boolean le) {
        return (int) ByteUtils.bytesToLong(data, offset, length, le);
    }

    int getSigned(int offset, int length, boolean le) {
        // Sign-extends by moving the field's top bit to bit 63 and shifting back arithmetically:
        // with length 1 and byte 0xFF the shift is 56, giving -1.
        int shift = 64 - 8 * length;
        return (int) ((ByteUtils.bytesToLong(data, offset, length, le) << shift) >> shift);
    }

    long getLong(int offset, int length, boolean le) {
        return ByteUtils.bytesToLong(data, offset, length, le);
    }

    byte[] getBytes(int offset, int length, boolean reverse) {
        byte[] out = new byte[length];
        ByteUtils.copyBytes(data, offset, out, 0, length, reverse);
        return out;
    }

    void readBytesInto(int offset, byte[] dst, int dstOffset, int length) {
        System.arraycopy(data, offset, dst, dstOffset, length);
    }

    void putByte(byte value, int offset) {
        data[offset] = value;
    }

    void putInt(int value, int offset, int length, boolean le) {
        ByteUtils.longToBytes(value, data, offset, length, le);
    }

    void putBytes(byte[] src, int srcOffset, int offset, int length, boolean reverse) {
        ByteUtils.copyBytes(src, srcOffset, data, offset, length, reverse);
    }

    long getPacketId() {
        return packetId;
    }

    int getRssi() {
        return rssi;
    }

    int getTtl() {
        // Masks off the sign of the stored byte, so 0xC8 reads as 200 rather than -56.
        return ttl & 0xff;
    }

    /** Sends left, taken from the transport's retry count until the first send. */
    int getRetriesLeft() {
        // -1 marks a packet never sent, so until then any change to the transport's retry count
        // still applies.
        return retriesLeft < 0 ? MeshTransportLayer.getInstance().getRetryCount() : retriesLeft;
    }

    long getResendDelay() {
        return MeshTransportLayer.getInstance().getTimeoutMs();
    }

    void markSent() {
        // The first call stores the transport count minus one, for example 3 becomes 2; later
        // calls count down from the stored value.
        retriesLeft = getRetriesLeft() - 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in CREATOR.
        dest.writeInt(type.ordinal());
        dest.writeByteArray(data);
        dest.writeInt(rssi);
        dest.writeByte(ttl);
        dest.writeLong(packetId);
        dest.writeInt(retriesLeft);
    }

    public static final Parcelable.Creator<Packet> CREATOR = new Parcelable.Creator<Packet>() {
        public Packet createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the write order above;
            // retriesLeft is set afterwards so that its -1 unsent marker survives.
            Packet p = new Packet(PacketType.values()[in.readInt()], in.createByteArray(), in.readInt(),
                    in.readByte(), in.readLong());
            p.retriesLeft = in.readInt();
            return p;
        }

        public Packet[] newArray(int size) {
            return new Packet[size];
        }
    };
}
