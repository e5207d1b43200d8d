package com.calterex.internal.mesh_le;

import com.calterex.csrmesh2.sensor.SensorValue;

import java.util.UUID;

/**
 * STAND-IN for a ceiling fan with a light (hardware that can't be had here), used by the tests. Its vendor
 * data blocks are those the fan screens read: an empty block asks for the status [power, light on, speed
 * code, timer in half hours, timer speed code], computed from its power, light level and actuator values
 * (the speed and the 2-byte timer, speed code << 8 | half hours); a time block (11 00 hh mm ss ...) sets
 * its clock. After a reboot it has no clock and reports 11 00.
 */
public class FanStandIn extends MeshDeviceStandIn {
    /** Hour, minute and second of its clock; null while unset. */
    public volatile int[] clock;

    public FanStandIn(UUID uuid) {
        super(uuid, 0, 0x000008, "fan");
        on(0x73, r -> {
            if (r.length == 8) {
                int timer = actuators.getOrDefault(SensorValue.SensorType.GENERIC_2_BYTE.ordinal(), 0);
                return new byte[] {0x73, (byte) power, (byte) (level == 0x81 ? 1 : 0),
                        actuators.getOrDefault(SensorValue.SensorType.DESIRED_FAN_SPEED.ordinal(), 0).byteValue(),
                        (byte) timer, (byte) (timer >> 8)};
            }
            if (r.length == 18 && r[8] == 0x11 && r[9] == 0x00) {
                clock = new int[] {r[10], r[11], r[12]};
            }
            return null;
        });
    }

    /** Starts again without a clock and asks the given mesh id for the time. */
    public void reboot(int destination) {
        clock = null;
        send(new byte[] {0x73, 0x11, 0x00}, destination);
    }
}
