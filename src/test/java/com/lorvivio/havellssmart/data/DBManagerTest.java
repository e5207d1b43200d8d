/*
 * Checks the database manager inside a Robolectric application: devices with their group slots,
 * model bits, auth code and favourite flag, the seeded and user areas, and the login row. Each
 * test gets the manager from the app component and first sets the latest place id to 0, because
 * device listings follow that place; one test switches it to 5 to show the filter, then sets it
 * back. Records are written with createOrUpdate calls. They are read back by device id, uuid, area
 * and favourite flag.
 */
package com.lorvivio.havellssmart.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Area;
import com.lorvivio.havellssmart.data.model.DeviceWithArea;
import com.lorvivio.havellssmart.data.model.Login;
import com.lorvivio.havellssmart.data.model.devices.AppearanceDevice;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceFactory;
import com.lorvivio.havellssmart.data.model.devices.LightDevice;
import com.lorvivio.havellssmart.ui.fragments.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private App app;
    private DBManager db;

    @Before
    public void setUp() {
        app = App.get(RuntimeEnvironment.getApplication());
        db = app.getAppComponent().getDBManager();
        // Device queries are scoped to the latest place id, so each test sets it to 0 before it
        // writes anything.
        Utils.setLatestPlaceIdUsed(app, 0);
    }

    @Test
    public void devicesAreStoredAndReadBackWithTheirArea() {
        Device light = DeviceFactory.getDevice(AppearanceDevice.LIGHT_APPEARANCE);
        light.setName("Porch");
        light.setDeviceID(0x8001);
        light.setAppearance(AppearanceDevice.LIGHT_APPEARANCE);
        light.setUuidString("0011");
        // Four group slots. Slots 1 and 3 are never set and read back as 0, and 300 shows that
        // values above a byte survive storage.
        light.setNumGroups(4);
        light.setGroup(0, 1);
        light.setGroup(2, 300);
        // Only bit 63, the sign bit of the long, is set, so the supported model list must come
        // back as the single index 63.
        light.setModelLow(1L << 63);
        // 0x123456789 needs more than 32 bits, so the auth code has to be kept as a long.
        light.setAuthCode(0x123456789L);
        light.setFavourite(true);
        db.createOrUpdateDevice(light);

        Device read = db.getDeviceByDeviceId(0x8001);
        assertTrue(read instanceof LightDevice);
        assertEquals("Porch", read.getName());
        assertEquals(4, read.getNumGroups());
        assertEquals(java.util.Arrays.asList(1, 0, 300, 0), read.getGroupsList());
        assertEquals(java.util.Collections.singletonList(63), read.getModelsSupported());
        assertEquals(0x123456789L, read.getAuthCode());
        assertEquals(1, db.getAllDevicesByFavorite(true).size());
        assertEquals(read.getId(), db.getDeviceByDeviceUUID("0011").getId());

        // Area 1 is the seeded default area, so the device is listed under it.
        List<DeviceWithArea> list = db.getAllDevicesWithArea();
        assertEquals(1, list.size());
        assertEquals("Home", list.get(0).getGroupName());
        assertEquals(1, db.getDevicesInArea(1).size());

        // Devices of another place are not listed.
        Utils.setLatestPlaceIdUsed(app, 5);
        // With place 5 selected, the device saved under place 0 is filtered out.
        assertTrue(db.getAllDevicesList().isEmpty());
        // Back to place 0, so the final emptiness check looks at the place where the device was
        // stored.
        Utils.setLatestPlaceIdUsed(app, 0);

        assertTrue(db.removeDeviceByDeviceId(0x8001));
        assertTrue(db.getAllDevicesList().isEmpty());
    }

    @Test
    public void areasAreSeededCreatedAndRenamed() {
        // Area 1 exists before any area is created, with the default unselected image and the name
        // Home.
        assertEquals("area_default_unselected", db.getArea(1).getImageName());
        assertEquals("Home", db.getAreasbyGroupsId(java.util.Collections.singletonList(1)).get(0).getName());

        Area kitchen = new Area();
        // getNewAreaId gives 2 while only the seeded area exists, as the getArea(2) lookup below
        // relies on.
        kitchen.setAreaID(db.getNewAreaId());
        kitchen.setName("Kitchen");
        // Two bytes, checked after the rename to show the image is kept.
        kitchen.setImageInByte(new byte[]{1, 2});
        db.createOrUpdateArea(kitchen);
        assertEquals(2, db.getAllAreaList().size());

        Area stored = db.getArea(2);
        stored.setName("Cellar");
        db.createOrUpdateArea(stored);
        assertEquals("Cellar", db.getArea(2).getName());
        assertEquals(2, db.getArea(2).getImageInByte().length);
        // With areas 1 and 2 stored, the next id is 3.
        assertEquals(3, db.getNewAreaId());

        // After a removal the next area's row id (3) is above its areaID (2); the new area is returned.
        assertTrue(db.removeAreaByAreaId(2));
        Area hall = new Area();
        hall.setAreaID(db.getNewAreaId());
        hall.setName("Hall");
        assertEquals("Hall", db.createOrUpdateArea(hall).getName());
    }

    @Test
    public void loginRowIsStoredReadAndLoggedOut() {
        // Token tok and passphrase pass, with the admin flag left unset.
        Login login = new Login("tok", "pass");
        login.setUsername("ann");
        login.setIsMaster("true");
        db.createOrUpdateLogin(login);

        Login read = db.getAllLoginDetails().get(0);
        assertEquals("tok", read.getToken());
        assertEquals("pass", read.getNetworkpassphrase());
        assertEquals("ann", read.getUsername());
        // The admin flag was never set, so it reads back as the string false.
        assertEquals("false", read.getIsAdmin());
        assertEquals("true", read.getIsMaster());

        read.setIsAdmin("true");
        // Saving the read row again updates it, and the row count stays at one.
        db.createOrUpdateLogin(read);
        assertEquals(1, db.getAllLoginDetails().size());
        assertEquals("true", db.getAllLoginDetails().get(0).getIsAdmin());

        // logout matches the stored token; an unknown token returns false and deletes nothing.
        assertFalse(db.logout("other"));
        assertTrue(db.logout("tok"));
        assertTrue(db.getAllLoginDetails().isEmpty());
    }
}
