package com.lorvivio.havellssmart.groups;

import static org.junit.Assert.assertEquals;

import com.lorvivio.havellssmart.data.model.GroupingModel;
import com.lorvivio.havellssmart.db.DBGrouping;
import com.lorvivio.havellssmart.pojo.ScheduleGrouping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group-id and schedule rules the group jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {

    @Test
    public void aGroupsScheduleFollowsItsNewGroupId() {
        DBGrouping db = new DBGrouping(RuntimeEnvironment.getApplication());
        db.addGroup(new GroupingModel("Hall", "u1", "42"));
        db.addGroup(new GroupingModel("Porch", "u2", "43"));
        db.addScheduleGroup(new ScheduleGrouping("42", "32769,", "1,2,", ""));
        db.addScheduleGroup(new ScheduleGrouping("43", "32770,", "3,4,", ""));

        // A member added or removed gives the group a new id; its schedule row follows it.
        GroupingModel hall = db.getAllGroups().get(0);
        hall.setGroupID("77");
        db.updateGroup(hall);
        assertEquals("77", db.getAllScheduleGroups().get(0).getScheduleGroupId());
        assertEquals("43", db.getAllScheduleGroups().get(1).getScheduleGroupId());
    }
}
