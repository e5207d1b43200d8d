/*
 * Reads and writes unsigned integers of up to 8 bytes in byte arrays, reverses or copies byte
 * ranges, prints hex, and packs a device id with a transaction byte into one long.
 */
package com.calterex.internal.mesh_le;

/**
 * Byte array helpers. "le" selects little-endian order, otherwise big-endian.
 */
final class ByteUtils {
    private ByteUtils() {
    }

    static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Each step shifts in the next byte, starting from the last one when le is true: {0x01, 0x02}
     * reads as 0x0201 little-endian and 0x0102 big-endian; with length over 8 the high bytes are
     * shifted out.
     */
    static long bytesToLong(byte[] bytes, int offset, int length, boolean le) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            int index = le ? offset + length - 1 - i : offset + i;
            value = (value << 8) | (bytes[index] & 0xff);
        }
        return value;
    }

    static int bytesToInt(byte[] bytes, int offset, int length, boolean le) {
        return (int) bytesToLong(bytes, offset, length, le);
    }

    /**
     * Byte i holds bits 8i and up, put at the low end for le: 0x0201 with length 2 gives {0x01,
     * 0x02}.
     */
    static void longToBytes(long value, byte[] bytes, int offset, int length, boolean le) {
        for (int i = 0; i < length; i++) {
            int index = le ? offset + i : offset + length - 1 - i;
            bytes[index] = (byte) (value >> (8 * i));
        }
    }

    static void reverseBytes(byte[] bytes) {
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }

    static void copyBytes(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length, boolean reverse) {
        for (int i = 0; i < length; i++) {
            dst[dstOffset + i] = src[reverse ? srcOffset + length - 1 - i : srcOffset + i];
        }
    }

    /** The key of the machine for a device id and a transaction byte. */
    static long combineKey(int id, byte last) {
        // The mask stops a negative byte from sign-extending over the id: id 5 and byte -1 give
        // 0x5FF.
        return ((long) id << 8) | (last & 0xff);
    }
}
