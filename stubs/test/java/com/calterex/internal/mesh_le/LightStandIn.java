package com.calterex.internal.mesh_le;

import java.util.UUID;

/**
 * STAND-IN for an RGBW light (hardware that can't be had here), used by the tests. It reads the vendor
 * data blocks the light screens send, [mode, on/off, R, G, B, W, ...]: a scene (0x10) sets its power and,
 * unless the levels are all 0xFF, its channel levels; an effect (0x20 random, 0x22 multi-colour, 0x30 candle,
 * 0x21 heartbeat) starts (on, taking the colour it carries) or stops; the power query (0x50) is answered
 * with [0x50, power]. Its level is the highest channel.
 */
public class LightStandIn extends MeshDeviceStandIn {
    public volatile int white;
    /** The mode byte of the running effect, 0 for none. */
    public volatile int effect;

    public LightStandIn(UUID uuid) {
        super(uuid, 0, 0x000002, "light");
        on(0x73, r -> {
            int mode = r.length > 9 ? r[8] & 0xff : 0;
            if (mode == 0x50) {
                return new byte[] {0x73, 0x50, (byte) power};
            }
            if (mode == 0x10 || mode == 0x20 || mode == 0x22 || mode == 0x30 || mode == 0x21) {
                boolean on = r[9] == 1;
                if (mode != 0x10) {
                    effect = on ? mode : 0;
                }
                if (mode == 0x10 || on) {
                    power = r[9];
                }
                if (on && (mode == 0x10 || mode == 0x30 || mode == 0x21)
                        && (r[10] & r[11] & r[12] & r[13] & 0xff) != 0xff) {
                    red = r[10] & 0xff;
                    green = r[11] & 0xff;
                    blue = r[12] & 0xff;
                    white = r[13] & 0xff;
                    level = Math.max(Math.max(red, green), Math.max(blue, white));
                }
            }
            return null;
        });
    }
}
