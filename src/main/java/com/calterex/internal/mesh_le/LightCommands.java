package com.calterex.internal.mesh_le;

import com.calterex.csrmesh2.PowerState;

/**
 * Mesh commands for controlling lights.
 */
public final class LightCommands {

    /**
     * Sends a colour fade command. The first four values are single bytes, the last one
     * is a 16-bit duration.
     *
     * @param replyRequired Set true if the command requires a reply message.
     * @return Result of queuing the command, or 0 when no reply is required.
     */
    public static int setColorFade(int deviceId, int red, int green, int blue,
                                   int level, int duration, boolean replyRequired) {
        MeshApi.checkDeviceId(deviceId);

        if (duration < 0 || duration > 65535) {
            throw new IllegalArgumentException("duration field range is 0 to 65535");
        }

        if (replyRequired) {
            Packet packet = McpLayer.getHandler().buildPacket(16, (byte) -118, McpLayer.getHandler().getOwnDeviceId(), deviceId);
            packet.putByte((byte) 3, 8);
            packet.putInt(level, 9, 1, false);
            packet.putInt(red, 10, 1, false);
            packet.putInt(green, 11, 1, false);
            packet.putInt(blue, 12, 1, false);
            packet.putInt(duration, 13, 2, true);
            packet.putByte(McpLayer.getHandler().nextSequence(), 15);
            return McpLayer.getHandler().enqueueSendOpcode(packet, (byte) -118, (byte) 8);
        } else {
            Packet packet = McpLayer.getHandler().buildPacket(15, (byte) -118, McpLayer.getHandler().getOwnDeviceId(), deviceId);
            packet.putByte((byte) 2, 8);
            packet.putInt(level, 9, 1, false);
            packet.putInt(red, 10, 1, false);
            packet.putInt(green, 11, 1, false);
            packet.putInt(blue, 12, 1, false);
            packet.putInt(duration, 13, 2, true);

            McpLayer.getHandler().transmitPacket(packet);
            return 0;
        }
    }

    /**
     * Sets the level of a device.
     *
     * @param level Single byte level value.
     * @param replyRequired Set this to true if a reply for this command is required
     * @return Result of queuing the command, or 0 when no reply is required.
     */
    public static int setLevel(int deviceId, int level, boolean replyRequired) {
        MeshApi.checkDeviceId(deviceId);

        if (replyRequired) {
            Packet packet = McpLayer.getHandler().buildPacket(11, (byte) -118, McpLayer.getHandler().getOwnDeviceId(), deviceId);
            packet.putByte((byte) 1, 8);
            packet.putInt(level, 9, 1, false);
            packet.putByte(McpLayer.getHandler().nextSequence(), 10);
            return McpLayer.getHandler().enqueueSendOpcode(packet, (byte) -118, (byte) 8);
        } else {
            Packet packet = McpLayer.getHandler().buildPacket(10, (byte) -118, McpLayer.getHandler().getOwnDeviceId(), deviceId);
            packet.putByte((byte) 0, 8);
            packet.putInt(level, 9, 1, false);

            McpLayer.getHandler().transmitPacket(packet);
            return 0;
        }
    }


    /**
     * Sets the colour temperature of a device. A reply is always requested.
     *
     * @param temperature 16-bit colour temperature value.
     * @param duration 16-bit duration value.
     * @return Result of queuing the command.
     */
    public static int setTemperature(int deviceId, int temperature, int duration) {
        MeshApi.checkDeviceId(deviceId);

        if (duration < 0 || duration > 65535) {
            throw new IllegalArgumentException("duration field range is 0 to 65535");
        }

        if (temperature < 0 || temperature > 65535) {
            throw new IllegalArgumentException("temperature field range is 0 to 65535");
        }

        Packet packet = McpLayer.getHandler().buildPacket(14, (byte) -118, McpLayer.getHandler().getOwnDeviceId(), deviceId);
        packet.putByte((byte) 6, 8);
        packet.putInt(temperature, 9, 2, true);
        packet.putInt(duration, 11, 2, true);
        packet.putByte(McpLayer.getHandler().nextSequence(), 13);
        return McpLayer.getHandler().enqueueSendOpcode(packet, (byte) -118, (byte) 8);
    }


    /**
     * Requests the status of a device.
     *
     * @return Result of queuing the command.
     */
    public static int requestStatus(int deviceId) {
        MeshApi.checkDeviceId(deviceId);

        Packet packet = McpLayer.getHandler().buildPacket(10, (byte) -118, McpLayer.getHandler().getOwnDeviceId(), deviceId);
        packet.putByte((byte) 7, 8);
        packet.putByte(McpLayer.getHandler().nextSequence(), 9);
        return McpLayer.getHandler().enqueueSendOpcode(packet, (byte) -118, (byte) 8);
    }

    /**
     * Sends a power state fade command.
     *
     * @param state Power state sent as its ordinal.
     * @param level Level, 0 to 255.
     * @param duration 16-bit duration value.
     * @param sustain 16-bit sustain value.
     * @param fade 16-bit decay value.
     * @param replyRequired Set this to true if a reply for this command is required
     * @return Result of queuing the command, or 0 when no reply is required.
     */
    public static int setPowerFade(int deviceId, PowerState state, int level, int duration, int sustain, int fade, boolean replyRequired) {
        MeshApi.checkDeviceId(deviceId);

        if (level < 0 || level > 255) {
            throw new IllegalArgumentException("level field range is 0 to 255");
        }

        if (duration < 0 || duration > 65535) {
            throw new IllegalArgumentException("duration field range is 0 to 65535");
        }

        if (sustain < 0 || sustain > 65535) {
            throw new IllegalArgumentException("sustain field range is 0 to 65535");
        }

        if (fade < 0 || fade > 65535) {
            throw new IllegalArgumentException("decay field range is 0 to 65535");
        }

        Packet packet;
        int count = 17;
        byte command = 4;

        if (replyRequired) {
            count = 18;
            command = 5;
        }

        packet = McpLayer.getHandler().buildPacket(count, (byte) -118, McpLayer.getHandler().getOwnDeviceId(), deviceId);
        packet.putByte(command, 8);
        packet.putInt(state.ordinal(), 9, 1, false);
        packet.putInt(level, 10, 1, false);
        packet.putInt(duration, 11, 2, true);
        packet.putInt(sustain, 13, 2, true);
        packet.putInt(fade, 15, 2, true);
        if (replyRequired) {
            packet.putByte(McpLayer.getHandler().nextSequence(), 17);
            return McpLayer.getHandler().enqueueSendOpcode(packet, (byte) -118, (byte) 8);
        } else {
            McpLayer.getHandler().transmitPacket(packet);
            return 0;
        }
    }


    /**
     * Sets a level together with a 16-bit duration.
     *
     * @param level Level, 0 to 255.
     * @param duration 16-bit duration value.
     * @param replyRequired Set this to true if a reply for this command is required
     * @return Result of queuing the command, or 0 when no reply is required.
     */
    public static int setLevelDuration(int deviceId, int level, int duration, boolean replyRequired) {
        MeshApi.checkDeviceId(deviceId);

        if (level < 0 || level > 255) {
            throw new IllegalArgumentException("level field range is 0 to 255");
        }

        if (duration < 0 || duration > 65535) {
            throw new IllegalArgumentException("duration field range is 0 to 65535");
        }

        if (replyRequired) {
            Packet packet = McpLayer.getHandler().buildPacket(13, (byte) -118, McpLayer.getHandler().getOwnDeviceId(), deviceId);
            packet.putByte((byte) 10, 8);
            packet.putInt(level, 9, 1, false);
            packet.putInt(duration, 10, 2, true);
            packet.putByte(McpLayer.getHandler().nextSequence(), 12);
            return McpLayer.getHandler().enqueueSendOpcode(packet, (byte) -118, (byte) 13);
        } else {
            Packet packet = McpLayer.getHandler().buildPacket(12, (byte) -118, McpLayer.getHandler().getOwnDeviceId(), deviceId);
            packet.putByte((byte) 11, 8);
            packet.putInt(level, 9, 1, false);
            packet.putInt(duration, 10, 2, true);
            McpLayer.getHandler().transmitPacket(packet);
            return 0;
        }
    }

    /**
     * Requests power information from a device. The device id is not validated here.
     *
     * @return Result of queuing the command.
     */
    public static int requestPowerInfo(int deviceId) {
        Packet packet = McpLayer.getHandler().buildPacket(10, (byte) -118, McpLayer.getHandler().getOwnDeviceId(), deviceId);
        packet.putByte((byte) 12, 8);
        packet.putByte(McpLayer.getHandler().nextSequence(), 9);
        return McpLayer.getHandler().enqueueSendOpcode(packet, (byte) -118, (byte) 13);
    }

}
