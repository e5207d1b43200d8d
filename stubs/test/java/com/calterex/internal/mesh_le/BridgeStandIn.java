package com.calterex.internal.mesh_le;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for a mesh bridge (hardware that can't be had here), used by the tests. It plays the bridge
 * through Robolectric's Bluetooth shadows: advertises the 16-bit service UUID 0xFEF1 to the running LE
 * scans, serves the bridge's GATT layout (service 0xFEF1 with the dataIn and dataOut characteristics,
 * each with its 0x2902 descriptor), takes the app's writes (a frame of more than 20 bytes comes as
 * 20 bytes to dataIn, then the rest to dataOut), hands each frame to the mesh devices added to it
 * (MeshDeviceStandIn) and sends their frames to the app as notifications, split the same way, while
 * the app has them enabled. Devices run on the bridge's own thread, as a radio would.
 */
public final class BridgeStandIn {
    /** One GATT write of the app. */
    public record Write(UUID characteristic, byte[] value) {
    }

    public final BluetoothDevice device;
    /** The app's writes, the frames they made, and the frames sent to the app. */
    public final List<Write> writes = new CopyOnWriteArrayList<>();
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    public final List<byte[]> notified = new CopyOnWriteArrayList<>();

    private final List<MeshDeviceStandIn> devices = new CopyOnWriteArrayList<>();
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final BluetoothGattService service = new BluetoothGattService(LeBearer.meshServiceUuid.getUuid(),
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private volatile boolean connected;
    private byte[] held;

    public BridgeStandIn(String address) {
        for (UUID uuid : new UUID[] {LeBearer.dataInUuid, LeBearer.dataOutUuid}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(LeBearer.clientConfigUuid,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public <T extends MeshDeviceStandIn> T add(T meshDevice) {
        meshDevice.bridge = this;
        devices.add(meshDevice);
        return meshDevice;
    }

    /** Sends one advertisement (flags, then the 16-bit service UUID list holding 0xFEF1) to every running scan. */
    public void advertise(int rssi) {
        byte[] record = {2, 0x01, 0x06, 3, 0x03, (byte) 0xF1, (byte) 0xFE};
        ScanResult result = new ScanResult(device, android.bluetooth.le.ScanRecord.parseFromBytes(record), rssi,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Whether the app has enabled notifications of both characteristics. */
    public boolean notifying() {
        return enabled(LeBearer.dataInUuid) && enabled(LeBearer.dataOutUuid);
    }

    /** Sends a frame to the app. */
    public void notifyFrame(byte[] frame) {
        radio.execute(() -> {
            notified.add(frame);
            if (frame.length > 20) {
                notifyPart(LeBearer.dataInUuid, Arrays.copyOf(frame, 20));
                notifyPart(LeBearer.dataOutUuid, Arrays.copyOfRange(frame, 20, frame.length));
            } else {
                notifyPart(LeBearer.dataOutUuid, frame);
            }
        });
    }

    public void close() {
        radio.shutdownNow();
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        gatt = newGatt;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                connected = newState == BluetoothProfile.STATE_CONNECTED;
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                UUID uuid = c.getUuid();
                byte[] value = c.getValue().clone();
                writes.add(new Write(uuid, value));
                radio.execute(() -> take(uuid, value));
                app.onCharacteristicWrite(g, c, status);
            }
        });
        shadow.addDiscoverableService(service);
        shadow.notifyConnection(device.getAddress());
    }

    private void take(UUID characteristic, byte[] value) {
        if (characteristic.equals(LeBearer.dataInUuid)) {
            held = value;
            return;
        }
        byte[] frame = value;
        if (held != null) {
            frame = Arrays.copyOf(held, held.length + value.length);
            System.arraycopy(value, 0, frame, held.length, value.length);
            held = null;
        }
        received.add(frame);
        for (MeshDeviceStandIn meshDevice : devices) {
            meshDevice.hear(frame);
        }
    }

    private boolean enabled(UUID characteristic) {
        return Arrays.equals(service.getCharacteristic(characteristic).getDescriptor(LeBearer.clientConfigUuid).getValue(),
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    private void notifyPart(UUID characteristic, byte[] part) {
        if (connected && enabled(characteristic)) {
            BluetoothGattCharacteristic c = service.getCharacteristic(characteristic);
            c.setValue(part);
            app.onCharacteristicChanged(gatt, c, part);
        }
    }
}
