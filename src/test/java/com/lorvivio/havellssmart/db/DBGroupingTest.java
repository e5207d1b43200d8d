/*
 * Checks the grouping database: a group row holding comma-separated device ids and a schedule id,
 * its schedule row, and the reset that empties them. Also checks that an upgrade of the older
 * handler drops its device table. Row ids are read from the list calls and then used as keys for
 * the single-row lookups.
 */
package com.lorvivio.havellssmart.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvivio.havellssmart.data.model.GroupingModel;
import com.lorvivio.havellssmart.pojo.Device;
import com.lorvivio.havellssmart.pojo.ScheduleGrouping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBGroupingTest {

    @Test
    public void groupWithItsScheduleIsStoredAndReadBack() {
        DBGrouping db = new DBGrouping(RuntimeEnvironment.getApplication());
        db.addGroup(new GroupingModel("Hall", "32769,32770", "42"));
        GroupingModel group = db.getAllGroups().get(0);
        assertEquals("32769,32770", group.getDevicesIds());

        group.setGroupName("Hallway");
        // updateGroup returns the number of rows changed, one here.
        assertEquals(1, db.updateGroup(group));
        assertEquals("Hallway", db.getGroup(group.getId()).getGroupName());

        db.addScheduleGroup(new ScheduleGrouping("42", "32769,32770", "07:30 on", ""));
        ScheduleGrouping schedule = db.getAllScheduleGroups().get(0);
        assertEquals("42", schedule.getScheduleGroupId());
        assertEquals("07:30 on", db.getSingleScheduleGrouping(schedule.getId()).getSchedule());

        // After the reset, a new DBGrouping instance still counts no groups, so the stored tables
        // were emptied.
        db.resetDatabase();
        assertEquals(0, new DBGrouping(RuntimeEnvironment.getApplication()).getGroupsCount());
    }

    @Test
    public void handlerUpgradeRebuildsAllItsTables() {
        DBHandler handler = new DBHandler(RuntimeEnvironment.getApplication());
        handler.addDevice(new Device("32769", "Fan", null));
        // Upgrading from version 1 to 2 rebuilds the tables and drops the device added just
        // before.
        handler.onUpgrade(handler.getWritableDatabase(), 1, 2);
        assertTrue(handler.getAllDevices().isEmpty());
    }
}
