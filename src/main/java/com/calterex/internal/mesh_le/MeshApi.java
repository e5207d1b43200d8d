package com.calterex.internal.mesh_le;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.calterex.internal.mesh_le.wrappers.BleDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MeshApi extends HandlerThread {
  private Handler handler;

  private MeshHandler meshHandler;

  private WeakReference<Context> contextRef;

  private boolean scanning = false;

  private boolean notifications;

  private HashSet<Integer> requestIds = new HashSet<Integer>();

  private AtomicBoolean associating = new AtomicBoolean(false);
  
  private AtomicBoolean scanActive = new AtomicBoolean(false);
  private WeakReference<ResponseListener> scanCallbackRef;

  private int deviceId = 0;

  private static MeshApi instance;

  private static final byte[] meshUuidBytes = {(byte) 0xF1, (byte) 0xFE};

  private static class DecodedShortCode {
    public long deviceId;
    public long key;
  }

  private static final HashMap<Character, Long> shortCodeValues = new HashMap<Character, Long>();
  static {
    shortCodeValues.put('B', 0x00L);
    shortCodeValues.put('b', 0x01L);
    shortCodeValues.put('C', 0x02L);
    shortCodeValues.put('D', 0x03L);
    shortCodeValues.put('d', 0x04L);
    shortCodeValues.put('F', 0x05L);
    shortCodeValues.put('f', 0x06L);
    shortCodeValues.put('G', 0x07L);
    shortCodeValues.put('g', 0x08L);
    shortCodeValues.put('H', 0x09L);
    shortCodeValues.put('h', 0x0AL);
    shortCodeValues.put('K', 0x0BL);
    shortCodeValues.put('L', 0x0CL);
    shortCodeValues.put('M', 0x0DL);
    shortCodeValues.put('m', 0x0EL);
    shortCodeValues.put('N', 0x0FL);
    shortCodeValues.put('n', 0x10L);
    shortCodeValues.put('P', 0x11L);
    shortCodeValues.put('p', 0x12L);
    shortCodeValues.put('R', 0x13L);
    shortCodeValues.put('r', 0x14L);
    shortCodeValues.put('T', 0x15L);
    shortCodeValues.put('t', 0x16L);
    shortCodeValues.put('U', 0x17L);
    shortCodeValues.put('V', 0x18L);
    shortCodeValues.put('W', 0x19L);
    shortCodeValues.put('X', 0x1AL);
    shortCodeValues.put('4', 0x1BL);
    shortCodeValues.put('5', 0x1CL);
    shortCodeValues.put('6', 0x1DL);
    shortCodeValues.put('8', 0x1EL);
    shortCodeValues.put('9', 0x1FL);
  }

  public MeshApi(Context context) {
    super("MeshApi");
    if (context == null) {
      throw new NullPointerException("Context cannot be null.");
    }
    this.contextRef = new WeakReference<Context>(context);

    instance = this;
  }

  static MeshApi getInstance() {
    return instance;
  }

  public void connect(BleDevice device) {
    if (device == null) {
      throw new IllegalArgumentException("You must specify a BluetoothDevice object to connect to.");
    }
    MeshCore.getInstance().connect(device);
  }

  public void disconnect(int meshRequestId) {
    MeshCore.getInstance().disconnect(meshRequestId);
  }

  /**
   * Checks if the bridge is connected.
   * @return true if connected
   */
  public boolean isConnected() {
    return MeshCore.getInstance().isConnected();
  }

  public void stopScanning() {
    MeshCore.getInstance().stop();
  }

  /**
   * Returns the addresses of the currently connected devices.
   */
  public ArrayList<String> getConnectedDevices() {
    return MeshCore.getInstance().getConnectedAddresses();
  }

  public void reset() {
    MeshCore.getInstance().reset();
  }

  public void setDeviceAddress(String address) {
    MeshCore.getInstance().setDeviceAddress(address);
  }

  /**
   * Set the scan and notifications value. At least one of the parameters must be true.
   *
   * @param notificationsEnabled whether notifications are enabled.
   * @param scanningEnabled whether scanning is enabled.
   */
  public void enableNotificationsAndScanning(boolean notificationsEnabled,
                                             boolean scanningEnabled) {
    if (!notificationsEnabled && !scanningEnabled) {
      throw new IllegalArgumentException("At least one of notifications or scanning must be " +
          "enabled.");
    }
    setNotifications(notificationsEnabled);
    setScanning(scanningEnabled);
  }

  @Override
  public void onLooperPrepared() {
    if (contextRef.get() != null && handler != null) {
      meshHandler = new MeshHandler(this, getLooper());
      startWithDeviceId(deviceId);
    } else {
      throw new IllegalStateException("MeshAPI can't be initialized." +
          " Handler and/or context is missing.");
    }
  }

  public void shutdown() {
    quit();
    releaseResources();
  }

  public void startWithDeviceId(int deviceId) {
    this.deviceId = deviceId;
    if (isAlive()) {
      MeshTransportLayer.getInstance().start();

      AssociationThread.getHandler().startWithReplyHandler(meshHandler);
      McpLayer.getHandler().startWithReplyHandler(meshHandler);

      MeshCore.getInstance().initialize(contextRef.get(), handler, this.deviceId);
      scanActive.set(true);

      if (scanCallbackRef != null) {
        MeshCore.getInstance().setScanCallback(scanCallbackRef.get());
      }
      Message.obtain(handler, 6).sendToTarget();
    } else {
      start();
    }
  }

  public void releaseResources() {

    if (MeshTransportLayer.getInstance() != null) {
      MeshTransportLayer.getInstance().stop();
    }

    if (AssociationThread.getHandler() != null) {
      AssociationThread.getHandler().shutdown();
    }

    if (McpLayer.getHandler() != null) {
      McpLayer.getHandler().shutdown();
    }

    if (MeshCore.getInstance() != null) {
      MeshCore.getInstance().releaseResources();
    }
  }



  public void setHandler(Handler handler) {
    this.handler = handler;
  }
  
  public void setScanCallback(ResponseListener callback) {
    if (callback == null) {
      throw new IllegalArgumentException("Scan callback cannot be null.");
    }
    this.scanCallbackRef = new WeakReference<ResponseListener>(callback);
    if (scanActive.get()) {
      MeshCore.getInstance().setScanCallback(callback);
    }
  }

  public boolean processScanRecord(BleDevice device, byte[] scanRecord, int rssi) {
    if (device == null || scanRecord == null || scanRecord.length <= 0) {
      throw new IllegalArgumentException("Invalid scan record.");
    }
    long timestamp = SystemClock.elapsedRealtimeNanos();
    int i = 0;
    while (i < scanRecord.length) {
      int fieldLength = scanRecord[i] + 1;
      if (scanRecord[i] > 3 && //Type, 16-bit UUID and at least one data byte.
          i + 3 < scanRecord.length &&
          scanRecord[i+1] == (byte) 0x16 && //Service data
          scanRecord[i+2] == meshUuidBytes[0] &&
          scanRecord[i+3] == meshUuidBytes[1]) {

        if (i + 1 + scanRecord[i] > Math.min(31, scanRecord.length)) {
          //The remainder of the scan record is truncated.
          return false;
        }

        byte[] data = new byte[scanRecord[i] - 3];//-3 strips the header.
        System.arraycopy(scanRecord, i + 4, data, 0, data.length);
        MeshCore.getInstance().onScanData(data, rssi);
        return true;
      } else if (scanRecord[i] > 2 && //Type and 16-bit UUID.
          i + 3 < scanRecord.length &&
          scanRecord[i+1] == 0x03 && //16-bit service UUIDs
          scanRecord[i+2] == meshUuidBytes[0] &&
          scanRecord[i+3] == meshUuidBytes[1]) {
        //Scan record received.
        MeshCore.getInstance().onScanRecord(new ScanRecord(device, scanRecord, rssi, timestamp));
        return true;
      }
      if (scanRecord[i] == 0) {
        return false;
      }
      i += Math.max(fieldLength, 1);
    }
    return false;
  }

  public void setScanning(boolean scanningEnabled) {
    if (!scanningEnabled && !scanning) {
      return;
    }
    scanning = MeshCore.getInstance().setScanMode(scanningEnabled);
  }

  public void setNotifications(boolean notificationsEnabled) {
    if (notifications != notificationsEnabled) {
      if (!notificationsEnabled) {
        MeshCore.getInstance().setNotificationsEnabled(false);
        requestIds.clear();
      } else {
        MeshCore.getInstance().setNotificationsEnabled(true);
      }
      notifications = notificationsEnabled;
    }
  }

  /**
   * Starts an association. Only one association may be in progress at a time.
   *
   * @param uuidHash the 31-bit hash of the device's UUID.
   * @param authCode the device's authorisation code.
   * @param hasAuthCode whether the device uses its authorisation code.
   * @param newDeviceId the device ID to assign to the device.
   * @return a request ID for this association.
   */
  public int associate(int uuidHash, long authCode, boolean hasAuthCode, int newDeviceId) {
    if (associating.getAndSet(true)) {
      throw new AssociationException("Association already in progress. Parallel association " +
                                     "disabled");
    }

    try {
      return AssociationThread.getHandler().startAssociation(uuidHash, authCode, hasAuthCode, newDeviceId);
    } catch (AssociationException e) {
      associating.set(false);
      throw e;
    }
  }

  /**
   * Passes the association decision for a device on.
   *
   * @param deviceId the ID of the device to be associated or assigned.
   * @param doAssociate true if the device is to be associated, false if it is not to be associated.
   * @param maxRetries the maximum number of retries.
   */
  public void setAssociated(int deviceId, boolean doAssociate, int maxRetries) {
    AssociationThread.getHandler().sendAssociationResult(deviceId, doAssociate, maxRetries);
  }

  /**
   * Generates a 31 bit hash of the specified UUID.
   * @param uuid the UUID to be hashed
   * @return a 31 bit hash for the specified UUID
   */
  public static int hashUuid(UUID uuid) {
    if (uuid == null) {
      throw new IllegalArgumentException("UUID cannot be null.");
    }
    byte[] bytes = new byte[16];

    ByteUtils.longToBytes(uuid.getMostSignificantBits(), bytes, 0, 8, false);
    ByteUtils.longToBytes(uuid.getLeastSignificantBits(), bytes, 8, 8, false);
    ByteUtils.reverseBytes(bytes);
    return (int) ChecksumUtil.computeUuidHash(bytes, false, true);
  }

  /**
   * Parses the short code to obtain a 31 bit device ID.
   *
   * @param shortCode the short code printed on the product
   * @return a 31 bit device ID
   */
  public static int shortCodeToId(String shortCode) {
    DecodedShortCode decodedShortCode = parseShortCode(shortCode);
    return (int) (decodedShortCode.deviceId & 0x7FFFFFFF); // Remove 1 bit
  }

  /**
   * Parses the short code to obtain the key.
   *
   * @param shortCode the short code printed on the product
   * @return the key
   */
  public static long shortCodeToKey(String shortCode) {
    DecodedShortCode decodedShortCode = parseShortCode(shortCode);
    return decodedShortCode.key;
  }

  /**
   * Sets the pass phrase used in network key generation.
   *
   * @param passPhrase the pass phrase.
   */
  public void setPassPhrase(String passPhrase) {
    if (passPhrase == null || passPhrase.length() == 0) {
      throw new IllegalArgumentException("Invalid pass phrase.");
    }
    ChecksumUtil.registerKey("NETKEY", passPhrase, "\u0000MCP");
  }

  /**
   * Set the time out interval of message.
   *
   * @param timeOutMs the time out interval of message.
   */
  public void setTimeoutMs(long timeOutMs) {
    if (timeOutMs < 100 || timeOutMs > 60000) {
      throw new IllegalArgumentException("Time out value must be between 100 and 60000 ms.");
    }
    MeshTransportLayer.getInstance().setTimeoutMs(timeOutMs);
  }

  /**
   * Set the deviceId of gateway.
   *
   * @param deviceId the deviceId of gateway.
   */
  public void setDeviceId(int deviceId) {
    if (deviceId < 0x0001 || deviceId > 0xFFFF) {
      throw new IllegalArgumentException(String.format(
        "Device id out of range. Must be between 0x%4x and 0x%4x.", 0x0001, 0xFFFF));
    }
    McpLayer.getHandler().setOwnDeviceId((short)(deviceId & 0xFFFF));
  }

  /**
   * Retrieve the device ID of gateway.
   *
   * @return the device ID number
   */
  public int getDeviceId() {
    return (McpLayer.getHandler().getOwnDeviceId()) & 0xFFFF;
  }

  /**
   * Set the number of transmission retries
   *
   * @param retryCount the number of retries.
   */
  public void setRetries(int retryCount) {
    if (retryCount < 0 || retryCount > 100) {
      throw new IllegalArgumentException(String.format(
        "Number of retries must be between %d and %d.", 0, 100));
    }
    MeshTransportLayer.getInstance().setRetryCount(retryCount);
  }

  /**
   * Set the TTL field in transport header
   *
   * @param ttl transport header TTL field
   */
  public void setTtl(int ttl) {
    if (ttl < 0 || ttl > 255) {
      throw new IllegalArgumentException(String.format(
        "TTL should be in the range %d to %d", 0, 255));
    }
    MeshTransportLayer.getInstance().setTtl(ttl);
  }

  /**
   * Get the number of transmission retries.
   *
   * @return the number of retries.
   */
  public int getRetries() {
    return MeshTransportLayer.getInstance().getRetryCount();
  }

  /**
   * Verify the deviceId
   *
   * @param deviceId the id of the device
   */
  static void checkDeviceId(int deviceId) {
    if (deviceId < 0x0000 || deviceId > 0xFFFF) {
      throw new IllegalArgumentException(String.format(
        "Device id out of range. Must be between 0x%4x and 0x%4x.", 0x0000, 0xFFFF));
    }
  }

  public void cancelTransaction(int requestId) {
    cancelRequest(requestId, false);
  }

  public void forceCancelTransaction(int requestId) {
    cancelRequest(requestId, true);
  }

  private void cancelRequest(int requestId, boolean forceCancel) {
    boolean didCancel = McpLayer.getHandler().cancelRequest(requestId, forceCancel);
    if (!didCancel) {
      AssociationThread.getHandler().cancelRequest(requestId, forceCancel);
    }
  }

  private void sendMessage(Handler handler, int messageId, Bundle data) {
    if (handler != null) {
      Message message = Message.obtain(handler, messageId);
      message.setData(data);
      message.sendToTarget();
    }
  }

  /* Parsing the short code is done by converting the characters to 5-bit numeric values and
   * concatenating the result. Every fifth character is a checksum digit and is skipped.
   */
  private static DecodedShortCode parseShortCode(String shortCode) {
    if (shortCode == null || shortCode.length() != 24) {
      throw new IllegalArgumentException("Short code is not valid.");
    }
    int idx = 0;
    long sum = 0;
    DecodedShortCode result = new DecodedShortCode();
    long[] bitVector = new long[20];
    for (int i = 0; i < shortCode.length(); i++) {
      if ((i + 1) % 5 == 0) {
        continue; // Skip checksum digits.
      }
      Long val = shortCodeValues.get(shortCode.charAt(i));
      if (val != null) {
        sum += val;
        bitVector[idx++] = val;
      } else {
        throw new IllegalArgumentException("Short code is not valid.");
      }
    }
    if (sum % 32 != 0) {
      throw new IllegalArgumentException("Short code is not valid - checksum check failed.");
    }

    result.deviceId =
        ((bitVector[0] & 31L) << 26) |
        ((bitVector[1] & 31L) << 21) |
        ((bitVector[2] & 31L) << 16) |
        ((bitVector[3] & 31L) << 11) |
        ((bitVector[4] & 31L) << 6) |
        ((bitVector[5] & 31L) << 1) |
        ((bitVector[6] & 16L) >> 4);

    result.key =
        ((bitVector[6] & 15L) << 60) |
        ((bitVector[7] & 31L) << 55) |
        ((bitVector[8] & 31L) << 50) |
        ((bitVector[9] & 31L) << 45) |
        ((bitVector[10] & 31L) << 40) |
        ((bitVector[11] & 31L) << 35) |
        ((bitVector[12] & 31L) << 30) |
        ((bitVector[13] & 31L) << 25) |
        ((bitVector[14] & 31L) << 20) |
        ((bitVector[15] & 31L) << 15) |
        ((bitVector[16] & 31L) << 10) |
        ((bitVector[17] & 31L) << 5) |
         (bitVector[18] & 31L);
    return result;
  }

  private static class MeshHandler extends Handler {
    private final WeakReference<MeshApi> mesh;
    public MeshHandler(MeshApi meshApi, Looper looper) {
      super(looper);
      mesh = new WeakReference<MeshApi>(meshApi);
    }

    @Override
    public void handleMessage(Message msg) {
      MeshApi api = mesh.get();
      Bundle data;
      switch (msg.what) {
        case 101:
          if (api != null && api.notifications) {
            api.sendMessage(api.handler, msg.what, msg.getData());
          }
          break;
        case 103:
          api.associating.set(false);
          data = new Bundle();
          data.putInt("EXPECTEDMESSAGE", 102);
          data.putInt("UUIDHASH31", msg.getData().getInt("UUIDHASH31"));
          data.putInt("MESHREQUESTID", msg.getData().getInt("MESHREQUESTID"));
          api.sendMessage(api.handler, 201, data);
          break;

        case 102:
          api.associating.set(false);
          api.sendMessage(api.handler, msg.what, msg.getData());
          break;

        case 223:
          api.associating.set(false);
          data = new Bundle();
          data.putInt("MESHREQUESTID", msg.getData().getInt("MESHREQUESTID"));
          api.sendMessage(api.handler, 224, data);
          break;

        default:
          api.sendMessage(api.handler, msg.what, msg.getData());
      }
    }
  }
}
