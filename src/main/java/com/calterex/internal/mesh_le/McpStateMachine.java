/*
 * Drives MCP mesh transactions for one device. classifyEvent turns a received packet's opcode into
 * an event, and the base StateMachine runs the action registered for that event in the current
 * state. Each action either returns a reply packet or posts a Message with a Bundle to the reply
 * handler and completes the transaction. Incoming streams are rebuilt by counting in-order bytes
 * in receivedLength, acknowledging each chunk and finishing on a flush. Outgoing streams go out in
 * 8-byte chunks paced by the peer's acknowledgements. Both counters are shared between actions and
 * keep their values across packets until reset is called.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calterex.csrmesh2.sensor.DesiredAirTemperature;
import com.calterex.csrmesh2.sensor.InternalAirTemperature;
import com.calterex.csrmesh2.sensor.SensorValue;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * {@code McpStateMachine} is a state machine for MCP operations.
 * <p>
 * It manages the state transitions for data streaming, device information, sensor and actuator values
 * and sensor and actuator types.
 * </p>
 */
final class McpStateMachine extends StateMachine {
    /**
     * Each action instance is created once and shared by every state that registers it. The
     * actions hold no fields of their own; stream progress lives in the two outer counters.
     */
    private final EventAction dataStreamStartState = new DataStreamStartState();
    private final EventAction dataStreamRxState = new DataStreamRxState();
    private final EventAction streamRxState = new StreamRxState();
    private final EventAction dataStreamSendState = new DataStreamSendState();
    private final EventAction idleState = new IdleState();
    private final EntryAction resetState = new StreamResetState();
    private final EventAction flushEndState = new FlushEndState();
    private final EventAction configInfoState = new ConfigInfoState();
    private final EventAction sensorValueState = new SensorValueState();
    private final EventAction actuatorValueState = new ActuatorValueState();
    private final EventAction sensorTypesState = new SensorTypesState();
    private final EventAction actuatorTypesState = new ActuatorTypesState();
    /**
     * Offset of the latest outgoing chunk, taken from the peer's acknowledgement. The DATASTREAM
     * entry action and reset set it back to 0.
     */
    private int streamPointer;
    /**
     * Number of incoming stream bytes accepted in order. It is also the next expected sequence
     * number and the value sent back in each acknowledgement.
     */
    private int receivedLength;

    McpStateMachine(int deviceId, long machineId, Handler replyHandler) {
        // The leading 2 matches the id registered below for the idle state.
        super(2, deviceId, machineId, replyHandler);

        // Idle state - unexpected packets go to the idle handler, others start a stream or deliver a value
        addState(2, "MCP: IDLE").setDefaultAction(idleState)
                .addAction((byte) 112, flushEndState)
                .addAction((byte) 115, streamRxState)
                .addAction((byte) 113, dataStreamStartState)
                .addAction((byte) 38, sensorValueState)
                .addAction((byte) 12, configInfoState)
                .addAction((byte) 40, sensorValueState)
                .addAction((byte) 53, actuatorValueState)
                .addAction((byte) 33, sensorTypesState)
                .addAction((byte) 49, actuatorTypesState);

        // Entered while sending a stream. Each 114 acknowledgement asks DataStreamSendState for
        // the next chunk, and the entry action resets the pointer and enables retries before the
        // first chunk.
        addState(3, "MCP:DATASTREAM")
                .addAction((byte) 114, dataStreamSendState)
                .setEntryAction(resetState);

        // Reached once the 112 flush has been sent. A 114 here is checked by DataStreamRxState
        // against the full buffer length.
        addState(6, "MCP:FLUSH END")
                .addAction((byte) 114, dataStreamRxState);

        // The third argument equals the message id posted by the state's action (209 from
        // ConfigInfoState). The same match holds for the four waiting states below.
        addStateWithPriority(7, "MCP:CONFIG GET INFO", 209)
                .addAction((byte) 12, configInfoState);

        // Set by FlushEndState when a flush reports zero bytes, or fewer than were received, so
        // the stream can continue with new 113 chunks or another flush.
        addState(4, "MCP: STREAM RX")
                .addAction((byte) 112, flushEndState)
                .addAction((byte) 113, dataStreamStartState);

        // Only opcode 40 is accepted here, while the idle state routes both 38 and 40 to the same
        // action.
        addStateWithPriority(8, "MCP: WAIT SENSOR VALUE", 217).addAction
                ((byte) 40, sensorValueState);
        addStateWithPriority(10, "MCP: WAIT ACTUATOR VALUE", 221).addAction
                ((byte) 53,
                        actuatorValueState);
        addStateWithPriority(9, "MCP: WAIT SENSOR TYPES", 218).addAction
                ((byte) 33, sensorTypesState);
        addStateWithPriority(11, "MCP: WAIT ACTUATOR TYPES", 220).addAction
                ((byte) 49,
                        actuatorTypesState);
    }

    @Override
    void reset(int deviceId, long machineId) {
        // Clears both stream counters so a reused machine starts the next stream at sequence 0.
        // Without this, DataStreamStartState would drop the first chunk of a new stream.
        super.reset(deviceId, machineId);
        streamPointer = 0;
        receivedLength = 0;
    }

    /**
     * Reads a two-byte little-endian type index, with bytes[0] as the low byte and bytes[1] as the
     * high byte; for example {0x05, 0x00} gives 5. bytes[1] is not masked, so a high byte of 0x80
     * or more yields a negative index. That case, and any index past the end of the enum, throws
     * inside the try and returns null.
     */
    private SensorValue.SensorType parseSensorType(byte bytes[]) {
        SensorValue.SensorType result = null;
        int sensorType = ((bytes[1] << 8) | (bytes[0] & 0xFF));
        try {
            result = SensorValue.SensorType.values()[sensorType];
        } catch (Exception e) {
            // Unknown sensor type, null is returned
        }
        return result;
    }

    /**
     * <p>
     * This interprets a packet to get the
     * sensor value contained in the packet. Returns null if the packet is too short to hold the
     * sensor type or its value.
     * </p>
     *
     * @param receivedPacket PACKET.
     * @param startPos       POSITION in the packet from where the
     *                       Sensor data starts.
     * @return SENSOR VALUE.
     */
    private SensorValue readSensorValue(final Packet receivedPacket, int startPos) {
        int packetSize = receivedPacket.getLength();
        // At least two bytes from startPos are needed for the type; a shorter packet returns null
        // without reading anything.
        if (packetSize < startPos + 2) {
            return null;
        }
        SensorValue sensorValue = null;
        int sensorType = receivedPacket.getUnsigned(startPos, 2, true);
        // Both temperature types read a 16-bit raw value, mask it to 0..65535 so a read of 0xFFFF
        // counts as 65535 rather than -1, and divide by the type's KELVIN_FACTOR. If the two value
        // bytes are missing, the result stays null.
        if (SensorValue.SensorType.INTERNAL_AIR_TEMPERATURE.ordinal() == sensorType) {
            if (packetSize >= (startPos + 2 + 2)) {
                float value = (0xffff & receivedPacket.getSigned(startPos + 2, 2, true));
                sensorValue = new InternalAirTemperature((float) (value / InternalAirTemperature.KELVIN_FACTOR));
            }
        } else if (SensorValue.SensorType.DESIRED_AIR_TEMPERATURE.ordinal() == sensorType) {
            if (packetSize >= (startPos + 2 + 2)) {
                float value = (0xffff & receivedPacket.getSigned(startPos + 2, 2, true));
                sensorValue = new DesiredAirTemperature((float) (value / DesiredAirTemperature.KELVIN_FACTOR));
            }
        } else {
            // Other types are looked up by enum ordinal. An out-of-range type, or a packet shorter
            // than the length getLengthByType gives for that type, yields null.
            SensorValue.SensorType[] types = SensorValue.SensorType.values();
            if (sensorType < 0 || sensorType >= types.length) {
                return null;
            }
            SensorValue.SensorType type = types[sensorType];
            int sensorValueLength = SensorValue.getLengthByType(type);
            if (packetSize < startPos + 2 + sensorValueLength) {
                return null;
            }
            int value = receivedPacket.getUnsigned(startPos + 2, sensorValueLength, true);
            sensorValue = new SensorValue(type, value);
        }
        return sensorValue;
    }

    @Override
    protected int classifyEvent(final Packet packet) {
        // Byte 7 holds the opcode and the payload starts at byte 8; every action below relies on
        // this layout.
        byte msgType = packet.getByte(7);

        // Opcodes with the top bit set are two bytes long
        if ((msgType & ~0x7f) == -128) {
            // (msgType & ~0x7f) equals -128 exactly when bit 7 of the signed byte is set. The
            // event is then the two-byte value read from offset 7.
            return packet.getUnsigned(7, 2, false);
        }
        return msgType;
    }

    @Override
    protected void onResend(Packet sendPacket) {
        // Before a retry, the 3-byte field at offset 0 is overwritten with the handler's next
        // nonce, so the resent packet does not simply repeat its earlier bytes there.
        sendPacket.putInt((int) McpLayer.getHandler().nextNonce(), 0, 3, true);
    }

    /**
     * Opcodes that have no action of their own land here and are passed to McpHandlerRegistry. The
     * transaction completes only when a handler accepts the packet; otherwise it is logged and
     * left open. No reply packet is ever returned.
     */
    private class IdleState extends EventAction {

        @Override
        Packet handle(final Packet receivedPacket, final Bundle data, int event) {
            boolean handled = McpHandlerRegistry.dispatch(event, getReplyHandler(), getUniqueHandle(),
                    receivedPacket);
            if (!handled) {
                Log.d("Mesh:McpStateMachine", "Packet not expected in idle state, ignored.");
            } else {
                completeTransaction();
            }
            return null;
        }
    }

    private final class StreamRxState extends EventAction {

        @Override
        Packet handle(final Packet receivePacket, final Bundle data, int event) {
            // Everything after the 8-byte header is forwarded as one block under message 214; for
            // example, a 20-byte packet gives a 12-byte payload. The source id comes from offsets
            // 3 and 4.
            int length = receivePacket.getLength() - 8;
            byte[] payload = receivePacket.getBytes
                    (8, length, false);
            int deviceId = receivePacket.getUnsigned(3, 2, true);
            Message m = Message.obtain(getReplyHandler(), 214);
            Bundle bundle = new Bundle();
            bundle.putByteArray("DATA", payload);
            bundle.putInt("DeviceIdSrc", deviceId);
            bundle.putInt("MESHREQUESTID", getUniqueHandle());
            m.setData(bundle);
            m.sendToTarget();
            completeTransaction();
            return null;
        }
    }

    /**
     * Handles one incoming 113 chunk. Bytes 8-9 carry its sequence number, which is the stream
     * offset of its first byte, and its data starts at byte 10.
     */
    private final class DataStreamStartState extends EventAction {
        @Override
        Packet handle(final Packet receivePacket, final Bundle data, int event) {
            int seNo = receivePacket.getUnsigned(8, 2, true);
            int deviceId = receivePacket.getUnsigned(3, 2, true);
            // A chunk is forwarded and counted only if it starts exactly at the received count.
            // For example, with receivedLength 16, a chunk with sequence 16 and 8 data bytes is
            // posted and the count becomes 24, while a repeated chunk with sequence 8 is dropped.
            if (seNo == receivedLength) {
                int length = receivePacket.getLength() - 10;
                byte[] buffer = receivePacket.getBytes
                        (10, length, false);
                Message m = Message.obtain(getReplyHandler(), 213);
                Bundle bundle = new Bundle();
                receivedLength += buffer.length;
                bundle.putByteArray("DATA", buffer);
                bundle.putInt("DATASQN", seNo);
                bundle.putInt("MESHREQUESTID", getUniqueHandle());
                bundle.putInt("DeviceIdSrc", deviceId);
                m.setData(bundle);
                m.sendToTarget();
            }
            // An acknowledgement (114) carrying receivedLength is returned in both cases, so the
            // sender learns where to resume after a loss or a duplicate.
            final Packet pkt = McpLayer.getHandler().buildPacket(10,
                    (byte) 114, McpLayer.getHandler().getOwnDeviceId(), deviceId);
            pkt.putInt(receivedLength,
                    8, 2, true);
            return pkt;
        }

    }

    private final class FlushEndState extends EventAction {

        @Override
        Packet handle(final Packet receivePacket, final Bundle data, int event) {
            // Handles the sender's 112 flush, whose bytes 8-9 give the total stream length. The
            // returned 114 echoes that length.
            int streamLength = receivePacket.getUnsigned(8, 2, true);
            int deviceId = receivePacket.getUnsigned(3, 2, true);
            Packet pkt = McpLayer.getHandler().buildPacket(10,
                    (byte) 114, McpLayer.getHandler().getOwnDeviceId(), deviceId);
            pkt.putInt(streamLength, 8, 2, true);
            // A zero length, or one below what was received, restarts reception in state 4 with
            // the count set to the flushed length; for example, 24 received and a flush of 16
            // leaves the count at 16.
            if ((streamLength == 0) || (streamLength < receivedLength)) {
                setState(4);
                receivedLength = streamLength;
            } else {
                // Equal lengths mean the stream is complete, so the machine returns to idle and
                // posts 215 with the length. A flush longer than what was received, such as 32
                // after 24, ends the transaction without sending an acknowledgement.
                if (receivedLength == streamLength) {
                    setState(STATE_IDLE);
                    Message m = Message.obtain(getReplyHandler(), 215);
                    Bundle bundle = new Bundle();
                    bundle.putInt("MESHREQUESTID", getUniqueHandle());
                    bundle.putInt("DeviceIdSrc", deviceId);
                    bundle.putInt("DATALENGTH", streamLength);
                    m.setData(bundle);
                    m.sendToTarget();
                } else {
                    completeTransaction();
                    return null;
                }
            }
            return pkt;
        }
    }

    private class SensorValueState extends EventAction {
        @Override
        Packet handle(final Packet receivePacket, final Bundle data, int event) {
            // Reads the first value after the opcode. If it cannot be read, nothing is posted, but
            // the transaction still completes.
            SensorValue sensorValue = readSensorValue(receivePacket,
                    8);
            if (sensorValue != null) {
                // A second value is tried at offset 10 plus the first value's maximum size, that
                // is, after its two type bytes and its value field. It is added only when
                // readSensorValue finds enough bytes there.
                SensorValue sensorValue2 = readSensorValue(receivePacket,
                        sensorValue.getMaxValueSize() + 10);
                int sourceId = receivePacket.getUnsigned(3, 2, true);
                int destinationId = receivePacket.getUnsigned(5, 2, true);
                Message msg = Message.obtain(getReplyHandler(), 217);
                Bundle b = new Bundle();
                b.putInt("MESHREQUESTID", getUniqueHandle());
                b.putInt("DeviceIdSrc", sourceId);
                b.putInt("DeviceIdDst", destinationId);
                b.putParcelable("SENSORVALUE1", sensorValue);
                if (sensorValue2 != null) {
                    b.putParcelable("SENSORVALUE2", sensorValue2);
                }
                msg.setData(b);
                msg.sendToTarget();
            }
            completeTransaction();
            return null;
        }
    }

    private class ActuatorValueState extends EventAction {
        @Override
        Packet handle(final Packet receivePacket, final Bundle data, int event) {
            SensorValue sensorValue = readSensorValue(receivePacket,
                    8);
            if (sensorValue != null) {
                // The type is read again as a raw number from bytes 8-9 so the message carries it
                // alongside the decoded value.
                int sensorType = receivePacket.getUnsigned(8, 2, true);
                int deviceId = receivePacket.getUnsigned(3, 2, true);
                Message msg = Message.obtain(getReplyHandler(), 221);
                Bundle b = new Bundle();
                b.putInt("DeviceIdSrc", deviceId);
                b.putInt("MESHREQUESTID", getUniqueHandle());
                b.putInt("SENSORTYPE", sensorType);
                b.putParcelable("SENSORVALUE1", sensorValue);
                msg.setData(b);
                msg.sendToTarget();
            }
            completeTransaction();
            return null;
        }
    }

    private final class DataStreamRxState extends EventAction {

        @Override
        Packet handle(final Packet receivePacket, final Bundle data, int event) {
            // Runs in state 6 on the 114 reply to the flush. The transaction finishes only when
            // the acknowledged length equals the length of the DATASTREAM buffer in the state
            // data; any other acknowledgement is ignored and gets no reply.
            final int streamLength = receivePacket.getUnsigned(8, 2, true);
            byte[] buffer = data.getByteArray("DATASTREAM");
            if (buffer != null && buffer.length == streamLength) {
                Log.d("Mesh:McpStateMachine", "All data stream packets sent");
                completeTransaction();
                int deviceId = data.getInt("DeviceIdSrc");
                // The message id comes from getClientResponse rather than a fixed number. The
                // message carries the sent buffer and the source id taken from the state data.
                final Message m = Message.obtain(getReplyHandler(), getClientResponse());

                Bundle messageData = new Bundle();
                messageData.putInt("MESHREQUESTID", getUniqueHandle());
                messageData.putInt("DeviceIdSrc", deviceId);
                messageData.putByteArray("DATA", buffer);
                m.setData(messageData);
                m.sendToTarget();
            }
            return null;
        }
    }

    private final class DataStreamSendState extends EventAction {

        @Override
        Packet handle(final Packet rxPacket, final Bundle data, int event) {
            // Without the DATASTREAM buffer in the state data nothing can be sent, so the
            // transaction ends after an error log.
            if ((data == null) || !data.containsKey("DATASTREAM")) {
                Log.e("Mesh:McpStateMachine", "Failed to get state data!");
                completeTransaction();
                return null;
            }
            byte[] buffer = data.getByteArray("DATASTREAM");
            int deviceId = rxPacket.getUnsigned(3, 2, true);
            // The acknowledged offset in bytes 8-9 decides what to send next, so a lost chunk is
            // resent from whatever offset the receiver reports.
            int streamPointer = rxPacket.getUnsigned(8, 2, true);

            if (streamPointer < buffer.length) {
                McpStateMachine.this.streamPointer = streamPointer;
                // Chunks carry at most 8 bytes. For example, with a 20-byte buffer and an
                // acknowledged offset of 16, 4 bytes go out in a 14-byte packet, with the offset
                // at bytes 8-9 and the data from byte 10.
                int chunkLength = Math.min(buffer.length - McpStateMachine.this.streamPointer,
                        8);
                final Packet pkt = McpLayer.getHandler().buildPacket(
                        (chunkLength + 10),
                        (byte) 113, McpLayer.getHandler().getOwnDeviceId(), deviceId);
                // Write sequence number
                pkt.putInt(McpStateMachine.this.streamPointer,
                        8, 2, true);
                pkt.putBytes(buffer, McpStateMachine.this.streamPointer,
                        10,
                        chunkLength, false);
                Log.d("Mesh:McpStateMachine", "Sending next data stream packet, pointer=" + McpStateMachine.this.streamPointer);

                return pkt;
            } else {
                // Once the receiver acknowledges the whole buffer, a 112 flush with the total
                // length is sent and the machine moves to state 6 to wait for its acknowledgement.
                final Packet pkt = McpLayer.getHandler().buildPacket(
                        10,
                        (byte) 112, McpLayer.getHandler().getOwnDeviceId(), deviceId);
                final int streamLength = data.getByteArray("DATASTREAM").length;
                pkt.putInt(streamLength,
                        8,
                        2, true);
                setState(6);
                return pkt;
            }
        }
    }

    private final class StreamResetState extends EntryAction {
        @Override
        void execute(final Bundle data) {
            // Runs on entering state 3, before any chunk is sent.
            streamPointer = 0;

            // Enable retries for this state
            setRetryEnabled(true);
        }
    }

    private final class ConfigInfoState extends EventAction {

        @Override
        Packet handle(final Packet rxPacket, final Bundle data, int event) {
            // Byte 8 selects the info type and decides how the rest of the packet is decoded. The
            // type itself is also passed on under DEVICEINFO.
            byte infoType = rxPacket.getByte(8);
            Bundle b = new Bundle();
            b.putInt("MESHREQUESTID", getUniqueHandle());
            b.putInt("DeviceIdSrc", rxPacket.getUnsigned(3, 2, true));
            b.putInt("DEVICEINFO", infoType);
            if (infoType == DeviceInfoMessage.DeviceInfoType.VID_PID_VERSION.ordinal()) {
                // The VID is at bytes 9-10, the PID at bytes 11-12, and four version bytes start
                // at byte 13.
                b.putInt("VIDINFORMATION", rxPacket.getUnsigned(9, 2, true));
                b.putInt("PIDINFORMATION", rxPacket.getUnsigned(11, 2, true));
                b.putByteArray("VERSIONINFORMATION", rxPacket.getBytes(13, 4, true));
            }
            else if (infoType == DeviceInfoMessage.DeviceInfoType.APPEARANCE.ordinal()) {
                // The appearance type uses 3 bytes from offset 9; every other type is read as an
                // 8-byte value from offset 9.
                long deviceInfo = rxPacket.getLong(
                        9, 3, true);
                b.putLong("DEVICEINFORMATION", deviceInfo);
            }else {
                long deviceInfo = rxPacket.getLong(
                        9, 8, true);
                b.putLong("DEVICEINFORMATION", deviceInfo);
            }

            // The transaction completes before the 209 result is posted, and no reply packet goes
            // back to the device.
            completeTransaction();

            Message msg = Message.obtain(getReplyHandler(), 209);
            msg.setData(b);
            msg.sendToTarget();

            return null;
        }
    }

    private class SensorTypesState extends EventAction {

        @Override
        Packet handle(final Packet rxPacket, final Bundle data, int event) {
            // extract sensor types
            int len = rxPacket.getLength();
            // The type list runs from byte 8 to the end of the packet, minus one trailing byte.
            // Each entry is two bytes, so an odd leftover byte is dropped; for example, a 14-byte
            // packet gives 5 bytes and 2 entries.
            final byte[] bytes = rxPacket.getBytes(
                    8, (len - 8 - 1),
                    false);

            int sensorTypesCount = bytes.length / 2;
            ArrayList<Integer> sensorTypes = new ArrayList<Integer>();
            for (int type = 0; type < sensorTypesCount; type++) {
                int position = type * 2;
                byte typeBuffer[] = Arrays.copyOfRange(bytes, position,
                        (position + 2));
                // Types that parseSensorType cannot map are left out, so the list may hold fewer
                // entries than the packet does. An empty list is still posted.
                final SensorValue.SensorType sensorType = parseSensorType(typeBuffer);
                if (sensorType != null) {
                    sensorTypes.add(sensorType.ordinal());
                }
            }

            // send message
            Bundle bundle = new Bundle();
            Message msg = Message.obtain(getReplyHandler(),
                    218);
            bundle.putInt("MESHREQUESTID", getUniqueHandle());
            bundle.putIntegerArrayList("SENSORTYPES", sensorTypes);
            msg.setData(bundle);
            msg.sendToTarget();

            completeTransaction();
            return null;
        }
    }

    private class ActuatorTypesState extends EventAction {

        @Override
        Packet handle(final Packet rxPacket, final Bundle data, int event) {
            // extract actuator types
            int len = rxPacket.getLength();
            final byte[] bytes = rxPacket.getBytes(
                    8, (len - 8 - 1),
                    false);

            // Decoded exactly as in SensorTypesState, against the same SensorValue type enum and
            // under the same SENSORTYPES key; only the message id 220 differs.
            int sensorTypesCount = bytes.length / 2;
            ArrayList<Integer> sensorTypes = new ArrayList<Integer>();
            for (int type = 0; type < sensorTypesCount; type++) {
                int position = type * 2;
                byte typeBuffer[] = Arrays.copyOfRange(bytes, position,
                        (position + 2));
                final SensorValue.SensorType sensorType = parseSensorType(typeBuffer);
                if (sensorType != null) {
                    sensorTypes.add(sensorType.ordinal());
                }
            }

            // send message
            Bundle bundle = new Bundle();
            Message msg = Message.obtain(getReplyHandler(),
                    220);
            bundle.putInt("MESHREQUESTID", getUniqueHandle());
            bundle.putIntegerArrayList("SENSORTYPES", sensorTypes);
            msg.setData(bundle);
            msg.sendToTarget();

            completeTransaction();
            return null;
        }
    }

    /**
     * Called when a transaction has timed out before completion.
     * <p/>
     * Informs the client that a transaction has timed out.
     */
    @Override
    void onTimeout() {
        Message msg;
        Bundle b;
        // While a registry handler is waiting, the expected message id comes from the handler
        // registered for the expected opcode; otherwise the client response id is reported. Both
        // cases post 201 with the device id and the request id.
        if (getCurrentState() == STATE_MESSAGE_PROCESSOR) {
            int expectedMessage = McpHandlerRegistry.getHandler(getExpectedOpcode()).getMessageId();
            b = new Bundle();
            msg = Message.obtain(getReplyHandler(), 201);
            b.putInt("EXPECTEDMESSAGE", expectedMessage);
            b.putInt("DeviceIdSrc", getDeviceId());
            b.putInt("MESHREQUESTID", getUniqueHandle());
            msg.setData(b);
            msg.sendToTarget();
        } else {
            b = new Bundle();
            msg = Message.obtain(getReplyHandler(), 201);
            b.putInt("EXPECTEDMESSAGE", getClientResponse());
            b.putInt("DeviceIdSrc", getDeviceId());
            b.putInt("MESHREQUESTID", getUniqueHandle());
            msg.setData(b);
            msg.sendToTarget();
        }
    }

    /**
     * Called when a transaction has been externally cancelled.
     */
    @Override
    void onCancelled() {
        // Send a message to the client letting them know that the transaction was cancelled.
        Log.d("Mesh:McpStateMachine", "Transaction cancelled - MeshRequestId: " + getUniqueHandle());

        // Only the request id is included with 224, so that id is the one link between the
        // cancellation message and the cancelled request.
        Bundle b = new Bundle();
        Message msg = Message.obtain(getReplyHandler(), 224);
        b.putInt("MESHREQUESTID", getUniqueHandle());
        msg.setData(b);
        msg.sendToTarget();
    }

}
