package com.calterex.internal.mesh_le;

/**
 * Mesh commands carrying vendor data.
 */
public final class DataCommands {

    /**
     * Sends a data block (MCP 0x73) to a device without waiting for a reply. A device's own blocks
     * and streams arrive as messages 214 (block) and 213/215 (stream data/end).
     *
     * @param data at most 10 bytes
     * @return 0, as no reply is awaited
     */
    public static int sendBlock(int deviceId, byte[] data) {
        MeshApi.checkDeviceId(deviceId);

        if (data == null || data.length > 10) {
            throw new IllegalArgumentException("data block length range is 0 to 10");
        }

        Packet packet = McpLayer.getHandler().buildPacket(8 + data.length, (byte) 0x73, McpLayer.getHandler().getOwnDeviceId(), deviceId);
        packet.putBytes(data, 0, 8, data.length, false);
        McpLayer.getHandler().transmitPacket(packet);
        return 0;
    }
}
