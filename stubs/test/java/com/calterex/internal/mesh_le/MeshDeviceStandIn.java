package com.calterex.internal.mesh_le;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import com.calterex.csrmesh2.sensor.SensorValue;

/**
 * STAND-IN for a mesh device behind BridgeStandIn (hardware that can't be had here), used by the tests.
 * It keeps its own state and answers every frame it can read from that state and the request:
 * <ul>
 * <li>MCP (frames under its network key, addressed to its id): one handler per opcode (two bytes for
 * opcodes from 0x80), registered with {@link #on}; a handler gets the decrypted request and returns the
 * reply from the opcode on, or null. Replies go to the request's source, ending with its transaction
 * byte where the request has one. Light model 0x8a, data blocks/streams 0x70-0x73, power 0x89,
 * attention 0x84, config info and reset, groups and actuator values are here; it reports its sensor
 * values when asked to.</li>
 * <li>MASP (frames under the association key, while unassociated): the device side of association with
 * the library's own primitives (P-192 ECDH, HMAC confirmations, key unwrap), ending with the new
 * device id and the network key in its state. It beacons its UUID and appearance when asked.</li>
 * </ul>
 */
public class MeshDeviceStandIn {
    private static final SecureRandom random = new SecureRandom();

    public final UUID uuid;
    public final long authCode;
    public final int appearance;
    public final String shortName;
    /** Mesh id, 0 while unassociated, and the network key it holds. */
    public volatile int id;
    volatile byte[] netKey;

    public volatile int power;
    public volatile int level;
    public volatile int red;
    public volatile int green;
    public volatile int blue;
    public volatile int colorTemp;
    public volatile int supports;
    public volatile byte[] data = new byte[0];
    public volatile boolean attention;
    public volatile int attentionDuration;
    public volatile long modelLow;
    public volatile long modelHigh;
    /** The group id in each group slot of a model. */
    public final int[] groups = new int[4];
    /** Actuator and sensor values by sensor type ordinal. */
    public final Map<Integer, Integer> actuators = new ConcurrentHashMap<>();
    public final Map<Integer, Integer> sensors = new ConcurrentSkipListMap<>();
    /** False makes the device take requests, association ones too, without answering them. */
    public volatile boolean answers = true;
    /** Every MCP request it could decrypt, addressed to it or not. */
    public final List<byte[]> heard = new CopyOnWriteArrayList<>();

    BridgeStandIn bridge;
    private final Map<Integer, Function<byte[], byte[]>> handlers = new HashMap<>();
    private final byte[] maspKey = ChecksumUtil.deriveKey("\0MASP".getBytes(StandardCharsets.UTF_8));
    private int nonce = random.nextInt(0xffffff);
    private boolean streamFlushed;

    // Association in progress
    private KeyPair keys;
    private byte[] secret;
    private byte[] peerNonce;
    private boolean authUsed;
    private final byte[] peerKey = new byte[48];
    private int peerParts;
    private byte[] peerConfirm;
    private final byte[] ownRandom = new byte[8];
    private boolean peerConfirmed;
    private int assignedId;
    private final byte[] wrappedKey = new byte[16];

    public MeshDeviceStandIn(UUID uuid, long authCode, int appearance, String shortName) {
        this.uuid = uuid;
        this.authCode = authCode;
        this.appearance = appearance;
        this.shortName = shortName;

        // Light model: level, colour, power with level, temperature, status, level with duration, power info.
        // Odd sub-opcodes up to 5 ask for a reply, as do 6, 7, 0x0a and 0x0c.
        for (int ack = 0; ack < 2; ack++) {
            final boolean reply = ack == 1;
            on(0x8a00 + ack, r -> {
                setLevel(r[9] & 0xff);
                return reply ? lightState(r) : null;
            });
            on(0x8a02 + ack, r -> {
                setLevel(r[9] & 0xff);
                red = r[10] & 0xff;
                green = r[11] & 0xff;
                blue = r[12] & 0xff;
                return reply ? lightState(r) : null;
            });
            on(0x8a04 + ack, r -> {
                power = r[9] & 0xff;
                level = r[10] & 0xff;
                return reply ? lightState(r) : null;
            });
        }
        on(0x8a06, r -> {
            colorTemp = u16(r, 9);
            return lightState(r);
        });
        on(0x8a07, this::lightState);
        on(0x8a0a, r -> {
            setLevel(r[9] & 0xff);
            return new byte[] {(byte) 0x8a, 0x0d, (byte) level, r[r.length - 1]};
        });
        on(0x8a0b, r -> {
            setLevel(r[9] & 0xff);
            return null;
        });
        on(0x8a0c, r -> new byte[] {(byte) 0x8a, 0x0d, (byte) level, r[r.length - 1]});

        // Data: a block is stored (an empty one asks only) and answered with the device's data, as a
        // block when it fits in 10 bytes, else as a stream that goes on with each acknowledgement.
        on(0x73, r -> {
            if (r.length > 8) {
                data = Arrays.copyOfRange(r, 8, r.length);
            }
            if (data.length <= 10) {
                byte[] block = new byte[1 + data.length];
                block[0] = 0x73;
                System.arraycopy(data, 0, block, 1, data.length);
                return block;
            }
            streamFlushed = false;
            return streamChunk(0);
        });
        on(0x72, r -> {
            int offset = u16(r, 8);
            if (offset < data.length) {
                return streamChunk(offset);
            }
            if (!streamFlushed) {
                streamFlushed = true;
                return new byte[] {0x70, (byte) data.length, (byte) (data.length >> 8)};
            }
            return null;
        });

        // Power: set (0x8900), set with reply (0x8901), get (0x8902); the reply is 0x8905 with the state.
        on(0x8900, r -> {
            power = r[9] & 0xff;
            return null;
        });
        on(0x8901, r -> {
            power = r[9] & 0xff;
            return new byte[] {(byte) 0x89, 0x05, (byte) power, r[r.length - 1]};
        });
        on(0x8902, r -> new byte[] {(byte) 0x89, 0x05, (byte) power, r[r.length - 1]});

        // Attention on or off for a duration (0x8400), answered with the state (0x8401).
        on(0x8400, r -> {
            attention = r[9] != 0;
            attentionDuration = u16(r, 10);
            return new byte[] {(byte) 0x84, 0x01, (byte) (attention ? 1 : 0), r[r.length - 1]};
        });

        // Config: one kind of information (0x0b, answered by 0x0c), reset (0x04) leaves the network.
        on(0x0b, r -> {
            DeviceInfoMessage.DeviceInfoType kind = DeviceInfoMessage.DeviceInfoType.values()[r[8]];
            if (kind == DeviceInfoMessage.DeviceInfoType.VID_PID_VERSION) {
                return null; // not kept
            }
            boolean isAppearance = kind == DeviceInfoMessage.DeviceInfoType.APPEARANCE;
            byte[] reply = new byte[isAppearance ? 6 : 11];
            reply[0] = 0x0c;
            reply[1] = r[8];
            ByteUtils.longToBytes(isAppearance ? appearance : kind == DeviceInfoMessage.DeviceInfoType.MODEL_LOW ? modelLow
                    : modelHigh, reply, 2, reply.length - 3, true);
            reply[reply.length - 1] = r[r.length - 1];
            return reply;
        });
        on(0x04, r -> {
            id = 0;
            netKey = null;
            return null;
        });

        // Groups: the number of slots of a model (0x0d, answered by 0x0e), a group id into a slot (0x10,
        // answered by 0x11 with the slot's id).
        on(0x0d, r -> new byte[] {0x0e, r[8], (byte) groups.length, r[r.length - 1]});
        on(0x10, r -> {
            int slot = r[9] & 0xff;
            if (slot >= groups.length) {
                return null;
            }
            groups[slot] = u16(r, 11);
            return new byte[] {0x11, r[8], r[9], r[10], (byte) groups[slot], (byte) (groups[slot] >> 8), r[r.length - 1]};
        });

        // Actuators: set (0x32), set with reply (0x33), get (0x34); the reply is 0x35 with type and value.
        on(0x32, r -> {
            setActuator(r);
            return null;
        });
        on(0x33, r -> {
            setActuator(r);
            return actuatorValue(r);
        });
        on(0x34, this::actuatorValue);
    }

    /** Reports up to two sensor readings (0x26): each the type (2 bytes) and the value. */
    public void reportSensors(int destination) {
        byte[] body = new byte[1];
        for (Map.Entry<Integer, Integer> sensor : sensors.entrySet()) {
            int n = valueLength(sensor.getKey());
            byte[] more = Arrays.copyOf(body, body.length + 2 + n);
            ByteUtils.longToBytes(sensor.getKey(), more, body.length, 2, true);
            ByteUtils.longToBytes(sensor.getValue(), more, body.length + 2, n, true);
            body = more;
        }
        body[0] = 0x26;
        send(body, destination);
    }

    /** Gives the device an id and the network key of a pass phrase, as association would. */
    public MeshDeviceStandIn provision(int meshId, String passPhrase) {
        id = meshId;
        netKey = ChecksumUtil.deriveKey((passPhrase + "\0MCP").getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** Adds or replaces the handler of an MCP opcode. */
    public void on(int opcode, Function<byte[], byte[]> handler) {
        handlers.put(opcode, handler);
    }

    /** The 31-bit hash of its UUID, as MeshApi.hashUuid gives it. */
    public int uuidHash() {
        return (int) ChecksumUtil.computeUuidHash(wireUuid(), false, true);
    }

    /** Broadcasts its UUID (MASP 0x01). */
    public void beaconUuid() {
        byte[] p = new byte[17];
        p[0] = 1;
        System.arraycopy(wireUuid(), 0, p, 1, 16);
        sendMasp(p);
    }

    /** Broadcasts its appearance and short name (MASP 0x00). */
    public void beaconAppearance() {
        byte[] p = new byte[17];
        ByteUtils.longToBytes(uuidHash(), p, 1, 4, true);
        ByteUtils.longToBytes(appearance, p, 5, 3, true);
        byte[] name = shortName.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, p, 8, Math.min(9, name.length));
        sendMasp(p);
    }

    /** Sends an MCP message from the opcode on to a mesh id. */
    public void send(byte[] body, int destination) {
        byte[] plain = new byte[7 + body.length];
        ByteUtils.longToBytes(nonce++ & 0xffffff, plain, 0, 3, true);
        ByteUtils.longToBytes(id, plain, 3, 2, true);
        ByteUtils.longToBytes(destination, plain, 5, 2, true);
        System.arraycopy(body, 0, plain, 7, body.length);
        try {
            sendFrame(CryptoUtil.encrypt(plain, netKey), netKey);
        } catch (CryptoException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The light state reply (0x8a08) to a request, with its transaction byte. */
    public byte[] lightState(byte[] request) {
        return new byte[] {(byte) 0x8a, 0x08, (byte) power, (byte) level, (byte) red, (byte) green, (byte) blue,
                (byte) colorTemp, (byte) (colorTemp >> 8), (byte) supports, request[request.length - 1]};
    }

    /** A frame as the bridge relays it: payload, 8-byte MAC, hop count. */
    void hear(byte[] frame) {
        if (frame.length < 10) {
            return;
        }
        byte[] payload = Arrays.copyOf(frame, frame.length - 9);
        byte[] mac = Arrays.copyOfRange(frame, frame.length - 9, frame.length - 1);
        byte[] key = netKey;
        if (key != null && Arrays.equals(mac, ChecksumUtil.mac(key, payload))) {
            byte[] request;
            try {
                request = CryptoUtil.decrypt(payload, key);
            } catch (CryptoException e) {
                return;
            }
            heard.add(request);
            if (u16(request, 5) == id && answers) {
                int opcode = (request[7] & 0x80) != 0 ? ((request[7] & 0xff) << 8) | (request[8] & 0xff) : request[7];
                Function<byte[], byte[]> handler = handlers.get(opcode);
                byte[] reply = handler == null ? null : handler.apply(request);
                if (reply != null) {
                    send(reply, u16(request, 3));
                }
            }
        } else if (id == 0 && Arrays.equals(mac, ChecksumUtil.mac(maspKey, payload))) {
            AssociationThread.getHandler().handleIncomingBytes(payload);
            if (answers && payload.length >= 5 && ByteUtils.bytesToInt(payload, 1, 4, true) == uuidHash()) {
                associate(payload);
            }
        }
    }

    private void associate(byte[] p) {
        try {
            switch (p[0]) {
                case 2: // request: auth flag, nonce; answer with the key variant, P-192
                    authUsed = p[5] != 0;
                    peerNonce = Arrays.copyOfRange(p, 6, 14);
                    keys = ChecksumUtil.newKeyPair();
                    peerParts = 0;
                    peerConfirmed = false;
                    sendMasp(masp(3, new byte[] {1}));
                    break;
                case 4: // a part of the app's public key, answered with the same part of ours
                    int part = p[5];
                    if (part == peerParts) {
                        System.arraycopy(p, 6, peerKey, 8 * part, 8);
                        peerParts++;
                        if (peerParts == 6) {
                            secret = ChecksumUtil.sharedSecret(keys.getPrivate(), Arrays.copyOf(peerKey, 24),
                                    Arrays.copyOfRange(peerKey, 24, 48));
                        }
                    }
                    if (part < peerParts) {
                        byte[] reply = new byte[9];
                        reply[0] = (byte) part;
                        System.arraycopy(ownKey(), 8 * part, reply, 1, 8);
                        sendMasp(masp(5, reply));
                    }
                    break;
                case 6: // the app's confirmation; answer with ours
                    peerConfirm = Arrays.copyOfRange(p, 5, 13);
                    random.nextBytes(ownRandom);
                    sendMasp(masp(7, ChecksumUtil.computeHmac(confirmation(ownKey()), ownRandom, 8)));
                    break;
                case 8: // the app's random: check its confirmation, reveal ours
                    peerConfirmed = Arrays.equals(peerConfirm,
                            ChecksumUtil.computeHmac(confirmation(peerKey), Arrays.copyOfRange(p, 5, 13), 8));
                    sendMasp(masp(9, ownRandom));
                    break;
                case 10: // the new id, wrapped
                    if (peerConfirmed) {
                        assignedId = ByteUtils.bytesToInt(ChecksumUtil.encrypt(Arrays.copyOfRange(p, 5, 7), secret, "DeviceID"), 0, 2, true);
                        sendMasp(masp(11, new byte[0]));
                    }
                    break;
                case 12: // a part of the network key, wrapped; the second completes the association
                    if (peerConfirmed) {
                        System.arraycopy(p, 6, wrappedKey, 8 * p[5], 8);
                        if (p[5] == 1) {
                            netKey = ChecksumUtil.encrypt(wrappedKey, secret, "NetworkKey");
                            id = assignedId;
                        }
                        sendMasp(masp(13, new byte[] {p[5]}));
                    }
                    break;
                default:
                    break;
            }
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setLevel(int newLevel) {
        level = newLevel;
        power = newLevel > 0 ? 1 : 0;
    }

    private byte[] streamChunk(int offset) {
        int length = Math.min(8, data.length - offset);
        byte[] chunk = new byte[3 + length];
        chunk[0] = 0x71;
        chunk[1] = (byte) offset;
        chunk[2] = (byte) (offset >> 8);
        System.arraycopy(data, offset, chunk, 3, length);
        return chunk;
    }

    /** Nonce, key type (1, P-192), auth flag, a public key, the auth code (LE 8). */
    private byte[] confirmation(byte[] publicKey) {
        long auth = authUsed ? authCode : 0;
        byte[] content = new byte[8 + 2 + 48 + 8];
        System.arraycopy(peerNonce, 0, content, 0, 8);
        content[8] = 1;
        content[9] = (byte) (auth != 0 ? 1 : 0);
        System.arraycopy(publicKey, 0, content, 10, 48);
        ByteUtils.longToBytes(auth, content, 58, 8, true);
        return content;
    }

    private byte[] ownKey() {
        byte[] key = Arrays.copyOf(ChecksumUtil.publicKeyHalf(keys, true), 48);
        System.arraycopy(ChecksumUtil.publicKeyHalf(keys, false), 0, key, 24, 24);
        return key;
    }

    private byte[] masp(int opcode, byte[] rest) {
        byte[] p = new byte[5 + rest.length];
        p[0] = (byte) opcode;
        ByteUtils.longToBytes(uuidHash(), p, 1, 4, true);
        System.arraycopy(rest, 0, p, 5, rest.length);
        return p;
    }

    private void sendMasp(byte[] payload) {
        sendFrame(AssociationThread.getHandler().filterOutgoing(payload), maspKey);
    }

    private void sendFrame(byte[] payload, byte[] key) {
        byte[] frame = Arrays.copyOf(payload, payload.length + 9);
        System.arraycopy(ChecksumUtil.mac(key, payload), 0, frame, payload.length, 8);
        frame[frame.length - 1] = (byte) 0xff;
        bridge.notifyFrame(frame);
    }

    /** The UUID as sent on the air: its bytes, least significant first. */
    private byte[] wireUuid() {
        byte[] bytes = new byte[16];
        ByteUtils.longToBytes(uuid.getMostSignificantBits(), bytes, 0, 8, false);
        ByteUtils.longToBytes(uuid.getLeastSignificantBits(), bytes, 8, 8, false);
        ByteUtils.reverseBytes(bytes);
        return bytes;
    }

    private void setActuator(byte[] request) {
        int type = u16(request, 8);
        actuators.put(type, ByteUtils.bytesToInt(request, 10, valueLength(type), true));
    }

    private byte[] actuatorValue(byte[] request) {
        int type = u16(request, 8);
        int n = valueLength(type);
        byte[] reply = new byte[4 + n];
        reply[0] = 0x35;
        ByteUtils.longToBytes(type, reply, 1, 2, true);
        ByteUtils.longToBytes(actuators.getOrDefault(type, 0), reply, 3, n, true);
        reply[3 + n] = request[request.length - 1];
        return reply;
    }

    private static int valueLength(int type) {
        return SensorValue.getLengthByType(SensorValue.SensorType.values()[type]);
    }

    private static int u16(byte[] b, int offset) {
        return ByteUtils.bytesToInt(b, offset, 2, true);
    }
}
