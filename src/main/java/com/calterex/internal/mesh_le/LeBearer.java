/*
 * Drives a Bluetooth LE link to mesh bridges: it scans for devices, connects over GATT, enables
 * notifications on two control-point characteristics, writes packet parts and joins incoming
 * notifications into packets. The GATT and scan callbacks do almost no work themselves; each event
 * becomes a numbered Message posted to the handler, with the device address and a success flag in
 * a Bundle, and the handler's owner decides the next step. Notification setup is a chain: enabling
 * index 0 triggers a descriptor callback that enables index 1, whose callback posts message 5.
 * Scanning is reference counted under a lock so several users can share one scan. Each write
 * records the current packet and bridge so a later timeout or retry task can act on them.
 */
package com.calterex.internal.mesh_le;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * One bearer serves every bridge, but it holds a single activeBridge, currentPacket and
 * partialPacket, so notification setup and packet writes are handled one at a time.
 */
public final class LeBearer {

    /**
     * Every connection looks up this service, and every control-point characteristic is read from
     * it.
     */
    public static final ParcelUuid meshServiceUuid = ParcelUuid.fromString("0000FEF1-0000-1000-8000-00805f9b34fb");
    /**
     * With the default layout, these data characteristics double as control points 0 and 1 (see
     * getControlPointUuid).
     */
    public final static UUID dataOutUuid = UUID.fromString("C4EDC000-9DAF-11E3-8004-00025B000B00");
    public final static UUID dataInUuid = UUID.fromString("C4EDC000-9DAF-11E3-8003-00025B000B00");
    /**
     * A bridge whose mesh service exposes this characteristic is flagged to use these alternate
     * control points instead of the data characteristics.
     */
    public final static UUID controlPoint0Uuid = UUID.fromString("0000D011-D102-11E1-9B23-00025B00A5A5");
    public final static UUID controlPoint1Uuid = UUID.fromString("0000D012-D102-11E1-9B23-00025B00A5A5");
    /**
     * The standard Client Characteristic Configuration descriptor, written to switch notifications
     * on or off.
     */
    public final static UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * Held weakly; each use reads the referent with get() at the moment of the call.
     */
    WeakReference<Context> contextRef;
    private WeakReference<Handler> handlerRef;
    private WeakReference<LeManager> hostRef;

    private BluetoothAdapter.LeScanCallback leScanCallback;
    private com.calterex.internal.mesh_le.wrappers.GattCallback gattCallback;

    /**
     * Set by enableNotification and disableNotification and read by the descriptor-write callback,
     * so the callback updates the registeredUuids of the bridge that started the chain.
     */
    private BridgeConnection activeBridge;

    /**
     * True once startScan has been called through updateScanState, false after a successful stop
     * or a reset.
     */
    private boolean scanning = false;
    /**
     * Counts outstanding enable requests; the scan stops only when this drops back to zero.
     */
    private int scanRefCount;
    /**
     * Holds a chunk from a dataIn notification until a dataOut notification arrives to complete
     * it.
     */
    private byte[] partialPacket;
    /**
     * Receives scan results; until it is set, updateScanState changes nothing.
     */
    private ResponseListener listener;

    private PacketState currentPacket = null;// this should only be used for the most recently sent packet
    /**
     * Bridge of the most recent writePacket call, reused by retryPacket.
     */
    private BridgeConnection pendingBridge = null;
    private Runnable writeTimeoutTask;
    private Runnable writeRetryTask;

    /**
     * Guards the scanning flag and reference count inside updateScanState.
     */
    private final Object lock = new Object();

    //only used if api 21 or above
    private Object scanCallback = null;

    /**
     * Builds every callback and task up front; the weak references are assigned last, which works
     * because the callbacks read them only when events arrive.
     */
    public LeBearer(Context context, Handler handler, BluetoothAdapter adapter, LeManager host)
    {
        //create the scan callback if api 21 or above
        if(Build.VERSION.SDK_INT >= 21) {
            // ScanCallback exists only from API 21, so it is built in a separate @TargetApi method
            // and kept as a plain Object.
            createScanCallback();
        }

        // Scan callback for the pre-21 adapter API; each result goes straight to the listener.
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                listener.onResponse(new com.calterex.internal.mesh_le.wrappers.BleDevice(device), rssi, scanRecord);
            }
        };

        // All connections share this callback, so bridges are told apart by the DEVICEADDRESS
        // value in each posted Bundle.
        gattCallback = new com.calterex.internal.mesh_le.wrappers.GattCallback() {
            @Override
            public void onConnectionStateChange(com.calterex.internal.mesh_le.wrappers.GattConnection gatt, int status, int newState) {
                String address = gatt.getDevice().getAddress();

                Log.d("Mesh:LeBearer", String.format("Connection state for %s. status=%d, newState=%d",
                        gatt.getDevice().getAddress(), status, newState));

                // Any non-success status is handled like a disconnect, whatever newState says: the
                // connection is closed and message 1 is posted.
                if(status != BluetoothGatt.GATT_SUCCESS) {
                    gatt.close();
                    Bundle b = new Bundle();
                    b.putString("DEVICEADDRESS", address);
                    postMessage(1, b);
                } else if(newState == BluetoothGatt.STATE_DISCONNECTED) {
                    gatt.close();
                    Bundle b = new Bundle();
                    b.putString("DEVICEADDRESS", address);
                    postMessage(1, b);
                } else if(newState == BluetoothGatt.STATE_CONNECTED) {
                    Bundle b = new Bundle();
                    b.putBoolean("_Success", true);
                    b.putString("DEVICEADDRESS", address);
                    postMessage(2, b);
                }
            }

            @Override
            public void onServicesDiscovered(com.calterex.internal.mesh_le.wrappers.GattConnection gatt, int status) {
                String address = gatt.getDevice().getAddress();

                BluetoothGattService service = gatt.getService(meshServiceUuid.getUuid());

                if(status == BluetoothGatt.GATT_SUCCESS && service != null) {
                    // True when the service has controlPoint0Uuid; the handler gets it under
                    // "_Control points", and a bridge's useAltUuids flag then selects the UUID set
                    // in getControlPointUuid.
                    boolean useAlternateUuids = (service.getCharacteristic(controlPoint0Uuid) != null);

                    Bundle b = new Bundle();
                    b.putString("DEVICEADDRESS", address);
                    b.putBoolean("_Control points", useAlternateUuids);
                    b.putBoolean("_Success", true);
                    postMessage(4, b);
                } else {
                    Bundle b = new Bundle();
                    b.putString("DEVICEADDRESS", address);
                    b.putBoolean("_Success", false);
                    postMessage(4, b);
                }
            }

            @Override
            public void onDescriptorWrite(com.calterex.internal.mesh_le.wrappers.GattConnection gatt, BluetoothGattDescriptor descriptor, int status) {
                // The same callback serves enabling and disabling, so the value just written to
                // the descriptor decides which chain this step belongs to.
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();

                    if(status == BluetoothGatt.GATT_SUCCESS) {
                        // Android's GATT allows one outstanding operation, so index 1 is enabled
                        // only after the write for index 0 is confirmed here.
                        if(characteristic.getUuid().compareTo(getControlPointUuid(activeBridge.useAltUuids, 0)) == 0) {
                            activeBridge.registeredUuids[0] = characteristic.getUuid();
                            enableNotification(activeBridge, 1);
                        } else if(descriptor.getCharacteristic().getUuid().compareTo(getControlPointUuid(activeBridge.useAltUuids, 1)) == 0) {
                            activeBridge.registeredUuids[1] = characteristic.getUuid();
                            Bundle b = new Bundle();
                            b.putString("DEVICEADDRESS", gatt.getDevice().getAddress());
                            b.putBoolean("_Success", true);
                            postMessage(5, b);
                        }
                    } else {
                        Log.d("Mesh:LeBearer", "Failed to register for notifications for " + gatt.getDevice().getAddress());
                        Bundle b = new Bundle();
                        b.putString("DEVICEADDRESS", gatt.getDevice().getAddress());
                        b.putBoolean("_Success", false);
                        postMessage(5, b);
                    }

                } else if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    if(status == BluetoothGatt.GATT_SUCCESS) {
                        boolean disabledBoth = false;

                        // Disabling also chains: whichever index finished is cleared, and the
                        // other is disabled if still registered. Example: if both are registered
                        // and index 0 finishes, index 1 is disabled next, and its callback then
                        // finds slot 0 null and sets disabledBoth.
                        if(descriptor.getCharacteristic().getUuid().compareTo(getControlPointUuid(activeBridge.useAltUuids, 0)) == 0) {
                            activeBridge.registeredUuids[0] = null;
                            if(activeBridge.registeredUuids[1] != null) {
                                disableNotification(activeBridge, 1);
                            } else disabledBoth = true;
                        }
                        else if(descriptor.getCharacteristic().getUuid().compareTo(getControlPointUuid(activeBridge.useAltUuids, 1)) == 0) {
                            activeBridge.registeredUuids[1] = null;
                            if(activeBridge.registeredUuids[0] != null) {
                                disableNotification(activeBridge, 0);
                            } else disabledBoth = true;
                        } else disabledBoth = true;


                        // Message 6 with success is posted only once no further disable is
                        // pending.
                        if(disabledBoth) {
                            Bundle b = new Bundle();
                            b.putString("DEVICEADDRESS", gatt.getDevice().getAddress());
                            b.putBoolean("_Success", true);
                            postMessage(6, b);
                        }
                    } else {
                        Log.d("Mesh:LeBearer", "Failed to disable notifications for " + gatt.getDevice().getAddress());
                        Bundle b = new Bundle();
                        b.putString("DEVICEADDRESS", gatt.getDevice().getAddress());
                        b.putBoolean("_Success", false);
                        postMessage(6, b);
                    }
                }
            }

            // Notifications are ignored unless the host allows connections. Example: a 20-byte
            // dataIn notification is kept in partialPacket, then a 5-byte dataOut notification is
            // appended, giving a 25-byte packet delivered with rssi 0.
            @Override
            public void onCharacteristicChanged(com.calterex.internal.mesh_le.wrappers.GattConnection gatt,
                                                BluetoothGattCharacteristic characteristic) {
                //store notification data in a buffer until packet is completed
                if (hostRef.get().isAllowConnections()) {
                    if (characteristic.getUuid().compareTo(dataOutUuid) == 0) {
                        // No stored chunk, so the dataOut value is a whole packet on its own.
                        if (partialPacket == null) {
                            partialPacket = characteristic.getValue();

                            deliverPacket(partialPacket, 0);
                            partialPacket = null;
                        } else {
                            byte[] chunk = characteristic.getValue();
                            byte[] joinedPacket;

                            // A dataOut notification with no value delivers the stored chunk
                            // alone.
                            if (chunk == null) {
                                deliverPacket(partialPacket, 0);
                                partialPacket = null;
                            } else {
                                // actually join
                                joinedPacket = new byte[partialPacket.length + chunk.length];
                                System.arraycopy(partialPacket, 0, joinedPacket, 0, partialPacket.length);
                                System.arraycopy(chunk, 0, joinedPacket, partialPacket.length, chunk.length);

                                deliverPacket(joinedPacket, 0);
                                partialPacket = null;
                            }
                        }
                    }
                    else if (characteristic.getUuid().compareTo(dataInUuid) == 0) {
                        // Only the first dataIn chunk is kept; another dataIn value before a
                        // dataOut notification is ignored.
                        if (partialPacket == null) {
                            partialPacket = characteristic.getValue();
                        }
                    }
                }
            }

            // Turns the result of a packet-part write into a message for the handler, which
            // decides whether to send the next part or move on.
            @Override
            public void onCharacteristicWrite(com.calterex.internal.mesh_le.wrappers.GattConnection connection,
                                              BluetoothGattCharacteristic characteristic,
                                              int status) {

                if (currentPacket != null) {
                    // The timeout task is scheduled only in autoConnect mode, so it is cancelled
                    // only in that mode.
                    if (hostRef.get().isAutoConnect()) {
                        handlerRef.get().removeCallbacks(writeTimeoutTask);
                    }

                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        postMessage(7, null);
                        Log.e("Mesh:LeBearer", "Retries reached. Failed to write packet to any bridge");
                    } else {
                        // When currentPacket.index is below 1 and canRetry() returns true, message
                        // 9 is posted; otherwise message 8.
                        if (currentPacket.index < 1 && currentPacket.canRetry()) {
                            postMessage(9, null);
                        } else {
                            postMessage(8, null);
                        }
                    }
                } else {
                    postMessage(8, null);
                }
            }
        };

        // Armed for 6000 ms when an autoConnect write starts; if onCharacteristicWrite removes it
        // first it never runs, otherwise it reports failure with message 7.
        writeTimeoutTask = new Runnable() {
            @Override
            public void run() {
                Log.d("writeTest", "writeCharacteristicTimeout FAILED");
                postMessage(7, null);
            }
        };

        // Scheduled 2 seconds after a write that could not be started outside autoConnect mode;
        // when retryPacket reports the retries are used up, message 0 is posted.
        writeRetryTask = new Runnable() {
            @Override
            public void run() {
                if (!retryPacket(currentPacket)) {
                    Log.w("WriteTest", "No packet sending issue");
                    postMessage(0, null);
                }
            }
        };

        this.contextRef = new WeakReference<>(context);
        this.handlerRef = new WeakReference<>(handler);
        this.hostRef = new WeakReference<>(host);
    }

    public void disconnect(com.calterex.internal.mesh_le.wrappers.GattConnection gatt) {
        gatt.disconnect();
    }

    /**
     * Every connection is given the shared gattCallback, so its events come back as handler
     * messages.
     */
    public com.calterex.internal.mesh_le.wrappers.GattConnection connect(com.calterex.internal.mesh_le.wrappers.BleDevice bleDevice) {
        return bleDevice.connect(contextRef.get(), false, gattCallback);
    }

    public void close(com.calterex.internal.mesh_le.wrappers.GattConnection gatt) {
        gatt.close();
    }

    /**
     * Sets notification locally, then writes the descriptor; the outcome arrives later in
     * onDescriptorWrite. A missing service, characteristic or descriptor raises
     * NullPointerException, which is only logged, so no message is posted in that case.
     */
    public void enableNotification(final BridgeConnection bridge, int cIndex) {
        try
        {
            this.activeBridge = bridge;
            BluetoothGattCharacteristic ctrl = bridge.gatt.getService(meshServiceUuid.getUuid()).getCharacteristic(getControlPointUuid(bridge.useAltUuids, cIndex));
            bridge.gatt.setNotify(ctrl, true);

            BluetoothGattDescriptor descriptor = ctrl.getDescriptor(clientConfigUuid);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bridge.gatt.writeDescriptor(descriptor);

        }
        catch (NullPointerException e)
        {
            Log.w("Mesh:LeBearer", "Register notification failed!");
        }
    }

    /**
     * Mirror of enableNotification; its outcome arrives in the DISABLE branch of
     * onDescriptorWrite.
     */
    public void disableNotification(final BridgeConnection bridge, int cIndex) {
        try
        {
            this.activeBridge = bridge;
            BluetoothGattCharacteristic ctrl = bridge.gatt.getService(meshServiceUuid.getUuid()).getCharacteristic(getControlPointUuid(bridge.useAltUuids, cIndex));
            bridge.gatt.setNotify(ctrl, false);

            BluetoothGattDescriptor descriptor = ctrl.getDescriptor(clientConfigUuid);
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bridge.gatt.writeDescriptor(descriptor);

        }
        catch (NullPointerException e)
        {
            Log.w("Mesh:LeBearer", "Deregister notification failed!");
        }
    }

    /**
     * Chooses the scan API by platform level. On API 21+ an empty filter list is passed and the
     * scan mode comes from the host's getConnectionLimit().
     */
    private void startScan() {
        if(BluetoothAdapter.getDefaultAdapter() != null) {
            if (Build.VERSION.SDK_INT < 21) {
                BluetoothAdapter.getDefaultAdapter().startLeScan(leScanCallback);
            } else {
                BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                if(scanner != null) {
                    ScanSettings settings = new ScanSettings.Builder()
                            .setScanMode(hostRef.get().getConnectionLimit())
                            .build();
                    scanner.startScan(new ArrayList(), settings, (ScanCallback) scanCallback);
                }
            }
        }
    }


    /**
     * Example: two enable calls raise the count to 2 and start the scan once; the first disable
     * lowers it to 1 and scanning continues; the second lowers it to 0 and stops the scan. A
     * disable while not scanning changes nothing. Returns the scanning flag after the change.
     */
    boolean updateScanState(boolean enable) {
        synchronized (lock) {
            //is there a listener yet?
            if (listener != null) {
                if (enable) {
                    scanRefCount++;
                    if (!scanning) {
                        startScan();
                        scanning = true;
                    }
                } else {
                    if (scanning) {
                        if (scanRefCount > 0) {
                            scanRefCount--;
                        }
                        if (scanRefCount == 0) {
                            // If stopping throws, scanning stays true and message 3 is posted
                            // instead.
                            try {
                                stopScan();
                                scanning = false;
                            } catch (NullPointerException e) {
                                postMessage(3, null);
                            }
                        }
                    }
                }
            }
            return scanning;
        }
    }

    /**
     * Zeroes the count before stopping, so the next enable restarts the scan regardless of earlier
     * unmatched enables.
     */
    void stopAndReset(){
        scanning = false;
        scanRefCount = 0;
        stopScan();
    }

    private void stopScan() {
        if(BluetoothAdapter.getDefaultAdapter() != null) {
            if (Build.VERSION.SDK_INT < 21) {
                BluetoothAdapter.getDefaultAdapter().stopLeScan(leScanCallback);
            } else {
                if (BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() != null) {
                    // Stopping must pass the same callback object that started the scan, which is
                    // why scanCallback is kept in a field.
                    BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan((ScanCallback)scanCallback);
                } else {
                    Log.e("Mesh:LeBearer", "Call to stopScan method attempted on a null BluetoothLeScanner");
                }
            }
        }
    }

    /**
     * Forgets the scan state without calling the adapter, so the next enable calls startScan
     * again.
     */
    void resetScanState() {
        scanning = false;
        scanRefCount = 0;
    }

    @TargetApi(21)
        private void createScanCallback() {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // Results without a scan record, or arriving before a listener is set, are
                    // dropped.
                    if (result.getScanRecord() != null && listener != null)
                        listener.onResponse(new com.calterex.internal.mesh_le.wrappers.BleDevice(result.getDevice()), result.getRssi(),
                                result.getScanRecord().getBytes());
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.w("Mesh:LeBearer", "Scan results error code:" + errorCode);
                }
            };
        }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Maps a control-point index to a characteristic UUID for the bridge's layout; any index other
     * than 0 or 1 gives null.
     */
    private UUID getControlPointUuid(boolean useAlternate, int cpIndex) {
        if (useAlternate) {
            if (cpIndex == 0) {
                return controlPoint0Uuid;
            } else if (cpIndex == 1) {
                return controlPoint1Uuid;
            }
        } else {
            if (cpIndex == 0) {
                return dataOutUuid;
            } else if (cpIndex == 1) {
                return dataInUuid;
            }
        }
        return null;
    }

    /**
     * Chooses which part of the packet to write and which control point takes it, from
     * packetState.index. Example with default UUIDs and two parts: index 0 writes part 0 to
     * control point 1 (dataIn), index 1 writes part 1 to control point 0 (dataOut). With alternate
     * UUIDs part 0 goes to control point 0 and part 1 to control point 1.
     */
    public void writePacket(BridgeConnection bridge, PacketState packetState) {
        currentPacket = packetState;
        pendingBridge = bridge;

        int controlPointIndex = 0;// just define as 0 so we can avoid potential null pointer exception
        byte[] packetPart = new byte[0]; // just define this so we can avoid potential null pointer exception

        //check what packets we are sending.
        if (packetState.index == 0) {
            packetPart = packetState.packets[0];
            if (bridge.useAltUuids || packetState.packets[1] == null) {
                controlPointIndex = 0;
            } else { // save controlPointIndex to be used for second part of packet
                controlPointIndex = 1;
            }
        } else if (packetState.index == 1) {
            if (packetState.packets[1] == null) {
                // A single-part packet still takes a second write only on an alternate-UUID bridge
                // and only when part 0 is exactly 20 bytes; that write sends the empty packetPart
                // to control point 1.
                if (bridge.useAltUuids && packetState.packets[0].length == 20) {
                    controlPointIndex = 1;
                } else {
                    postMessage(8, null); // Does not meet requirements to be sent onto this bridge
                    return;
                }
            } else {
                packetPart = packetState.packets[1];
                if (bridge.useAltUuids) {
                    controlPointIndex = 1;
                } else {
                    controlPointIndex = 0;
                }
            }

        }

        // With no GATT connection nothing is written and no message is posted.
        if (bridge.gatt != null) {
            if (hostRef.get().isAutoConnect()) {
                handlerRef.get().postDelayed(writeTimeoutTask, 6000);
            }

            // False means the write could not be started; in autoConnect mode that is reported at
            // once with message 7, otherwise writeRetryTask tries again later.
            if (!writeToBridge(bridge, packetPart, controlPointIndex)) {
                if (hostRef.get().isAutoConnect()) {
                    Log.d("WriteTest", "writePacketPart FAILED");
                    handlerRef.get().removeCallbacks(writeTimeoutTask);
                    postMessage(7, null);
                } else {
                    // retry the write later
                    handlerRef.get().postDelayed(writeRetryTask, 2 * 1000);
                }
            }
        }
    }

    /**
     * Returns true only when the write was started; a missing service or characteristic is logged
     * and gives false. An index outside 0..1 throws before any lookup.
     */
    private boolean writeToBridge(BridgeConnection bridge, byte[] packetPart, int index) {
        if (index < 0 || index > 1) throw new IndexOutOfBoundsException("Control point index must be 0 or 1");
        BluetoothGattCharacteristic ctrl;
        boolean result = false;
        BluetoothGattService service;

        if (bridge.gatt != null) {
            service = bridge.gatt.getService(meshServiceUuid.getUuid());
            if (service != null) {
                ctrl = service.getCharacteristic(getControlPointUuid(bridge.useAltUuids, index));
                if (ctrl != null) {
                    if (ctrl != null && ctrl.getUuid() != null) {
                        Log.d("Mesh:LeBearer", "Writing [" + ByteUtils.toHexString(packetPart) + "] to index: " + index + ", uuid: " + ctrl.getUuid().toString());
                    }
                    ctrl.setValue(packetPart);
                    // Passing gattCallback routes the completion to onCharacteristicWrite.
                    result = bridge.gatt.writeCharacteristic(ctrl, gattCallback);
                } else Log.e("Mesh:LeBearer", "Couldn't get characteristic!");
            } else Log.e("Mesh:LeBearer", "Service object null!");
        }
        return result;
    }

    // Attempts to write a packet three times.
    private boolean retryPacket(PacketState packetState) {
        // Retries are allowed while retries is below 3. index still names the part whose write
        // could not be started, so writePacket writes that part again.
        if (packetState.retries < 3) {
            // Example: with retries at 0, 1 and 2 the write is repeated, so at most three retries
            // follow the first attempt; at 3 the method returns false.
            packetState.retries++;
            // Uses pendingBridge, the bridge of the most recent writePacket call.
            writePacket(pendingBridge, packetState);
            return true;
        } else {
            Log.e("Mesh:LeBearer", "Failed to write to bridge. Packet not sent!");
            return false;
        }
    }

    /**
     * Wraps the bytes as an MTL packet for the host; notification data always arrives here with
     * rssi 0.
     */
    void deliverPacket(byte[] packet, int rssi) {
        if (packet != null) {
            hostRef.get().onPacketReceived(new Packet(Packet.PacketType.MTL, packet, rssi));
        } else {
            Log.w("Mesh:LeBearer", "NULL packet");
        }
    }


    /**
     * Messages go to the handler's target; a null bundle leaves the message carrying only its
     * type.
     */
    private void postMessage(int messageType, Bundle b) {
        if (handlerRef != null) {
            Message msg = Message.obtain(handlerRef.get(), messageType);
            msg.setData(b);
            msg.sendToTarget();
        }
    }


}
