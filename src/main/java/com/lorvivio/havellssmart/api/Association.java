package com.lorvivio.havellssmart.api;

/**
 * Finding and associating new devices over the current channel, which is Bluetooth.
 */
public class Association {

    /**
     * Turns the reports of unassociated devices on or off: DEVICE_UUID (UUID, UUIDHASH31,
     * UUIDHASH64, RSSI, TTL) and DEVICE_APPEARANCE (APPEARANCE, SHORTNAME, UUIDHASH31).
     */
    public static void discoverDevices(boolean enabled) {
        MeshLibraryManager.getInstance().getMeshApi().setNotifications(enabled);
    }

    /**
     * Associates the device with the given UUID hash and gives it newDeviceId. Progress arrives as
     * ASSOCIATION_PROGRESS, the end as DEVICE_ASSOCIATED (UUIDHASH31, DeviceIdSrc = the new id)
     * or as TIMEOUT with EXPECTEDMESSAGE 102.
     *
     * @return the request id.
     */
    public static int associateDevice(String uuid, int uuidHash, long authCode, boolean hasAuthCode, int newDeviceId) {
        return MeshLibraryManager.getInstance().getMeshApi().associate(uuidHash, authCode, hasAuthCode, newDeviceId);
    }
}
