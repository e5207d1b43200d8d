package com.calterex.internal.mesh_le;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The {@code StateMachine} class is the parent class for more detailed technology specific
 * state machines.
 * <p>
 * <p>Each transaction of packets between a pair of {@code Devices} is handled by a {@code StateMachine}.
 * The {@code StateMachine} keeps track of the state of the current transaction, and
 * executes (if defined) states entry actions and actions
 * based on the current state and the incoming/outgoing event (on reception or transmission of a packet).
 * <p>
 */

abstract class StateMachine extends Thread {

    // State IDs shared with the upper layer
    static final int STATE_IDLE = 0;
    /**
     * In this state incoming packets bypass the states map and go to handleExpectedPacket, which
     * completes the transaction only on the expected opcode.
     */
    static final int STATE_MESSAGE_PROCESSOR = 1;

    // Messages handled by the internal looper handler
    private static final int MSG_SEND_PACKET = 1;
    private static final int MSG_EVENT = 2;
    private static final int MSG_CANCEL = 3;

    // Messages sent to the reply handler
    private static final int REPLY_TRANSACTION_COMPLETE = 3;
    /**
     * Sent when a non-forced cancel arrives while the current state is not flagged active;
     * UpperLayer forwards unknown message codes like this one to its own reply handler.
     */
    private static final int REPLY_WAITING_CANCEL = 225;

    //Local cache for current state. This is updated at setState() and reset()
    private int currentState;
    private Handler looperHandler; // The StateMachine internal looper handler
    private Handler replyHandler;
    private boolean retryEnabled;
    private int deviceId;
    private boolean sendLockHeld;

    //State meta data
    private boolean stateActive;
    // Packet awaiting processor ack/response
    private Packet pendingPacket;
    private long machineId;

    // Data stored by the state machine betwwen states
    // It will be filled by the state machine to be used in more
    // than one state
    private Bundle stateData;

    // Data used to store the expected opcode for the sent packet
    private int expectedOpcode;
    private int expectedClientResponse;

    private int uniqueHandle; // the handle of the active transaction

    private long lastPacketId;

    // All the transaction states with their defined actions
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, TransactionState> states;
    private int idleState;

    // Timer to resend the message
    private final Runnable resendTask = new Runnable() {
        // Runs on the looper thread because it is only posted through looperHandler, so it never
        // races the message handler.
        public void run() {
            if (retryEnabled && pendingPacket != null && pendingPacket.getRetriesLeft() > 0) {
                Log.d("Mesh:StateMachine","Resend");
                onResend(pendingPacket);
                // Resending with the unchanged currentState makes setState a no-op, so the entry
                // action does not run again; the send path re-arms this timer.
                sendPacket(pendingPacket, currentState, expectedOpcode, expectedClientResponse, uniqueHandle, stateData);
            } else {
                // Out of retries, or retry disabled: report the timeout and then finish, which
                // returns to idle and releases the send lock.
                Log.d("Mesh:StateMachine","Transaction timed out with state machine " + String.format("0x%x", getMachineId()));
                onTimeout();
                completeTransaction();
            }
        }
    };

    StateMachine(int idleState, int deviceId, long machineId, Handler replyHandler) {
        stateActive = false;
        states = new HashMap<>();
        // idleState must be assigned before reset() below, because reset copies it into
        // currentState.
        this.machineId = 0;  // Set the machine ID to zero and later the reset will be called
        expectedOpcode = 0;
        expectedClientResponse = 0;
        uniqueHandle = 0;
        lastPacketId = 0;
        this.idleState = idleState;
        this.replyHandler = replyHandler;

        //to force a deviceId to be set begin the machine
        reset(deviceId, machineId);
    }

    /**
     * Blocks until run() has created the handler, so calling this on a machine whose thread never
     * started waits forever.
     */
    void quitLooper(){
        getLooperHandler().getLooper().quit();
    }

    /**
     * Cancel the active transaction
     *
     * @param forceCancel will cancel the transaction even if there is an entry action running.
     */
    void sendCancel(boolean forceCancel) {
        // Posted to the looper thread so a cancel is handled in order with sends and received
        // events.
        Message msg = Message.obtain(getLooperHandler(), MSG_CANCEL);
        Bundle messageBundle = new Bundle();
        messageBundle.putBoolean("FORCECANCEL", forceCancel);
        msg.setData(messageBundle);
        msg.sendToTarget();
    }

    /**
     * Handles the a cancel request
     *
     * @param forceCancel will cancel the transaction even if there is an entry action running.
     */
    private void onCancel(boolean forceCancel) {
        // Cancel straight away when forced or when the state is flagged active,
        // otherwise tell the replyHandler that the cancel is waiting.
        if (stateActive || forceCancel) {
            // Cancel now: the subclass notifies the user first, then the machine returns to idle
            // and reports completion.
            Log.d("Mesh:StateMachine","Transaction was cancelled");

            onCancelled();
            completeTransaction();
        } else {
            // Call onCancelWaiting to the replyHandler
            Message msg = Message.obtain(getReplyHandler(), REPLY_WAITING_CANCEL);
            Bundle messageBundle = new Bundle();
            messageBundle.putInt("MESHREQUESTID", getUniqueHandle());
            msg.setData(messageBundle);
            msg.sendToTarget();
        }
    }

    /**
     * Resets the machine to the idle state for a new transaction
     */
    void reset(int deviceId, long machineId) {
        // Puts the machine into the idle state without running the idle entry action. stateData
        // and the expected opcodes keep their old values until the next send overwrites them.
        currentState = idleState;
        stateActive = false;
        this.machineId = machineId;
        uniqueHandle = 0;
        this.deviceId = deviceId;
        // Retry comes back on at every reset, so setRetryEnabled(false) lasts only for the current
        // transaction.
        retryEnabled = true;  // By default retry is used
        sendLockHeld = false; // Set the sendlockheld to false
        pendingPacket = null; // Pending packet is zerod
    }

    long getMachineId() {
        return machineId;
    }

    int getDeviceId() { return deviceId; }

    int getUniqueHandle() {
        return uniqueHandle;
    }

    /**
     * Create a new state with no priority
     *
     * @param stateId  the state to add the new state too
     * @param stateTag the user friendly name of the state
     * @return TransactionState the newly created TransactionState
     */
    TransactionState addState(int stateId, String stateTag) {
        TransactionState state = new TransactionState(stateTag);
        // Registering the same stateId twice replaces the earlier state.
        states.put(stateId, state);

        return state;
    }

    /**
     * Create a new state with a priority
     *
     * @param stateId  the state to add the new state too
     * @param stateTag the user friendly name of the state
     * @param priority the priority of the state
     * @return TransactionState the newly created TransactionState
     */
    TransactionState addStateWithPriority(int stateId, String stateTag, int priority) {
        TransactionState state = new TransactionState(stateTag, priority);
        states.put(stateId, state);

        return state;
    }

    Handler getReplyHandler() {
        return replyHandler;
    }

    void setRetryEnabled(boolean enableRetry) {
        retryEnabled = enableRetry;
    }

    /**
     * Send the packet with customizable response opcode
     *
     * @param packet - packet to send
     * @param expectedRspOpcode - The response opcode expected from the other side
     */
    void sendPacket(Packet packet, int sendMsgStateId, int expectedRspOpcode, int expectedClientResponse, int uniqueHandle, Bundle aStateData) {
        // Set on the caller's thread before posting, so the entry action run by setState on the
        // looper thread receives this bundle.
        this.stateData = aStateData;
        // Forward message to state machine looper handler
        Message msg = Message.obtain(getLooperHandler(), MSG_SEND_PACKET);

        // The keys below must match the ones read in StateMachineHandler for MSG_SEND_PACKET.
        Bundle messageBundle = new Bundle();
        messageBundle.putParcelable("PACKET", packet);
        messageBundle.putInt("STATEID", sendMsgStateId);
        // Add the expected opcode from the other side
        messageBundle.putInt("EXPECTEDRSPOP", expectedRspOpcode);
        // Add the handle to the state machine
        messageBundle.putInt("UNIQUEHANDLE", uniqueHandle);
        // Add the response from the client , could be ack, response or  packet timeout
        messageBundle.putInt("CLIENTRESPONSE", expectedClientResponse);
        msg.setData(messageBundle);
        msg.sendToTarget();
    }

    /**
     * The event on reception of a CSR Mesh event (parsed and valid). If found, the action corresponding to this event will be run
     * For efficiency reason, only parsed mesh message should be passed here, e.g. processor replies, network events etc...
     *
     * @param packet The received Packet.
     */
    void receivePacket(Packet packet) {
        // Forward message to state machine looper handler
        Message msg = Message.obtain(getLooperHandler(), MSG_EVENT);
        Bundle messageBundle = new Bundle();
        messageBundle.putParcelable("PACKET", packet);
        msg.setData(messageBundle);
        msg.sendToTarget();
    }

    //Sets the state of the state machine
    void setState(int newState) {
        // The entry action runs only on an actual change of state. Re-entering the current state
        // does nothing.
        if (currentState != newState) {
            if (newState == STATE_MESSAGE_PROCESSOR) {
                Log.d("Mesh:StateMachine","New state: STATE_MESSAGE_PROCESSOR");
            } else {
                // Prints the TransactionState name through its toString, or "null" if the id is
                // not registered.
                Log.d("Mesh:StateMachine","New state: " + states.get(newState));
            }
            currentState = newState;

            // Default to the state not being active
            stateActive = false;
            TransactionState state = states.get(currentState);

            if (state!=null) {
                stateActive = state.isActive();
                EntryAction action = state.getEntryAction();

                if (action != null) {
                    Log.d("Mesh:StateMachine","Executing state entry action");
                    // The entry action runs synchronously on the looper thread after currentState
                    // is updated. Any packet it sends is queued behind the current message.
                    action.execute(stateData);
                }
            }
        }
    }

    //get state
    int getCurrentState() {
        return currentState;
    }

    int getExpectedOpcode() {
        return expectedOpcode;
    }

    int getClientResponse() {
        return expectedClientResponse;
    }

    int getRemoteDeviceId() {
        if (stateData != null) {
            // Returns -1 both when no state data is set and when it has no DeviceIdSrc entry.
            return stateData.getInt("DeviceIdSrc", -1);
        } else {
            return -1;
        }
    }

    boolean isStateActive() {
        return stateActive;
    }

    //The following functions must be implemented by the inherited classes
    abstract int classifyEvent(Packet packet);

    /**
     * Handles timeout from the the state machine.
     */
    abstract void onTimeout();

    /**
     * Handles updating the user application when a transaction is cancelled
     */
    abstract void onCancelled();

    /**
     * Handles resend functionality
     */
    abstract void onResend(Packet p);

    /**
     * Must run on the looper thread, since cancelResendTimer uses looperHandler directly.
     */
    void completeTransaction() {
        Log.d("Mesh:StateMachine", String.format("Transaction complete with state machine 0x%x last sent packet id:0x%x",
                getMachineId(), lastPacketId));

        // The timer is cancelled and the pending packet dropped before going idle, so a resend
        // cannot fire once the transaction has ended, nor be re-armed by a packet arriving idle.
        cancelResendTimer();
        pendingPacket = null;
        // Set the state to idle
        setState(idleState);
        // The lock is released only by the machine that took it, and only once per transaction.
        if(sendLockHeld){
            //release the send lock
            MeshCore.getInstance().setSendLock(false);
            sendLockHeld = false;
        }

        // This is sent last, so the receiver sees the machine already idle and unlocked.
        Message msg = Message.obtain(replyHandler, REPLY_TRANSACTION_COMPLETE);
        Bundle messageBundle = new Bundle();
        messageBundle.putLong("MACHINEID", getMachineId());
        messageBundle.putInt("RXDEVICEID", getDeviceId());
        msg.setData(messageBundle);
        msg.sendToTarget();
    }

    private void dispatchEvent(Packet packet) {
        // 'currentState' is the common state member. This state is the current state.
        int event = classifyEvent(packet);
        Log.d("Mesh:StateMachine", "Event is 0x" + String.format("%02x", event));

        if (currentState == STATE_MESSAGE_PROCESSOR) {
            handleExpectedPacket(packet, event);
        } else {
            // An event arriving in STATE_IDLE starts a remote-initiated transaction. Resetting
            // clears the handle, pending packet and lock flag but keeps the ids.
            if (currentState == STATE_IDLE) {
                // Trying to receive a request from remote, reset mesh state machine with it's device ID.
                reset(getDeviceId(), getMachineId());
            }
            // Precondition: every state the machine can be in, other than the message processor,
            // must be registered; a missing one makes getAction fail on null.
            TransactionState state = states.get(currentState);

            // get the event action
            int opcode = event & 0xFFFF;
            EventAction action = state.getAction(opcode);

            if (action != null) {
                // handle event action
                Packet newPacket = action.handle(packet, stateData, opcode);

                // send new outgoing packet if we got it
                if (newPacket != null) {
                    // A reply sent from inside a state keeps the machine in that state and expects
                    // no particular response opcode.
                    sendPacket(newPacket, currentState, 0, expectedClientResponse, uniqueHandle, stateData);
                }
            } else {
                // If state action is idle then send the transaction complete.
                if(currentState == idleState){
                    completeTransaction();
                }
                Log.d("Mesh:StateMachine", "No action for event, packet ignored.");
            }
        }
    }

    /**
     * This handles incoming packets when in the message processor state. If the expected opcode matches
     * the received event type and the packet is handled, the transaction is completed.
     *
     * @param packet    The packet received from the device.
     * @param eventCode The event code of the packet, this matches the opcode returned in the opcode packet.
     */
    private void handleExpectedPacket(Packet packet, int eventCode) {
        // The registry is consulted only when the opcode matches. The transaction ends only if the
        // registry reports the packet handled; otherwise the resend timer keeps running.
        if (eventCode == expectedOpcode && McpHandlerRegistry.dispatch(eventCode, replyHandler, uniqueHandle, packet)) {
            completeTransaction();
        } else {
            // If the packet wasn't meaningful ignore it and log.
            Log.d("Mesh:StateMachine", "Packet not expected, ignored. Expected opcode was " + String.format("0x%x", expectedOpcode));
        }
    }

    @Override
    public void run() {
        // The looper must be prepared before the handler is created so the handler binds to this
        // thread.
        Looper.prepare();
        synchronized (this) {
            looperHandler = new StateMachine.StateMachineHandler(this);
            // Let anyone who's interested know we started successfully
            notifyAll();
        }
        Looper.loop();
    }

    /**
     * Callers on other threads block here until run() has published the handler. An interrupt is
     * swallowed and the wait resumes.
     */
    private synchronized Handler getLooperHandler() {
        // Loop allow to retry if possibility of thread switching
        // during handler assignment
        while (looperHandler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                // No problem
            }
        }

        return looperHandler;
    }

    /**
     * The resend timer is used to resend the packet after a delay. It is restarted
     * when a packet is sent or a new event comes in.
     */
    private void restartResendTimer() {
        // Cancelling first keeps at most one resend pending per machine.
        cancelResendTimer();

        if (pendingPacket != null) {
            // Only called on the looper thread, where looperHandler is already set.
            looperHandler.postDelayed(resendTask, pendingPacket.getResendDelay());
        }
    }

    private void cancelResendTimer() {
        looperHandler.removeCallbacks(resendTask);
    }

    /**
     * State machine handler class
     */
    private static class StateMachineHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding the machine alive; every use assumes
         * the machine still exists.
         */
        private final WeakReference<StateMachine> owner;

        StateMachineHandler(StateMachine machine) {
            this.owner = new WeakReference<>(machine);
        }

        @Override
        public void handleMessage(Message msg) {
            Packet packet;

            switch (msg.what) {
                case MSG_CANCEL:
                    owner.get().onCancel(msg.getData().getBoolean("FORCECANCEL"));
                    break;
                case MSG_SEND_PACKET:
                    packet = msg.getData().getParcelable("PACKET");
                    int sendMessageState = msg.getData().getInt("STATEID");
                    int expectedRspOp = msg.getData().getInt("EXPECTEDRSPOP");
                    int expectedReply = msg.getData().getInt("CLIENTRESPONSE");
                    final int uniqueHandle = msg.getData().getInt("UNIQUEHANDLE");

                    if (packet == null) {
                        Log.w("Mesh:StateMachine", "NULL pointer when processing packet to send.");
                    } else {
                        Log.d("Mesh:StateMachine", String.format("State machine id 0x%x", owner.get().deviceId) + " Sending packet " +
                                ByteUtils.toHexString(packet.getData()));
                        owner.get().lastPacketId = packet.getPacketId();
                        // The packet is transmitted before the transaction fields are recorded. A
                        // null packet above changes nothing and arms no timer.
                        MeshTransportLayer.getInstance().sendPacket(packet);
                        // A send in STATE_IDLE is one-shot: no send lock and no resend timer, and
                        // completion is reported at once.
                        if (sendMessageState != STATE_IDLE) {
                            // Resends pass through here too; the flag stops the lock from being
                            // requested twice in one transaction.
                            if (!owner.get().sendLockHeld) {
                                //request the sendlock if not held currently
                                MeshCore.getInstance().setSendLock(true);
                                owner.get().sendLockHeld = true;
                            }
                            packet.markSent();
                            owner.get().pendingPacket = packet;
                            owner.get().expectedOpcode = expectedRspOp;
                            owner.get().expectedClientResponse = expectedReply;
                            owner.get().uniqueHandle = uniqueHandle;
                            // The expected opcode, response and handle are stored before setState,
                            // so the entry action can already read them.
                            owner.get().setState(sendMessageState);
                            // Start the resend timer as a sequential packet is expected
                            owner.get().restartResendTimer();
                        } else {
                            // This was a one shot transaction
                            owner.get().completeTransaction();
                        }
                    }
                    break;
                case MSG_EVENT:
                    packet = msg.getData().getParcelable("PACKET");

                    if (packet == null) {
                        Log.w("Mesh:StateMachine", "NULL pointer when processing received packet.");
                    } else {
                        owner.get().lastPacketId = packet.getPacketId();
                        // Any incoming packet postpones the resend, even one that is ignored. If
                        // dispatch completes the transaction, completeTransaction cancels the
                        // timer again.
                        owner.get().restartResendTimer();
                        owner.get().dispatchEvent(packet);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
