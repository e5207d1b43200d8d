package com.calterex.internal.mesh_le;

import com.calterex.csrmesh2.sensor.SensorValue;

import java.util.UUID;
import java.util.function.Function;

/**
 * STAND-IN for a ceiling fan with a light and a timer (hardware that can't be had here), used by the
 * fan screens' tests. Beside FanStandIn's power and status block it keeps the light under the fan apart
 * from the fan's power (level 0x81 on, 0x80 off), and answers every actuator value it takes, asked to
 * or not, with the value it then holds: the speed code, or the timer, which the timer screen sends as
 * target speed code << 8 | 0xbf less the half hours and which it holds and reports in half hours
 * (target speed code << 8 | half hours), as FanStandIn's status block does. A speed of 0x9e deletes the
 * timer and is answered 0x9e, or 0x9f when there was no timer.
 */
public class TimerFanStandIn extends FanStandIn {
    private static final int SPEED = SensorValue.SensorType.DESIRED_FAN_SPEED.ordinal();
    private static final int TIMER = SensorValue.SensorType.GENERIC_2_BYTE.ordinal();

    public TimerFanStandIn(UUID uuid) {
        super(uuid);
        on(0x8a00, r -> {
            level = r[9] & 0xff;
            return null;
        });
        on(0x8a01, r -> {
            level = r[9] & 0xff;
            return lightState(r);
        });
        Function<byte[], byte[]> set = r -> {
            int type = ByteUtils.bytesToInt(r, 8, 2, true);
            int n = type == TIMER ? 2 : 1;
            int value = ByteUtils.bytesToInt(r, 10, n, true);
            if (type == SPEED && value == 0x9e) {
                Integer timer = actuators.remove(TIMER);
                value = timer == null || timer == 0 ? 0x9f : 0x9e;
            } else {
                if (type == TIMER) {
                    value = (value & 0xff00) | (0xbf - (value & 0xff));
                }
                actuators.put(type, value);
            }
            byte[] reply = new byte[4 + n];
            reply[0] = 0x35;
            ByteUtils.longToBytes(type, reply, 1, 2, true);
            ByteUtils.longToBytes(value, reply, 3, n, true);
            reply[3 + n] = r[r.length - 1];
            return reply;
        };
        on(0x32, set);
        on(0x33, set);
    }
}
