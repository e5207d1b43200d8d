package com.calterex.internal.mesh_le;

import android.util.SparseArray;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Mesh Control Protocol layer implementation.
 */
public final class McpLayer extends UpperLayer {
    private static McpLayer instance = null;
    /**
     * Starts at 0x8000, which is -32768 as a short; it is only read and written through the
     * synchronized accessors below.
     */
    private short ownDeviceId = (short)0x8000;
    private AtomicInteger nonceCounter = new AtomicInteger(0);
    private AtomicInteger sequenceCounter = new AtomicInteger(0);
    private SparseArray<Long> timestamps = new SparseArray<Long>();
    static final byte[] zeroBlock = new byte[8];

    private McpLayer() {
        super(true);
        SecureRandom rnd = new SecureRandom();
        int val = rnd.nextInt();
        val = val & 0x00ffffff;
        nonceCounter.set(val);
        super.setName("MCP-"+getId());
        // Seeds the nonce counter with a random value below 2^24 so that the 3-byte nonce written
        // by buildPacket fits.
        nonceCounter.set(new SecureRandom().nextInt()&0x00ffffff);
        idleMachines = Collections.synchronizedList(new ArrayList<StateMachine>(10));
        activeMachines = Collections.synchronizedMap(new HashMap<Long,StateMachine>(10));
        pendingRequests = Collections.synchronizedList(new ArrayList<PendingRequest>());
        machineCount = new AtomicInteger(0);
    }

    /**
     * Returns and instance of this class.
     * @return An instance of this class.
     */
    public static McpLayer getHandler() {
        // Built lazily; shutdown() clears the instance, so the next call creates a fresh layer with a
        // new random nonce start.
        if (instance == null) {
            instance = new McpLayer();
        }
        return instance;
    }

    /**
     * The MCP handler registry. The registry is filled with the mesh
     * commands (opcodes) and the fields of their messages.
     */
    static {
        // Registrations made with registerOpcode place fields from offset 8, right after the
        // opcode byte at offset 7. Those made with registerOpcodePair place them from offset 9.
        McpHandlerRegistry
        .registerOpcode( (byte)0x0a, 0xca )
            .addField( McpHandlerRegistry.FieldType.LONG, 8, 8, "UUIDHASH64" );
        McpHandlerRegistry
        .registerOpcode( (byte)0x0e, 0xcb )
            .addField( McpHandlerRegistry.FieldType.INT, 8, 1, "MODELNO" )
            .addField( McpHandlerRegistry.FieldType.INT, 9, 1, "NUMGROUPIDS" );
        McpHandlerRegistry
        .registerOpcode( (byte)0x11, 0xcc )
            .addField( McpHandlerRegistry.FieldType.INT, 8, 1, "MODELNO" )
            .addField( McpHandlerRegistry.FieldType.INT, 9, 1, "GROUPINDEX" )
            .addField( McpHandlerRegistry.FieldType.INT, 11, 2, "GROUPID" );
        McpHandlerRegistry
        .registerOpcode( (byte)0x79, 0xce )
            .addField( McpHandlerRegistry.FieldType.INT, 8, 2, "FWVERMAJ" )
            .addField( McpHandlerRegistry.FieldType.INT, 10, 2, "FWVERMIN" );
        
        McpHandlerRegistry
        .registerOpcodePair( (byte)0x89, (byte)0x05, 0xd0 )
            .addField( McpHandlerRegistry.FieldType.INT, 9, 1, "POWERSTATE" );

        McpHandlerRegistry
        .registerOpcodePair( (byte)0x8a, (byte)0x08, 0xcf )
            .addField( McpHandlerRegistry.FieldType.INT, 9, 1, "POWERSTATE" )
            .addField( McpHandlerRegistry.FieldType.INT, 10, 1, "LEVEL" )
            .addField( McpHandlerRegistry.FieldType.INT, 11, 1, "RED" )
            .addField( McpHandlerRegistry.FieldType.INT, 12, 1, "GREEN" )
            .addField( McpHandlerRegistry.FieldType.INT, 13, 1, "BLUE" )
            .addField( McpHandlerRegistry.FieldType.INT, 14, 2, "COLORTEMP" )
            .addField( McpHandlerRegistry.FieldType.INT, 16, 1, "SUPPORTS" );

        McpHandlerRegistry
        .registerOpcodePair( (byte)0x8a, (byte)0x0d, 0xe6 )
            .addField( McpHandlerRegistry.FieldType.INT, 9, 1, "WHITELEVEL" );

        McpHandlerRegistry
        .registerOpcodePair( (byte)0x82, (byte)0x01, 0xd2 )
            .addField( McpHandlerRegistry.FieldType.INT, 9, 4, "PINGAB" )
            .addField( McpHandlerRegistry.FieldType.INT, 13, 1, "PINGTTL" )
            .addField( McpHandlerRegistry.FieldType.INT, 14, 1, "PINGRSSI" );
        McpHandlerRegistry
        .registerOpcodePair( (byte)0x84, (byte)0x01, 0xd3 )
            .addField( McpHandlerRegistry.FieldType.BOOLEAN, 9, 1, "ATTRACTATT" );
        McpHandlerRegistry
        .registerOpcodePair( (byte)0x81, (byte)0x02, 0xcd )
            .addField( McpHandlerRegistry.FieldType.INT, 9, 2, "RELAYENABLED" )
            .addField( McpHandlerRegistry.FieldType.INT, 11, 2, "BEARERENABLED" )
            .addField( McpHandlerRegistry.FieldType.INT, 13, 2, "PROMISCUOUS" );
        McpHandlerRegistry
        .registerOpcodePair( (byte)0x83, (byte)0x01, 0xde )
            .addField( McpHandlerRegistry.FieldType.INT, 9, 1, "BATTERYLEVEL" )
            .addField( McpHandlerRegistry.FieldType.INT, 10, 1, "BATTERYSTATE" );

        McpHandlerRegistry
        .registerOpcode( (byte)0x24, 0xdb )
            .addField( McpHandlerRegistry.FieldType.INT, 8, 2, "SENSORTYPE" )
            .addField( McpHandlerRegistry.FieldType.INT, 10, 1, "REPEAT_INTERVAL" );
        McpHandlerRegistry
        .registerOpcode( (byte)0x08, 0xe3 )
            .addField( McpHandlerRegistry.FieldType.INT, 8, 2,"TXINTERVAL" )
            .addField( McpHandlerRegistry.FieldType.INT, 10, 2,"TXDURATION" )
            .addField( McpHandlerRegistry.FieldType.INT, 12, 1,"RXDUTYCYCLE" )
            .addField( McpHandlerRegistry.FieldType.INT, 13, 1,"TXPOWER" )
            .addField( McpHandlerRegistry.FieldType.INT, 14, 1,"TTL" );
        McpHandlerRegistry
        .registerOpcode( (byte)0x7b, 0xe5 );

    }

    /**
     * Header layout: bytes 0-2 nonce, 3-4 source, 5-6 destination, 7 opcode. The offsets must
     * match getReceiverDeviceId, getPacketDeviceId and getMachineKey.
     */
    Packet buildPacket(int length, byte opcode, int source, int destination) {

        Packet packet = new Packet(Packet.PacketType.MCP, length);
        packet.putInt((int) nextNonce(),0,3,true); 
        packet.putInt(source, 3, 2, true);
        packet.putInt(destination, 5, 2, true);
        packet.putByte(opcode, 7);
        return packet;
    }

    @Override
    protected byte[] filterOutgoing(byte[] data) throws CryptoException {
        return CryptoUtil.encrypt(data,
                                                ChecksumUtil.lookupKey("NETKEY"));
    }

    @Override
    protected void handleIncomingBytes( byte[] data )
        throws CryptoException {
        byte[] decrypted = CryptoUtil.decrypt( data,
                                                 ChecksumUtil.lookupKey("NETKEY"));
        // Decrypts in place, because the caller keeps using the same array after this returns.
        // Only data.length bytes are copied back.
        System.arraycopy(decrypted,0,data,0,data.length);
    }

    @Override
    boolean isDropped( Packet p ) {
        // The source address is read, but no packet is dropped.
        p.getUnsigned(5,2,true);
        return false;
    }

    @Override
    StateMachine createMachine(int deviceId, long machineId) {
        return new McpStateMachine(deviceId, machineId, handler );

    }

    @Override
    void shutdown() {
        super.shutdown();
        // Drops the singleton so a later getHandler() builds a new layer.
        instance = null;
    }

    @Override
    int getPacketDeviceId(Packet p) {
        return p.getUnsigned(5,2,true);
    }

    @Override
    int getReceiverDeviceId(Packet p) {
        return p.getUnsigned(3,2,true);
    }

    long nextNonce() {
        // Keeps 24 bits, so the nonce wraps to 0 after 0xFFFFFF. For example, a counter of
        // 0x1000005 gives 0x000005.
        return nonceCounter.incrementAndGet() & 0xffffff;
    }

    byte nextSequence()  {
        // Keeps the low 8 bits, so the sequence repeats every 256 calls.
        return (byte)(sequenceCounter.incrementAndGet() & 0xff);
    }

    synchronized short getOwnDeviceId()
    {
        return ownDeviceId;
    }

    synchronized void setOwnDeviceId(short id)
    {
        ownDeviceId = id;
    }


    /**
     * Builds the key of the control machine a packet belongs to, from the
     * opcode at offset 7 and the packet's last byte.
     */
    @Override
    long getMachineKey(int deviceId, Packet packet, boolean transmit) {
        // The opcode at offset 7 decides which address becomes part of the key. Opcodes not listed
        // fall back to deviceId plus the last byte.
        switch (packet.getByte(7)) {
        // Byte 8 selects the address order
        case (byte)0x82:
            byte status = packet.getByte(8);
            if (status == 0) {
                return sourceHighKey(deviceId, packet);
            }
            if (status == 1) {
                return destinationHighKey(deviceId, packet);
            }
            // A status byte other than 0 or 1 yields key 0.
            return 0;
        // Keyed by the address at offset 3
        case (byte)0x20:
        case (byte)0x22:
        case (byte)0x23:
        case (byte)0x25:
        case (byte)0x27:
        case (byte)0x30:
        case (byte)0x33:
        case (byte)0x34:
            return ByteUtils.combineKey(packet.getUnsigned(3,2,true),
                                        lastByte(packet));
        // Keyed by the address at offset 5
        case (byte)0x21:
        case (byte)0x24:
        case (byte)0x28:
        case (byte)0x31:
        case (byte)0x35:
            return ByteUtils.combineKey(packet.getUnsigned(5,2,true),
                                        lastByte(packet));
        case (byte)0x70:
        case (byte)0x71:
        case (byte)0x72:
            // For these opcodes the address order comes from the caller rather than from the packet.
            if (transmit) {
                return sourceHighKey(deviceId, packet);
            } else {
                return destinationHighKey(deviceId, packet);
            }
        }
        return ByteUtils.combineKey(deviceId,lastByte(packet));
    }

    /**
     * Joins the two addresses, source high: source 0x1234 and destination 0x5678 give the
     * key 0x12345678.
     */
    private long sourceHighKey(int deviceId, Packet packet) {
        int source = packet.getUnsigned(3,2,true);
        int destination = packet.getUnsigned(5,2,true) & 0xffff;
        long hi = (long)(source & 0xffff) << 16;
        long lo = destination;
        return hi | lo;
    }

    /**
     * The mirror of sourceHighKey with the roles swapped. Destination 0x5678 is high, source
     * 0x1234 low, and the key is 0x56781234.
     */
    private long destinationHighKey(int deviceId, Packet packet) {
        int source = packet.getUnsigned(3,2,true);;
        int destination = packet.getUnsigned(5,2,true);
        destination = destination & 0xffff;
        source = source & 0xffff;
        long hi = (long) destination << 16;
        long lo = source;
        return hi | lo;
    }

    byte lastByte(Packet p) {
        byte[] data = p.getData();
        // An empty packet gives index -1 and throws ArrayIndexOutOfBoundsException.
        int last = p.getLength()-1;
        return data[last];
    }

}
