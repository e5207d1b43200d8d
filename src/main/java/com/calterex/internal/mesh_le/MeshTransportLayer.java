/*
 * Moves mesh packets between the radio core and the two protocol layers, using two bounded queues
 * that are each drained by their own worker thread once start() runs. Every packet on the air is a
 * payload, then an 8-byte MAC, then one hop byte. Incoming packets are dropped if their
 * MAC-derived id is in a 100-entry history. Otherwise the MAC decides the route: a NETKEY match
 * goes to McpLayer, a MASPKEY match goes to AssociationThread, and anything else is dropped.
 * Outgoing packets are encrypted by their layer, MACed and recorded in the same history, so echoes
 * of our own transmissions are dropped too.
 */
package com.calterex.internal.mesh_le;

import android.util.Log;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Mesh Transport Layer. This layer routes the incoming and outgoing packets
 * and takes care of packet filtering. Packets whose ids are found in a
 * fixed size history of recently seen packets are dropped.
 */
public final class MeshTransportLayer {
    private static MeshTransportLayer instance = null;
    /**
     * Capacity 10. When the queue is full, sendPacket blocks its caller until sendLoop takes a
     * packet.
     */
    private ArrayBlockingQueue<Packet> sendQueue
    = new  ArrayBlockingQueue<Packet>(10);
    private ArrayBlockingQueue<Packet> receiveQueue
    = new  ArrayBlockingQueue<Packet>(10);
    /**
     * Neither the timeout nor the retry count is read in this class; they are only stored and
     * returned.
     */
    private long timeoutMs = 500; // 500 ms
    private int retryCount = 20;
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Ids in insertion order; rememberId evicts the oldest once 100 are held.
     */
    private LinkedHashSet<Long> seenIds = new LinkedHashSet<Long>(100);
    private int ttl = 255;
    /**
     * Runs on receiveThread until stop() interrupts it; take() then throws and the loop ends.
     */
    private Runnable receiveLoop = new Runnable() {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Packet item = receiveQueue.take();
                    processReceived( item );
                } catch (InterruptedException ex) {
                    break;
                }
            } 
        }
    };

    private Runnable sendLoop = new Runnable() {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Packet item = sendQueue.take();
                    transmit(item);
                } catch (InterruptedException ex) {
                    break;
                }
            } 
        }
    };

    private Thread receiveThread = null;
    private Thread sendThread = null;


    /**
     * Registers NETKEY only when lookupKey throws IndexOutOfBoundsException, so a key already
     * registered is kept.
     */
    private MeshTransportLayer() {
        ChecksumUtil.registerKey("MASPKEY",
                                 "","\0MASP");
        try {
            ChecksumUtil.lookupKey("NETKEY");
        } catch (IndexOutOfBoundsException ex) {
            ChecksumUtil.registerKey("NETKEY",
                                     "PLACEHOLDERKEY16","\0MCP");
        }
        ChecksumUtil.wipeKeys();
    }

    /**
     * Returns the instance of the Transport Layer object.
     * @return the instance.
     */
    public static MeshTransportLayer getInstance() {
        if (instance == null) {
            instance = new MeshTransportLayer();
        }
        return instance;
    }

    public void setTimeoutMs( long t ) {
        timeoutMs = t;
    }
    public long getTimeoutMs() {
        return timeoutMs;
    }
    public void setRetryCount( int c ) {
        // Stores one more than asked, so setRetryCount(3) makes getRetryCount() return 4.
        retryCount = c+1;
    }
    public int getRetryCount() {
        return retryCount;
    }
    void start() {
        // compareAndSet makes a second start() a no-op, so only one pair of worker threads exists.
        if (running.compareAndSet(false, true)) {
            receiveThread = new Thread(receiveLoop);
            sendThread =  new Thread(sendLoop);
            receiveThread.start();
            sendThread.start();
        }
    }
    void stop() {
        if (running.compareAndSet(true, false)) {
            receiveThread.interrupt();
            sendThread.interrupt();
            receiveThread = null;
            sendThread = null;
            // Clearing the singleton means the next getInstance() builds a new layer, with new
            // queues and its keys registered again.
            instance = null;
        }
    }

    public void receivePacket( Packet packet ) {
        try {
            if (receiveQueue!=null && packet != null) {
                // put() blocks while 10 packets are waiting. If the wait is interrupted, the
                // packet is lost without any log.
                receiveQueue.put(packet);
            }
        } catch (InterruptedException ex) {
            // interrupted; the packet is not queued
        }
    }

    void sendPacket( Packet packet ) {
        try {
            if (sendQueue!=null && packet != null) {
                sendQueue.put(packet);
            }
        } catch (InterruptedException ex) {
            // interrupted; the packet is not queued
        }
    }

    private synchronized void rememberId(long id) {
        // Access to this needs to be serialized. 
        if (seenIds.size() >= 100) {
            // Adding one more would exceed the maximum allowed
            seenIds.remove(seenIds.iterator().next());
            seenIds.add(id); 
        } else {
            seenIds.add(id);
        }
    }

    void processReceived(final Packet packet) {

        // The packet must hold at least one payload byte plus 9 trailer bytes, and at most 27
        // bytes. A 27-byte packet gives 18 payload bytes, the MAC at 18–25 and the hop byte at 26.
        if ( packet.getLength()-9 <= 0 ) {
            Log.w("Mesh:MTL","Invalid packet received. Too short. Packet dropped.");
            return;
        }
        if ( packet.getLength() > 27 ) {
            Log.w("Mesh:MTL","Invalid packet received. Too long. Packet dropped.");
            return;
        }

        byte[] data = packet.getBytes(0,packet.getLength()-9,false);
        // The 8 MAC bytes, read as a long, are the packet id. transmit reads them with the same
        // byte-order flag, so an echoed packet yields the same id.
        long pid = packet.getLong(data.length,8,false);

        // check whether we've seen this packet already
        synchronized(this) {
            if (seenIds.contains(pid)) {
                // Packet already seen, drop.
                return;
            }
        } // releases the sync as early as possible
        
        rememberId(pid);

        byte[] mac = packet.getBytes(data.length,8,false);
        byte srcHops = packet.getByte(data.length+8);
        // The MAC covers the still-encrypted payload, matching transmit, which MACs encdata.
        byte[] newmac = ChecksumUtil.computeMac("NETKEY",data);
        Packet newpkt;
        if (newmac != null && Arrays.equals(mac,newmac)) {
            Log.d("Mesh:MTL","MCP RX ENC: " + ByteUtils.toHexString(packet.getData()));
            // MCP needs the full 8-byte header (nonce, source, destination, opcode at index 7).
            if (data.length < 8) {
                Log.e("Mesh:MTL","Bad MCP packet received. Length is too short " +
                      "(length= "+data.length+")" );
                return;
            }
            try {
                // McpLayer decrypts and copies the plaintext back into data in place, so the logs
                // and newpkt below see the decrypted bytes.
                McpLayer.getHandler().handleIncomingBytes(data);
            } catch (CryptoException e) {
                Log.e("Mesh:MTL","Failed to decrypt MCP packet. Dropped.");
                return;
            }
            Log.d("Mesh:MTL",String.format("MCP RX: op:%s data:%s", String.format("0x%x",data[7]), ByteUtils.toHexString(data) + String.format(" packet id: 0x%x",packet.getPacketId())));
            newpkt = new Packet(Packet.PacketType.MCP,
                                         data,
                                         packet.getRssi(),
                                         srcHops,
                                         packet.getPacketId());
            McpLayer.getHandler().enqueueReceived( newpkt );
        } else {
            // Only tried when the NETKEY MAC fails. On a miss, newmac holds the MASPKEY result,
            // which is what the drop log prints.
            newmac = ChecksumUtil.computeMac("MASPKEY",data);
            if (newmac != null && Arrays.equals(mac,newmac)) {
                AssociationThread.getHandler().handleIncomingBytes(data);
                Log.d("Mesh:MTL",String.format("MASP RX: op:%s data:%s", String.format("0x%x",data[0]), ByteUtils.toHexString(data) + String.format(" packet id: 0x%x",packet.getPacketId())));
                newpkt = new Packet(Packet.PacketType.MASP,
                                             data,
                                             packet.getRssi(),
                                             srcHops,
                                             packet.getPacketId());
                AssociationThread.getHandler().enqueueReceived( newpkt );
            } else {
                Log.d("Mesh:MTL","Packet not for MCP or MASP. Dropped." 
                           );
                Log.d("Mesh:MTL","Packet is: " + ByteUtils.toHexString(data) + " hmac: " + ByteUtils.toHexString(newmac) );
            }
        }
    }

    void transmit(Packet packet) {

        byte[] data = null;
        byte[] encdata = null;
        byte[] mac = null;
        // The narrowing cast keeps the low 8 bits, so the default 255 is sent as 0xff.
        byte hops = (byte)ttl;
        
        if (packet.getType() == Packet.PacketType.MASP) {
            Log.d("Mesh:MTL",String.format("MASP TX: op:%s data:%s", String.format("0x%x",packet.getData()[0]), ByteUtils.toHexString(packet.getData())));
            encdata = AssociationThread.getHandler().filterOutgoing( packet.getData() );
            if (encdata != null) {
                mac = ChecksumUtil.computeMac("MASPKEY",
                                              encdata);
            }
        } else if (packet.getType() == Packet.PacketType.MCP) {
            Log.d("Mesh:MTL",String.format("MCP TX: op:%s data:%s", String.format("0x%x",packet.getData()[7]), ByteUtils.toHexString(packet.getData())));
            encdata = null;
            try {
                encdata = McpLayer.getHandler().filterOutgoing( packet.getData() );
            } catch (CryptoException ex) {
                // we'll put null and catch in next block
            }
            if (encdata != null) {
                mac = ChecksumUtil.computeMac("NETKEY",
                                              encdata);
            }
        } else {
            // A packet of any other type has no encryption step, so it reaches the drop branch
            // below.
            encdata = null;
        }

        // Covers a failed MCP encryption, a null MASP result and an unknown packet type; the
        // packet is discarded, not retried.
        if ( encdata == null || mac == null ) { // drop
            Log.e("Mesh:MTL","Encryption failed! Packet not sent.");
        } else { // Encryption success
            data = new byte[ encdata.length+9 ];
            long myid = ByteUtils.bytesToLong(mac,0,8,false);
            // Remember our own packet so that it is dropped if it comes back
            rememberId(myid);
            System.arraycopy( encdata,0, data, 0, encdata.length ); 
            System.arraycopy( mac, 0, data, encdata.length, 8 ); 
            // The result is encdata, then the MAC at encdata.length, then the hop byte last, the
            // layout processReceived expects.
            data[ data.length-1 ] = hops;
            Log.d("Mesh:MTL","TX ENC: " + ByteUtils.toHexString( data ));
            MeshCore.getInstance().sendBytes(data);
        }
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl( int ttl ) {
        // No range check; transmit casts to byte, so 256 would go out as 0.
        this.ttl = ttl;
    }
}
