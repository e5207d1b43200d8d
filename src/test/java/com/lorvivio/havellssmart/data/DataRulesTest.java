/*
 * Checks two device rules: group slots packed into bytes and unpacked again, and how
 * createOrUpdateDevice chooses between insert and update by id. The first needs no database. The
 * second uses the app's database manager with the place id set to 0.
 */
package com.lorvivio.havellssmart.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.UnknownDevice;
import com.lorvivio.havellssmart.ui.fragments.Utils;
import com.lorvivio.havellssmart.ui.utils.ApplicationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Test
    public void groupSlotsSurviveTheByteRoundTripAndAResize() {
        Device device = new UnknownDevice();
        device.setNumGroups(3);
        device.setGroup(0, 7);
        device.setGroup(1, 70000);
        // 70000 does not fit in 16 bits, so the byte packing must keep full ints; the third slot,
        // never set, is 0.
        assertArrayEquals(new int[]{7, 70000, 0}, ApplicationUtils.byteArrayToIntArray(device.getGroupsByteArray()));
        // A null byte array unpacks to an empty int array.
        assertArrayEquals(new int[0], ApplicationUtils.byteArrayToIntArray(null));

        // Shrinking to one slot keeps the first slot's value and drops the others.
        device.setNumGroups(1);
        assertArrayEquals(new int[]{7}, device.getGroups());
    }

    @Test
    public void idMinusOneOrUnknownInsertsAndAStoredIdUpdates() {
        App app = App.get(RuntimeEnvironment.getApplication());
        DBManager db = app.getAppComponent().getDBManager();
        Utils.setLatestPlaceIdUsed(app, 0);

        Device device = new UnknownDevice();
        // A new device has id -1, the value that makes the save an insert.
        assertEquals(-1, device.getId());
        Device stored = db.createOrUpdateDevice(device);
        assertNotEquals(-1, stored.getId());

        stored.setName("renamed");
        // Saving again with the stored id updates the same row, leaving one device.
        assertEquals(stored.getId(), db.createOrUpdateDevice(stored).getId());
        assertEquals(1, db.getAllDevicesList().size());

        Device unknownId = new UnknownDevice();
        unknownId.setId(99);
        // Id 99 matches no row, so the device is inserted under an id of its own and the list
        // grows to two.
        assertNotEquals(99, db.createOrUpdateDevice(unknownId).getId());
        assertEquals(2, db.getAllDevicesList().size());
    }
}
