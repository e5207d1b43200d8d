/*
 * Manages BLE bridge connections for the mesh transport. It scans for bridges, chooses which to
 * connect, runs connect, disconnect, control-point and chunked-write actions one at a time, and
 * reports connection changes to the caller's handler. Scan results arrive in onDeviceFound, which
 * either connects at once to a close device or collects candidates; scanTimeoutTask connects the
 * strongest candidate after five seconds. start must run before scanning or queueing, because it
 * creates the looper handler and the LeBearer. The running, stopping and disconnecting flags gate
 * scanning and connecting.
 */
package com.calterex.internal.mesh_le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.calterex.internal.mesh_le.leActions.ChunkedWriteLeAction;
import com.calterex.internal.mesh_le.leActions.ConnectLeAction;
import com.calterex.internal.mesh_le.leActions.ControlPointLeAction;
import com.calterex.internal.mesh_le.leActions.DisconnectLeAction;
import com.calterex.internal.mesh_le.leActions.LeAction;
import com.calterex.internal.mesh_le.wrappers.BleDevice;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class LeManager extends MeshTransport {
    /**
     * When set, only the device with this address, compared ignoring case, is connected or kept as
     * a candidate.
     */
    static String targetAddress = null;
    /**
     * Guards reading handler when messages are posted from worker threads.
     */
    private static final Object lock = new Object();
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF: {
                        // Bluetooth is off. Connections will have been lost. Reset connection state.
                        connections.clear();
                        connectedDevices.clear();

                        // Reset connection count to 0 and update the application API
                        Bundle connectionCountBundle = new Bundle();
                        connectionCountBundle.putInt("NUMCONNECTIONS", getConnectionCount());
                        notifyCallback(2, connectionCountBundle);

                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        bluetoothAdapter.disable();
                        // The adapter is disabled before the bearer's scan state is reset; a later
                        // STATE_ON broadcast calls tryStartScan.
                        gattController.resetScanState();
                        break;
                    }

                    case BluetoothAdapter.STATE_ON: {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (bluetoothAdapter != null) {
                            // Scanning resumes only if the checks in tryStartScan on running,
                            // target count, stopping and the adapter all pass.
                            tryStartScan();
                        } else {
                            Log.e("Mesh:LeManager", "Failed to get Bluetooth adapter object!");
                        }
                        break;
                    }
                }
            }
        }
    };
    /**
     * Minimum RSSI in dBm for connecting at once from onDeviceFound; a device at -60 passes, one
     * at -70 can only become a candidate.
     */
    private final int minRssi = -65;
    /**
     * setAllowConnections updates this flag and queues a control-point action for each connected
     * bridge.
     */
    boolean allowConnections = true;

    private LeBearer gattController;
    private Handler handler;
    /**
     * Action being run; it becomes null after polling an empty queue, which lets enqueueAction
     * restart processing.
     */
    private LeAction currentAction = null;
    /**
     * Actions wait here until processNextAction polls them one at a time.
     */
    private ConcurrentLinkedQueue<LeAction> actionQueue = new ConcurrentLinkedQueue<>();
    /**
     * Last value given to setDiscovering; setReconnect acts only while it is true.
     */
    private boolean discovering = false;
    /**
     * Set by setTargetConnections and cleared by stopScanning and stopManager; tryStartScan needs
     * it true.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Set through setReconnect while discovering, and cleared when discovery turns off, which also
     * stops the scan.
     */
    private AtomicBoolean autoConnect = new AtomicBoolean(false);
    /**
     * Set by stopManager; it blocks any new scan until start or setTargetConnections clears it.
     */
    private AtomicBoolean stopping = new AtomicBoolean(false);
    /**
     * While true, connect drops new connect actions and processNextAction discards queued ones;
     * message 1 also reports the stop once the last connection goes.
     */
    private AtomicBoolean disconnecting = new AtomicBoolean(false);

    /**
     * Connected bridges keyed by Bluetooth address; its size is the connection count reported to
     * callers.
     */
    private ConcurrentSkipListMap<String, BridgeConnection> connections = new ConcurrentSkipListMap<>();

    /**
     * Held weakly so this manager does not keep the caller's handler alive; a cleared reference
     * makes notifyCallback do nothing.
     */
    private WeakReference<Handler> handlerRef;
    private WeakReference<Context> contextRef;
    /**
     * Scan results from one scan window, at most one per address; cleared when a scan starts and
     * read by scanTimeoutTask.
     */
    private ArrayList<ScanRecord> candidates = new ArrayList<>();
    /**
     * True from the moment tryStartScan starts a scan until stopScanInternal runs; onDeviceFound
     * ignores results while it is false, and it keeps a second scan from starting.
     */
    private AtomicBoolean scanPending = new AtomicBoolean(false);


    /**
     * Devices with a connect started but not yet completed or lost; an entry is removed by address
     * when its connection completes or a disconnect arrives.
     */
    private List<BluetoothDevice> connectedDevices = Collections.synchronizedList(new ArrayList<BluetoothDevice>());

    private Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Locks the manager just as onDeviceFound does, so the candidate list cannot change
            // while it is sorted and read.
            synchronized (LeManager.this) {
                if (!candidates.isEmpty()) {
                    // Sorts strongest signal first, so index 0 is the best candidate.
                    Collections.sort(candidates, rssiComparator);
                    stopScanInternal();
                    connectedDevices.add(candidates.get(0).getDevice().getDevice());
                    connect(candidates.get(0).getDevice());

                } else {
                    // With no candidates yet, the scan keeps running and the check repeats five
                    // seconds later.
                    handler.postDelayed(scanTimeoutTask, 5000);
                }
            }
        }
    };


    private Comparator<ScanRecord> rssiComparator = new Comparator() {
        @Override
        public int compare(Object o, Object t1) {
            return compareByRssi((ScanRecord) o, (ScanRecord) t1);
        }

        public int compareByRssi(ScanRecord record, ScanRecord t1) {
            // Compares t1 to record, which reverses the order: records at -50 and -70 give a
            // negative result, so -50 sorts first.
            return Integer.valueOf(t1.getRssi()).compareTo(record.getRssi());
        }
    };
    private int connectionLimit;
    /**
     * Number of connections wanted; tryStartScan scans only while the connection count is below
     * it.
     */
    private int targetConnections;


    public LeManager(Context context, Handler callbackHandler, int connectionLimit) {
        super("LeManager");
        this.connectionLimit = connectionLimit;
        // The application context is stored, so the receiver and the LeBearer are not tied to a
        // shorter-lived component.
        contextRef = new WeakReference<>(context.getApplicationContext());
        handlerRef = new WeakReference<>(callbackHandler);
        // Registered here and unregistered only in stopManager.
        registerStateReceiver();
    }

    int getConnectionLimit() {
        return connectionLimit;
    }

    @Override
    public void start() {
        super.start();
        // Clears flags left by an earlier stopManager or stopScanning, so that queued connects run
        // again.
        this.disconnecting.set(false);
        this.stopping.set(false);
        // Created after super.start() on this thread's looper; every queued action and every
        // handled event runs there.
        handler = new LeMessageHandler(getLooper());
        gattController = new LeBearer(contextRef.get(), handler, null, this);
    }

    @Override
    public Bearer.TransportType getTransportType() {
        return Bearer.TransportType.BLE;
    }

    private void registerStateReceiver() {
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        contextRef.get().registerReceiver(bluetoothStateReceiver, filter);
    }

    public LeBearer getGattController() {
        return gattController;
    }

    public int getConnectionCount() {
        return this.connections.size();
    }

    private void disconnectAll() {
        for (BridgeConnection bearer : connections.values()) {
            // Disconnects are queued rather than run at once, so they wait behind any action in
            // progress.
            enqueueAction(new DisconnectLeAction(this, bearer.gatt));
        }
    }

    @Override
    public void resetConnections() {
        disconnectAll();
    }

    @Override
    void stopManager() {
        // The receiver is unregistered first, so a Bluetooth state change during shutdown no
        // longer clears state or restarts scanning.
        contextRef.get().unregisterReceiver(bluetoothStateReceiver);
        running.set(false);
        stopping.set(true);
        if (gattController != null) {
            gattController.stopAndReset();
        }

        // Set before the counts are checked, so any connect request from here on is dropped.
        disconnecting.set(true);
        // With nothing connected or connecting, message 3 reports the stop at once. With
        // connections but no pending connects, pending messages are removed and each GATT is
        // closed. While connects are still pending, nothing more happens here.
        if (connections.size() == 0 && connectedDevices.size() == 0) {
            notifyCallback(3, null);
        } else if (connections.size() > 0 && connectedDevices.size() == 0) {
            handler.removeCallbacksAndMessages(null);
            for (BridgeConnection connection : connections.values()) {
                connection.gatt.close();
            }
        }
    }

    @Override
    void connect(BleDevice device) {
        ConnectLeAction action = new ConnectLeAction(this, device);
        // While disconnecting, the action is built but never queued.
        if (!disconnecting.get()) {
            enqueueAction(action);
        }
    }

    @Override
    public void disconnect(String bluetoothAddress) {
        BridgeConnection connection = connections.get(bluetoothAddress);

        if (connection == null) {
            // Only a known connection can be disconnected; an unknown address throws.
            throw new IllegalArgumentException("Bluetooth Address not found");
        }

        enqueueAction(new DisconnectLeAction(this, connection.gatt));
    }

    public void addConnection(BridgeConnection connection) {
        String address = connection.gatt.getBleDevice().getAddress();
        // A later connection with the same address replaces the earlier entry.
        this.connections.put(address, connection);
    }

    @Override
    void setTargetConnections(int numConnections) {
        // Sets the goal and clears both stop flags before trying a scan, so this call also
        // restarts a manager halted by stopScanning.
        targetConnections = numConnections;
        running.set(true);
        disconnecting.set(false);
        stopping.set(false);
        tryStartScan();
    }

    @Override
    boolean isRunning() {
        return running.get();
    }

    @Override
    void stopScanning() {
        // Removing the pending timeout keeps it from connecting a candidate after scanning has
        // stopped.
        handler.removeCallbacks(scanTimeoutTask);
        stopScanInternal();
        running.set(false);
        // Setting disconnecting also makes processNextAction discard queued connects.
        disconnecting.set(true);
    }

    @Override
    ArrayList<String> getConnectedAddresses() {
        ArrayList<String> list = new ArrayList<>();
        for (BridgeConnection connection : connections.values()) {
            list.add(connection.gatt.getBleDevice().getAddress());
        }
        return list;
    }

    @Override
    public void setAllowConnections(boolean allow) {
        allowConnections = allow;
        updateAllConnections(allow);
    }

    public boolean isAllowConnections() {
        return allowConnections;
    }

    public void updateAllConnections(boolean allow) {
        for (BridgeConnection connection : connections.values()) {
            enqueueAction(new ControlPointLeAction(this, connection, allow));
        }
    }

    @Override
    void setDiscovering(boolean discovering) {
        // Only a change has any effect; turning discovery off also ends an auto-connect scan if
        // one was on.
        if (discovering != this.discovering) {
            this.discovering = discovering;

            if (!discovering && autoConnect.getAndSet(false)) {
                gattController.updateScanState(false);
            }
        }
    }


    boolean isAutoConnect() {
        return autoConnect.get();
    }

    private void tryStartScan() {
        // A scan starts only when running, below the target, not stopping, with an enabled adapter
        // and no scan pending; for example, a target of 2 with 1 connection passes the count
        // check.
        if (running.get() && targetConnections > connections.size() && !stopping.get()) {
            if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                // getAndSet lets only one caller start a scan; scanPending stays true until
                // stopScanInternal runs.
                if (!scanPending.getAndSet(true)) {
                    candidates.clear();
                    // The timeout is posted before the scan starts, so the first candidate check
                    // comes five seconds later.
                    handler.postDelayed(scanTimeoutTask, 5000);
                    gattController.updateScanState(true);
                }
            }
        }
    }

    @Override
    public void sendToAll(final byte[] txData) {
        for (BridgeConnection bridgeConnection : connections.values()) {
            // Each bridge gets its own chunked write action carrying the same array.
            enqueueAction(new ChunkedWriteLeAction(this, txData, bridgeConnection));
        }
    }

    @Override
    void setReconnect(boolean state) {
        // Only applies while discovery is enabled
        if (discovering) {
            autoConnect.set(state);
            gattController.updateScanState(state);
        }
    }

    @Override
    boolean setScanMode(boolean enable) {
        return gattController.updateScanState(enable);
    }


    @Override
    public void sendPacket(byte[] txData, int startTtl) {
        sendPacketInternal(txData, startTtl);
    }

    private void sendPacketInternal(byte[] txData, int startTtl) {
        // Null data is logged and dropped.
        if (txData != null) {
            // Wraps the bytes as an MTL packet with the given start TTL before writePacket sends
            // it.
            Packet packet = new Packet(Packet.PacketType.MTL, txData, startTtl);
            writePacket(packet);
        } else {
            Log.w("Mesh:LeManager", "NULL packet");
        }
    }

    private synchronized void enqueueAction(LeAction action) {
        actionQueue.add(action);

        // Only the first action queued while idle schedules processing; the others follow it.
        if (currentAction == null && actionQueue.size() == 1) {
            scheduleActionProcessing();
        }
    }

    public synchronized void processNextAction() {
        // currentAction becomes null when the queue is empty, which lets the next enqueueAction
        // schedule processing again.
        currentAction = actionQueue.poll();

        if (currentAction != null) {

            // A connect polled while disconnecting is discarded without running, and processing
            // moves on to the next action.
            if (!(currentAction instanceof ConnectLeAction) || disconnecting.get() == false) {
                currentAction.execute();
            } else {
                scheduleActionProcessing();
            }

        }
    }

    public void scheduleScanRetry() {
        // This can be called from worker threads, so handler locking is required
        synchronized (lock) {
            Handler handler = this.handler;

            if (handler != null) {
                // Message 3 makes the looper retry the scan and then run the next action.
                Message.obtain(handler, 3).sendToTarget();
            }
        }
    }

    public void scheduleActionProcessing() {
        // This can be called from worker threads, so handler locking is required
        synchronized (lock) {
            Handler handler = this.handler;

            if (handler != null) {
                // Message 0 makes the looper run processNextAction.
                Message.obtain(handler, 0).sendToTarget();
            }
        }
    }

    private Handler getCallbackHandler() {
        return handlerRef.get();
    }

    private void notifyCallback(int what, Bundle data) {
        Handler callbackHandler = getCallbackHandler();

        if (callbackHandler != null) {
            Message msg = Message.obtain(callbackHandler, what);
            // Data may be null, as it is for message 3.
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    private void sendToLooper(int what, Bundle data) {
        // Posts to this manager's own looper rather than the caller's handler, and does nothing
        // before start.
        Handler handler = this.handler;

        if (handler != null) {
            Message msg = Message.obtain(handler, what);
            msg.setData(data);
            msg.sendToTarget();
        }
    }


    @Override
    void setResponseListener(ResponseListener responseListener) {
        gattController.setListener(responseListener);
    }

    @Override
    synchronized void onDeviceFound(ScanRecord record) {
        // Results count only while a scan started by tryStartScan is pending.
        if (scanPending.get()) {
            // With no connection yet, a device not already connecting is connected at once if its
            // RSSI is at least -65 and, when targetAddress is set, its address matches; a weaker
            // device falls through and may become a candidate.
            if (connections.size() == 0) {

                if (!connectedDevices.contains(record.getDevice().getDevice())) {
                    // When as many connects are in flight as wanted, the result is ignored.
                    if (targetConnections > connectedDevices.size()) {
                        if (targetAddress != null) {
                            if (record.getDevice().getDevice().getAddress().equalsIgnoreCase(targetAddress)) {
                                if (record.getRssi() >= minRssi) {
                                    connectedDevices.add(record.getDevice().getDevice());
                                    handler.removeCallbacks(scanTimeoutTask);
                                    stopScanInternal();
                                    connect(record.getDevice());

                                    Date date = new Date(System.currentTimeMillis());
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss.SSS");
                                    Log.d("CSRmeshLibraryTest", "Connecting to close device " + record.getDevice().getAddress() + ", at :" + sdf.format(date));
                                }
                            }
                        } else {
                            if (record.getRssi() >= minRssi) {
                                connectedDevices.add(record.getDevice().getDevice());
                                handler.removeCallbacks(scanTimeoutTask);
                                stopScanInternal();
                                connect(record.getDevice());

                                Date date = new Date(System.currentTimeMillis());
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss.SSS");
                                Log.d("CSRmeshLibraryTest", "Connecting to close device " + record.getDevice().getAddress() + ", at :" + sdf.format(date));
                            }
                        }
                    } else {
                        return;
                    }
                }
            } else {
                // Once a connection exists, results are ignored after connections or pending
                // connects reach the target; otherwise they can only become candidates.
                if (connections.size() >= targetConnections || connectedDevices.size() >= targetConnections) {
                    return;
                }

            }

            // The three checks below skip devices that are connected, connecting or already a
            // candidate, so each address is listed at most once.
            for (BridgeConnection bearer : connections.values()) {
                if (bearer.gatt.getBleDevice().getAddress().compareTo(record.getDevice().getAddress()) == 0) {
                    return;
                }
            }

            if (connectedDevices.contains(record.getDevice().getDevice())) {
                return;
            }

            for (ScanRecord candidate : candidates) {
                if (candidate.getDevice().getAddress().compareTo(record.getDevice().getAddress()) == 0) {
                    return;
                }
            }
            // With targetAddress set, only the matching device is kept.
            if (targetAddress == null||record.getDevice().getAddress().equalsIgnoreCase(targetAddress)) {

                candidates.add(record);
            }


        }

    }

    private void stopScanInternal() {
        gattController.updateScanState(false);
        // Clearing scanPending lets tryStartScan start the next scan and makes onDeviceFound
        // ignore later results.
        scanPending.set(false);
    }


    /**
     * Runs on this manager's looper; codes 0, 2 and 3 are posted by this class, and each event
     * code is routed only to the kind of action it concerns.
     */
    private class LeMessageHandler extends Handler {
        LeMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Run the next queued action
                case 0: {
                    processNextAction();
                    break;
                }

                // Connection attempt finished
                case 2:
                case 4: {
                    // These events matter only to a connect in progress; for any other action they
                    // are ignored.
                    if (currentAction instanceof ConnectLeAction) {
                        // A stop requested during the connect cancels it instead of completing it.
                        if (disconnecting.get()) {
                            ((ConnectLeAction) currentAction).cancelConnection();
                            break;
                        }
                        // A true result means the connection is complete; the device then leaves
                        // the pending list, and the caller gets message 1 with its address and the
                        // new count.
                        if (currentAction.handleEvent(msg.getData())) {
                            Bundle connected = new Bundle();
                            connected.putString("DEVICEADDRESS", msg.getData().getString("DEVICEADDRESS"));
                            connected.putInt("NUMCONNECTIONS", getConnectionCount());

                            synchronized (connectedDevices) {
                                for (BluetoothDevice device : connectedDevices) {
                                    String addr = msg.getData().getString("DEVICEADDRESS");
                                    if (device.getAddress().equalsIgnoreCase(addr)) {
                                        connectedDevices.remove(device);
                                        break;
                                    }
                                }
                            }

                            // Checked again because a stop may have begun while the event was
                            // being handled.
                            if (disconnecting.get()) {
                                ((ConnectLeAction) currentAction).cancelConnection();
                                break;
                            }

                            notifyCallback(1, connected);
                            // May start the next scan if the count is still below the target.
                            tryStartScan();
                        }

                    }
                    break;
                }

                // Device disconnected
                case 1: {
                    String address;

                    if (currentAction instanceof DisconnectLeAction) {
                        currentAction.handleEvent(msg.getData());
                    } else if (currentAction instanceof ConnectLeAction) {
                        Bundle disconnectBundle = msg.getData();
                        // Marks the bundle so the connect action can tell that this event came as
                        // a disconnect.
                        disconnectBundle.putBoolean("_ Disconnecting", true);
                        currentAction.handleEvent(disconnectBundle);
                    }

                    address = msg.getData().getString("DEVICEADDRESS");
                    synchronized (connectedDevices) {
                        for (BluetoothDevice device : connectedDevices) {
                            if (device.getAddress().equalsIgnoreCase(address)) {
                                connectedDevices.remove(device);
                                break;
                            }
                        }
                    }

                    // Only a known connection produces message 2, so a failed connect leaves the
                    // reported count unchanged.
                    if (connections.remove(address) != null) {
                        Bundle data = new Bundle();
                        data.putString("DEVICEADDRESS", address);
                        data.putInt("NUMCONNECTIONS", getConnectionCount());
                        notifyCallback(2, data);
                    }

                    tryStartScan();

                    // When the last connection goes during a stop, message 3 tells the caller the
                    // stop is done.
                    if (connections.size() == 0 && (stopping.get() || disconnecting.get())) {
                        notifyCallback(3, null);
                    }

                    break;
                }

                // Retry scanning and continue with the queue
                case 3: {
                    tryStartScan();
                    scheduleActionProcessing();
                    break;
                }

                case 5:
                case 6: {
                    if (currentAction instanceof ControlPointLeAction) {
                        currentAction.handleEvent(msg.getData());
                    } else if (currentAction instanceof ConnectLeAction) {
                        // For a connect, these events are re-posted as message 2 so that the
                        // connect handling above runs.
                        sendToLooper(2, msg.getData());
                    }
                    break;
                }

                case 7: {
                    // Message 7 fails the current chunked write, 8 finishes it and 9 sends its
                    // next chunk; any other action ignores these codes.
                    if (currentAction instanceof ChunkedWriteLeAction) {
                        currentAction.fail();
                    }
                    break;
                }

                case 8: {
                    if (currentAction instanceof ChunkedWriteLeAction) {
                        currentAction.finish();
                    }
                    break;
                }

                case 9: {
                    if (currentAction instanceof ChunkedWriteLeAction) {
                        ((ChunkedWriteLeAction) currentAction).sendNextChunk();
                    }
                    break;
                }
            }
        }
    }
}
