package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An UpperLayer class acts as an abstract representation for higher layers that are not dependent on each device.
 * The UpperLayer needs to be instantiated with a StateMachine that interprets the validity of the received packets.
 *
 * UpperLayer methods and threads are implemented to respond to incoming and outgoing packets
 *
 * @see StateMachine
 */
abstract class UpperLayer extends Thread {
    // Messages handled by the UpperLayer handler
    private static final int MSG_RECEIVE_PACKET = 1;
    private static final int MSG_SEND_PACKET = 2;
    private static final int MSG_TRANSACTION_COMPLETE = 3;

    // Generator for the unique request IDs
    private static AtomicInteger requestCounter = new AtomicInteger(1);

    private enum Direction {SEND, RECEIVE}

    Handler replyHandler;
    private boolean parallelAllowed;
    private AtomicBoolean running;
    /**
     * activeMachines, machineCount, idleMachines and pendingRequests are not created here and must
     * be assigned before the first packet is queued.
     */
    Map<Long, StateMachine> activeMachines;
    AtomicInteger machineCount;
    Handler handler;
    List<StateMachine> idleMachines;
    List<PendingRequest> pendingRequests;

    UpperLayer(boolean parallel) {
        // Null until startWithReplyHandler supplies it.
        replyHandler = null;  // initialising to null as we a service connection is not guarenteed
        parallelAllowed = parallel;
        running = new AtomicBoolean(false);
    }

    /**
     * Start the UpperLayerStateMachine
     * @param replyHandler The handler to send the update packets to
     */
    void startWithReplyHandler(Handler replyHandler){
        this.replyHandler = replyHandler;

        // The flag makes concurrent start calls start the thread once. The NEW check avoids the
        // IllegalThreadStateException a second Thread.start would throw.
        if (running.compareAndSet(false, true)) {
            if (this.getState() == State.NEW) {
                super.start();
            }
        }
    }

    /**
     * Set up looper in the processor thread
     */
    @Override
    // Processor thread
    public void run() {
        // The looper must be prepared before the handler is created; notifyAll wakes callers
        // blocked in getHandler.
        Looper.prepare();
        synchronized (this) {
            handler = new UpperLayer.UpperLayerHandler(this);
            // Let anyone who's interested know we started successfully
            notifyAll();
        }
        Looper.loop();
    }

    /**
     *  Stop the UpperLayerStateMachine and release all its references
     */
    void shutdown(){
        // Each machine's looper is quit and all bookkeeping cleared before this thread's own
        // looper stops. Pending requests are discarded without notice.
        if(running.compareAndSet(true, false)){
            for (StateMachine machine : new ArrayList<StateMachine>(activeMachines.values())) {
                machine.quitLooper();
            }
            for (StateMachine machine : new ArrayList<StateMachine>(idleMachines)) {
                machine.quitLooper();
            }

            activeMachines.clear();
            idleMachines.clear();
            pendingRequests.clear();

            // Quit this threads looper
            getHandler().getLooper().quit();
            interrupt();
        }
    }

    /**
     * Synchronized function to get the current handler
     * @return Handler the current handler of this
     * UpperLayerStateMachine
     */
    private synchronized Handler getHandler() {
        // Loop allow to retry if possibility of thread switching
        // during handler assignment
        while (handler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                // No problem
            }
        }

        return handler;
    }

    /**
     * Receive a CSR mesh packet, this should only be
     * called when  the packet is valid
     */
    void enqueueReceived(Packet packet) {
        // Forward message to UpperLayerStateMachine handler thread
        Message msg = Message.obtain(getHandler(), MSG_RECEIVE_PACKET);

        Bundle messageBundle = new Bundle();
        messageBundle.putInt("RXDEVICEID", getReceiverDeviceId(packet));
        messageBundle.putParcelable("PACKET", packet);

        msg.setData(messageBundle);
        msg.sendToTarget();
    }

    /**
     * Send the packet without queuing
     */
    void transmitPacket(Packet packet) {
        // Send the raw packet
        MeshTransportLayer.getInstance().sendPacket(packet);
    }

    /**
     * Send a CSR mesh packet, this should only be called when
     * the packet is valid
     * @return int the unique request ID for the packet
     */
    int enqueueSend(Packet packet, int sendMessageStateId, Bundle stateData, int expectedClientResponse) {
        // getHandler blocks until this thread's looper is up.
        Message msg = Message.obtain(getHandler(), MSG_SEND_PACKET);

        Bundle messageBundle = new Bundle();
        int deviceId = getPacketDeviceId(packet);
        // The id is drawn before posting so the caller can pass it to cancelRequest right away.
        int requestId = nextRequestId();

        messageBundle.putInt("RXDEVICEID", deviceId);
        messageBundle.putParcelable("PACKET", packet);
        messageBundle.putInt("STATEID", sendMessageStateId);
        messageBundle.putInt("UNIQUEREQUESTID", requestId);
        // The key must match the one read in UpperLayerHandler, including its spelling.
        messageBundle.putInt("EXPECTEDCLIENTRESPONSED", expectedClientResponse);
        // stateData may be null; the key is still stored, and the handler then reads null.
        messageBundle.putBundle("STATEDATA", stateData);

        msg.setData(messageBundle);
        msg.sendToTarget();

        return requestId;
    }

    /**
     * Send a packet expecting a message processor response
     * @return int the unique request ID for the packet
     */
    int enqueueProcessorRsp(Packet packet, int expectedMessageProcessorResponse){
        Message msg = Message.obtain(getHandler(), MSG_SEND_PACKET);

        Bundle messageBundle = new Bundle();
        int deviceId = getPacketDeviceId(packet);
        int requestId = nextRequestId();

        messageBundle.putInt("RXDEVICEID", deviceId);
        messageBundle.putParcelable("PACKET", packet);
        messageBundle.putInt("UNIQUEREQUESTID", requestId);
        // The machine will route replies through handleExpectedPacket instead of its state table.
        messageBundle.putInt("STATEID", StateMachine.STATE_MESSAGE_PROCESSOR);
        messageBundle.putInt("EXPECTEDPROCESSORRSP", expectedMessageProcessorResponse);

        msg.setData(messageBundle);
        msg.sendToTarget();

        return requestId;
    }

    /**
     * Send a packet expect a reply of msbyte:lsbyte as a two byte response
     * @param packet The packet to send
     * @param msByte the msByte of the response opcode
     * @param lsByte the lsByte of the response opcode
     * @return int the unique request ID for the packet
     */
    int enqueueSendOpcode(Packet packet, byte msByte, byte lsByte){
       // Masking stops sign extension, e.g. msByte 0x12 and lsByte 0xF4 give 0x12F4 rather than a
       // negative value.
       return enqueueProcessorRsp(packet, ((msByte & 0xff) << 8) | (lsByte & 0xff));
    }

    public static int nextRequestId() {
        int val = requestCounter.getAndIncrement();
        // 0 is never handed out: machine handles reset to 0 and received transactions use 0, so
        // cancelActive would match idle machines. After wrapping past Integer.MAX_VALUE, ids are
        // negative until 0 is skipped.
        if(val == 0){
            return requestCounter.getAndIncrement();
        }

        return val;
    }

    /**
     * Queue a MeshTransaction as a pending request
     */
    private void addPendingRequest(Direction direction, int deviceId, Packet packet, int stateId, int expectedProcessorRsp, int expectedClientRsp, int requestId, Bundle stateData) {
        PendingRequest request = new PendingRequest(direction, deviceId, packet, stateId, expectedProcessorRsp, expectedClientRsp, requestId, stateData);

        pendingRequests.add(request);
    }

    /**
     * Start a new MeshTransaction or queue it as
     * a PendingRequest
     */
    private void startTransaction(Direction direction, int deviceId, Packet packet, boolean transmit, int stateId, int expectedProcessorRsp, int expectedClientRsp, int requestId, Bundle stateData) {
        StateMachine machine;
        long machineId = getMachineKey(deviceId, packet, transmit);

        // Reuses an already running machine thread. reset gives it the new device and machine ids.
        if (!idleMachines.isEmpty()) {
            machine = idleMachines.get(0);

            idleMachines.remove(0);
            machine.reset(deviceId, machineId);
        } else {
            int machineCount = this.machineCount.get();

            // If too many machines already. Create none,
            // add to pending list instead. It will be
            // picked up when a machine becomes idle
            if (machineCount >= 10) {
                addPendingRequest(direction, deviceId, packet, stateId, expectedProcessorRsp, expectedClientRsp, requestId, stateData);
                return;
            } else {
                machine = createMachine(deviceId, machineId);
                // sendPacket below blocks until this new thread has created its handler.
                machine.start();
                this.machineCount.incrementAndGet();
            }
        }

        // Registering under the machine key makes later packets for the same key go to this
        // machine, and further sends queue behind it.
        activeMachines.put(getMachineKey(deviceId, packet, transmit), machine);

        if(direction == Direction.SEND) {
            machine.sendPacket(packet, stateId, expectedProcessorRsp, expectedClientRsp, requestId, stateData);
        } else if(direction == Direction.RECEIVE){
            machine.receivePacket(packet);
        }
    }

    /**
     *
     * Cancels a MeshTransaction
     *
     * @param requestId the id of the request to cancel
     * @param forceCancel force immediate cancellation
     * @return
     * true if the request was found to cancel else false
     */
    boolean cancelRequest(int requestId, boolean forceCancel) {
        // A queued request is removed without any callback. Returning right after the removal
        // avoids continuing an iteration over a changed list.
        for (PendingRequest request : pendingRequests) {
            if (request.requestId == requestId) {
                pendingRequests.remove(request);
                return true;
            }
        }


        return cancelActive(requestId, forceCancel);
    }

    /**
     * Cancel an active state machine which is current with a request id
     * @param requestId the id of the request to cancel
     * @param forceCancel force immediate cancellation
     * @return true if a request was found to cancel else false
     */
    private boolean cancelActive(int requestId, boolean forceCancel) {
        // Matches on the handle of the running transaction. True only means a cancel was posted;
        // the machine may merely reply that the cancel is waiting.
        for (StateMachine machine : activeMachines.values()) {
            if(machine.getUniqueHandle() == requestId){
                machine.sendCancel(forceCancel);

                return true;
            }
        }

        return false;
    }

    /**
     * @param packet the packet to send
     * @return the device ID used for an outgoing packet
     */
    abstract int getPacketDeviceId(Packet packet);

    /**
     * @param packet the received packet
     * @return the device ID used for a received packet
     */
    abstract int getReceiverDeviceId(Packet packet);

    /**
     * Filter an outgoing packet
     * @param packetBytes the packet to filter
     */
    byte[] filterOutgoing(byte[] packetBytes) throws MeshException {
        // The default lets packets pass unchanged.
        return packetBytes;
    }

    /**
     * Handles incoming packet bytes
     * @param packetBytes the packet bytes to be handled
     */
    void handleIncomingBytes(byte[] packetBytes) throws MeshException {}

    /**
     * Should the packet be dropped before processing
     *
     * @param packet the packet to check
     */
    abstract boolean isDropped(Packet packet);

    /**
     * @return a unique key for the given the pair of devices and the packet
     * @param deviceId The device ID
     * @param packet The packet used to create the unique key
     */
    abstract long getMachineKey(int deviceId, Packet packet, boolean transmit);

    /**
     * Creates a new Machine with the givien device ID and Machine ID
     * @param deviceId The device ID of the other device
     * @param machineId The machine ID used by the state machine
     * @return StateMachine a newly created StateMachine
     */
    abstract StateMachine createMachine(int deviceId, long machineId);

    /**
     * The UpperLayerHandler is used to handle Send/Receive/complete
     * events from a processor state machine
     */
    private static class UpperLayerHandler extends Handler {
        private final WeakReference<UpperLayer> owner;

        UpperLayerHandler(UpperLayer newOwner) {
            this.owner = new WeakReference<>(newOwner);
        }

        @Override
        public void handleMessage(Message msg) {
            Packet packet;
            int clientResponse;  // This is used to determine if we have a response from processor etc.
            int expectedMessageProcessorResponse;
            int deviceId;
            long machineId;
            int requestId;
            switch (msg.what) {
                case MSG_SEND_PACKET:
                    // Grab the receiver device ID, required to lookup a state machine
                    deviceId = msg.getData().getInt("RXDEVICEID");
                    packet = msg.getData().getParcelable("PACKET");
                    int sendMessageStateId = msg.getData().getInt("STATEID");
                    machineId = owner.get().getMachineKey(deviceId, packet, true);
                    requestId = msg.getData().getInt("UNIQUEREQUESTID");

                    Bundle stateData = null;

                    // determine the correct method of expected response based on the type of
                    // message we are processor
                    if(sendMessageStateId == StateMachine.STATE_MESSAGE_PROCESSOR){
                        expectedMessageProcessorResponse = msg.getData().getInt("EXPECTEDPROCESSORRSP");
                        clientResponse = 0;
                    } else {
                        clientResponse = msg.getData().getInt("EXPECTEDCLIENTRESPONSED");
                        expectedMessageProcessorResponse = 0;
                    }

                    // Grab the stateData, this can be null so we need to check for this
                    if(msg.getData().containsKey("STATEDATA")) {
                        stateData = msg.getData().getBundle("STATEDATA");
                    }

                    if (packet == null) {
                        Log.w("Mesh:UPPERLAYER", "NULL pointer when processing packet to send.");
                    } else if (owner.get().activeMachines.containsKey(machineId)) {
                            // If the state machine is busy OR the last transaction hasn't been completed, ie achieved the END state.
                            // E.g. the state is expecting something else, do not handle the message. Add to pending list.
                        owner.get().addPendingRequest(Direction.SEND, deviceId, packet, sendMessageStateId, expectedMessageProcessorResponse, clientResponse, requestId, stateData);
                    } else {
                        // With parallel transactions disabled, a send arriving while any machine
                        // is active is dropped, not queued.
                        if (owner.get().parallelAllowed || owner.get().activeMachines.isEmpty()) {
                            owner.get().startTransaction(Direction.SEND, deviceId, packet, true, sendMessageStateId, expectedMessageProcessorResponse, clientResponse, requestId, stateData);
                        } else {
                            Log.d("Mesh:UPPERLAYER", "Transaction in progress and parallel transactions disabled. Packet from device " +
                                    String.format("0x%x", deviceId) + "has been dropped.");
                        }
                    }
                    break;

                case MSG_RECEIVE_PACKET:
                    deviceId = msg.getData().getInt("RXDEVICEID");
                    packet = msg.getData().getParcelable("PACKET");
                    machineId = owner.get().getMachineKey(deviceId, packet, false);

                    if (packet == null) {
                        Log.w("Mesh:UPPERLAYER", "NULL pointer when processing received packet.");
                    } else {
                        Log.d("Mesh:UPPERLAYER", "Packet from device " + String.format("0x%x", machineId) + String.format(" packet id: 0x%x", packet.getPacketId()));

                        // Filters packets that must not go through the state machine
                        if (!owner.get().isDropped(packet)) {
                            if (owner.get().activeMachines.containsKey(machineId)) {
                                // state Machine exists, update it
                                owner.get().activeMachines.get(machineId).receivePacket(packet);
                            } else {
                                if (owner.get().parallelAllowed || owner.get().activeMachines.isEmpty()) {
                                    // A received transaction starts with request id 0, so
                                    // cancelRequest cannot address it.
                                    owner.get().startTransaction(Direction.RECEIVE, deviceId, packet, false, 0, 0, 0, 0, null);
                                } else {
                                    Log.d("Mesh:UPPERLAYER", "Transaction in progress and parallel transactions disabled. Packet from device " +
                                            String.format("0x%x", machineId) + "has been dropped.");
                                }
                            }
                        } else{
                            Log.w("Mesh:UPPERLAYER", "Packet received has been dropped. " + ByteUtils.toHexString(packet.getData()));
                        }
                    }
                    break;
                case MSG_TRANSACTION_COMPLETE:
                    // Get the machine ID from the message
                    machineId = msg.getData().getLong("MACHINEID");
                    deviceId = msg.getData().getInt("RXDEVICEID");  // get the device ID from the message

                    // Remove the machine from the active and add it to the inactive
                    // Remove the machine from the current Transaction hashmap
                    StateMachine machine = owner.get().activeMachines.remove(machineId);
                    // Null when the machine id is not active, e.g. after shutdown() cleared the map.
                    if (machine != null) {
                        owner.get().idleMachines.add(machine);
                    }

                    // If we have pending requests, search and see if any are
                    // waiting
                    if (!owner.get().pendingRequests.isEmpty()) {
                        int requestIndex = 0;
                        // At most one pending request is started per completion. Removing by index
                        // then breaking keeps the loop from running on a changed list.
                        for (PendingRequest request : owner.get().pendingRequests) {

                            // If this pending request to be sent to
                            // this CSR Mesh network is the same receiver
                            // then we dont need to start a machine
                            // so we move onto the next pending request
                            if(request.direction == Direction.SEND){
                                if (!owner.get().activeMachines.containsKey(owner.get().getMachineKey(request.deviceId, request.packet, true))) {
                                    // Remove the request from the list
                                    owner.get().pendingRequests.remove(requestIndex);
                                    // Start a new transaction
                                    owner.get().startTransaction(Direction.SEND, request.deviceId, request.packet, true, request.stateId, request.expectedProcessorRsp, request.expectedClientResponse, request.requestId, request.stateData);

                                    break;
                                }
                            } else  if(request.direction == Direction.RECEIVE){
                                // Queued receive requests start without the active-machine check
                                // that queued sends get.
                                owner.get().pendingRequests.remove(requestIndex);
                                owner.get().startTransaction(Direction.RECEIVE, request.deviceId, request.packet, false, request.stateId, request.expectedProcessorRsp, request.expectedClientResponse, request.requestId, request.stateData);
                                break;
                            }

                            requestIndex++;
                        }
                    }

                    break;

                // If not any of the above, then we forward the reply message to underlying class.
                default: {
                    // Other codes from the machines, such as a waiting cancel, pass unchanged to
                    // the reply handler given in startWithReplyHandler.
                    Message out = Message.obtain(owner.get().replyHandler, msg.what);

                    out.setData(msg.getData());
                    out.sendToTarget();
                }
            }
        }
    }

    /**
     * A PendingRequest provides a means of holding off
     * a MeshTransaction waiting for all running transactions
     * to the given CSR Mesh network to complete.
     */
    class PendingRequest {
        /**
         * Holds a send or receive deferred because of a busy machine key or the 10-machine limit,
         * with everything needed to start it later.
         */
        Packet packet;
        int requestId;

        Direction direction;
        int deviceId; // The DeviceID for the transaction
        int stateId; // The current state ID
        int expectedClientResponse; // The client responses
        int expectedProcessorRsp; // The response expected from the processor
        Bundle stateData; // The State data for the machine

        public PendingRequest(Direction direction, int deviceId, Packet packet, int stateId, int expectedProcessorRsp, int expectedClientRsp, int requestId, Bundle stateData) {
            this.direction = direction;
            this.deviceId = deviceId;
            this.packet = packet;
            this.stateId = stateId;
            this.expectedProcessorRsp = expectedProcessorRsp;
            this.expectedClientResponse = expectedClientRsp;
            this.requestId = requestId;
            // Stored to allow for multi state state machine transactions
            if(stateData != null) {
                this.stateData = stateData;
            }
        }
    }
}
