package com.calterex.internal.mesh_le;

/**
 * Kinds of device information a device reports in a config info reply (opcode 0x0c).
 */
public final class DeviceInfoMessage {
    /** The ordinal is the kind's code at byte 8 of the reply. */
    public enum DeviceInfoType {
        MODEL_LOW, MODEL_HIGH, VID_PID_VERSION, APPEARANCE
    }
}
