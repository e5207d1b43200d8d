/*
 * Helpers for screens: one decodes stored group slots into ints, and the others sort device and
 * gateway lists by name in place. Both sorts use one shared comparison that ignores case and
 * handles null names.
 */
package com.lorvivio.havellssmart.ui.utils;

import com.lorvivio.havellssmart.data.model.Gateway;
import com.lorvivio.havellssmart.data.model.devices.Device;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicationUtils {

    /**
     * Reads the group slots that Device.getGroupsByteArray wrote: four big-endian bytes each. A
     * NULL blob gives no slots.
     */
    public static int[] byteArrayToIntArray(byte[] bytes) {
        if (bytes == null) {
            return new int[0];
        }
        // Integer division drops any tail shorter than four bytes; for example, 9 bytes give 2
        // ints and the last byte is ignored. ByteBuffer reads big-endian by default.
        int[] ints = new int[bytes.length / 4];
        ByteBuffer.wrap(bytes).asIntBuffer().get(ints);
        return ints;
    }

    /**
     * Sorts in place by name, ignoring case; unnamed devices come first.
     */
    public static List<Device> sortDevicesListAlphabetically(List<Device> devices) {
        Collections.sort(devices, new Comparator<Device>() {
            @Override
            public int compare(Device a, Device b) {
                return compareNames(a.getName(), b.getName());
            }
        });
        return devices;
    }

    public static List<Gateway> sortGatewaysListAlphabetically(List<Gateway> gateways) {
        Collections.sort(gateways, new Comparator<Gateway>() {
            @Override
            public int compare(Gateway a, Gateway b) {
                return compareNames(a.getName(), b.getName());
            }
        });
        return gateways;
    }

    /**
     * Nulls sort before any name and two nulls are equal, so the names "b", null, "A" come out as
     * null, "A", "b".
     */
    private static int compareNames(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareToIgnoreCase(b);
    }
}
