package com.calterex.internal.mesh_le;

import com.calterex.csrmesh2.PowerState;
import com.calterex.csrmesh2.sensor.SensorValue;

/**
 * Mesh commands for the power, attention, config, group and actuator models. The header
 * (nonce, own id, device id, opcode) is written by buildPacket. A request that expects a reply
 * ends with a transaction byte, which the reply repeats as its last byte.
 */
public final class ModelCommands {

    /**
     * Switches a device on or off; the state goes out as its ordinal. The reply is 0x89 0x05.
     *
     * @return Result of queuing the command, or 0 when no reply is required.
     */
    public static int setPowerState(int deviceId, PowerState state, boolean replyRequired) {
        Packet packet = build(replyRequired ? 11 : 10, 0x89, deviceId, replyRequired);
        packet.putByte(replyRequired ? (byte) 1 : (byte) 0, 8);
        packet.putInt(state.ordinal(), 9, 1, false);
        if (replyRequired) {
            return sendForOpcode(packet, 0x8905);
        }
        McpLayer.getHandler().transmitPacket(packet);
        return 0;
    }

    /**
     * Requests the power state of a device. The reply is 0x89 0x05.
     */
    public static int requestPowerState(int deviceId) {
        Packet packet = build(10, 0x89, deviceId, true);
        packet.putByte((byte) 2, 8);
        return sendForOpcode(packet, 0x8905);
    }

    /**
     * Starts or stops the attention (blink) state for a 16-bit duration. The reply is 0x84 0x01.
     */
    public static int setAttention(int deviceId, boolean attract, int duration) {
        if (duration < 0 || duration > 65535) {
            throw new IllegalArgumentException("duration field range is 0 to 65535");
        }
        Packet packet = build(13, 0x84, deviceId, true);
        packet.putByte((byte) 0, 8);
        packet.putByte(attract ? (byte) 1 : (byte) 0, 9);
        packet.putInt(duration, 10, 2, true);
        return sendForOpcode(packet, 0x8401);
    }

    /**
     * Requests one kind of device information, given by its DeviceInfoMessage.DeviceInfoType
     * ordinal. The reply (opcode 0x0c) is client response 209.
     */
    public static int requestInfo(int deviceId, int infoType) {
        Packet packet = build(10, 0x0b, deviceId, true);
        packet.putInt(infoType, 8, 1, false);
        return McpLayer.getHandler().enqueueSend(packet, 7, null, 209);
    }

    /**
     * Makes a device leave the network. No reply is sent.
     *
     * @return 0, as nothing is queued.
     */
    public static int resetDevice(int deviceId) {
        McpLayer.getHandler().transmitPacket(build(8, 0x04, deviceId, false));
        return 0;
    }

    /**
     * Requests the number of group ids a model holds. The reply is opcode 0x0e.
     */
    public static int requestNumModelGroupIds(int deviceId, int model) {
        Packet packet = build(10, 0x0d, deviceId, true);
        packet.putInt(model, 8, 1, false);
        return sendForOpcode(packet, 0x0e);
    }

    /**
     * Sets the group id at an index of a model. The reply is opcode 0x11.
     */
    public static int setModelGroupId(int deviceId, int model, int groupIndex, int instance, int groupId) {
        Packet packet = build(14, 0x10, deviceId, true);
        packet.putInt(model, 8, 1, false);
        packet.putInt(groupIndex, 9, 1, false);
        packet.putInt(instance, 10, 1, false);
        packet.putInt(groupId, 11, 2, true);
        return sendForOpcode(packet, 0x11);
    }

    /**
     * Sets an actuator value: the type's ordinal (2 bytes), then the value in the type's length.
     * The acknowledged form (opcode 0x33) is answered by opcode 0x35, client response 221.
     *
     * @return Result of queuing the command, or 0 when no reply is required.
     */
    public static int setActuatorValue(int deviceId, SensorValue value, boolean replyRequired) {
        int size = value.getMaxValueSize();
        Packet packet = build(10 + size + (replyRequired ? 1 : 0), replyRequired ? 0x33 : 0x32, deviceId, replyRequired);
        packet.putInt(value.getType().ordinal(), 8, 2, true);
        packet.putInt(value.getValue(), 10, size, true);
        if (replyRequired) {
            return McpLayer.getHandler().enqueueSend(packet, 10, null, 221);
        }
        McpLayer.getHandler().transmitPacket(packet);
        return 0;
    }

    /**
     * Requests an actuator value of the given type (opcode 0x34). The reply is opcode 0x35,
     * client response 221.
     */
    public static int requestActuatorValue(int deviceId, SensorValue.SensorType type) {
        Packet packet = build(11, 0x34, deviceId, true);
        packet.putInt(type.ordinal(), 8, 2, true);
        return McpLayer.getHandler().enqueueSend(packet, 10, null, 221);
    }

    /**
     * Builds a request; one that expects a reply gets its transaction byte in the last position.
     */
    private static Packet build(int length, int opcode, int deviceId, boolean replyRequired) {
        MeshApi.checkDeviceId(deviceId);
        Packet packet = McpLayer.getHandler().buildPacket(length, (byte) opcode, McpLayer.getHandler().getOwnDeviceId(), deviceId);
        if (replyRequired) {
            packet.putByte(McpLayer.getHandler().nextSequence(), length - 1);
        }
        return packet;
    }

    private static int sendForOpcode(Packet packet, int opcode) {
        return McpLayer.getHandler().enqueueSendOpcode(packet, (byte) (opcode >> 8), (byte) opcode);
    }
}
