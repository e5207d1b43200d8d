/*
 * Stores device groups and their schedules in a local SQLite database with two tables, grouping
 * and schedule_grouping. Each table is keyed by an auto-assigned integer id column. Callers pass
 * GroupingModel or ScheduleGrouping objects in and get them back built from cursor rows, with
 * reads relying on the column order set in onCreate. The two tables are linked only by matching
 * group_id text, which updateGroup keeps in step when a group's id changes. Add and delete methods
 * close the connection when done, and the helper reopens it on the next getReadableDatabase or
 * getWritableDatabase call.
 */
package com.lorvivio.havellssmart.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvivio.havellssmart.data.model.GroupingModel;
import com.lorvivio.havellssmart.pojo.ScheduleGrouping;

import java.util.ArrayList;
import java.util.List;

public class DBGrouping extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 5;

    // Database Name
    private static final String DATABASE_NAME = "groupingManager";

    // Grouping table name
    private static final String TABLE_GROUPING = "grouping";

    // Grouping Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_GROUP_NAME = "group_name";
    /**
     * In the grouping table this column holds whatever getDevicesIds returns, stored and read back
     * as one text value.
     */
    private static final String KEY_DEVICE_IDS = "device_id";
    /**
     * group_id is text and distinct from the integer row id; it is the value schedule_grouping
     * rows refer to.
     */
    private static final String KEY_GROUP_ID = "group_id";
    /**
     * Kept only so resetDatabase can delete the database by name.
     */
    private Context mContext;

    //Schedule grouping columns names
    private static final String TABLE_SCHEDULE_GROUPING = "schedule_grouping";
    /**
     * Same column name as KEY_GROUP_ID, which lets updateGroup match schedule rows against a
     * group's group_id.
     */
    private static final String KEY_SCHEDULE_GROUP_ID = "group_id";
    private static final String KEY_SCHEDULE_DEVICE_ID = "device_id";
    private static final String KEY_SCHEDULE = "schedule";
    private static final String KEY_FAILED_DEVICE_ID = "failed_device_id";


    public DBGrouping(Context context) {
        // With version 5, an installed database at a lower version goes through onUpgrade before
        // first use.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY becomes SQLite's rowid alias, so inserts that omit it get the
        // next free id assigned.
        String CREATE_GROUPING_TABLE = "CREATE TABLE " + TABLE_GROUPING + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_GROUP_NAME + " TEXT,"
                + KEY_DEVICE_IDS + " TEXT," + KEY_GROUP_ID + " TEXT" + ")";

        String CREATE_SCHEDULE_GROUPING = "CREATE TABLE " + TABLE_SCHEDULE_GROUPING + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SCHEDULE_GROUP_ID + " TEXT,"
                + KEY_SCHEDULE_DEVICE_ID + " TEXT," + KEY_SCHEDULE + " TEXT," + KEY_FAILED_DEVICE_ID + " TEXT" + ")";

        db.execSQL(CREATE_GROUPING_TABLE);
        db.execSQL(CREATE_SCHEDULE_GROUPING);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPING);
        // Together with the drop above, this discards every stored group and schedule on any
        // upgrade; onCreate then rebuilds both tables empty, with no rows migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCHEDULE_GROUPING);

        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    // Adding new group
    public void addGroup(GroupingModel group) {
        // id is left out of the values so SQLite assigns it; the new row id that insert returns is
        // not handed back, so the caller must read the group again to learn it.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_GROUP_NAME, group.getGroupName());
        values.put(KEY_DEVICE_IDS, group.getDevicesIds());
        values.put(KEY_GROUP_ID, group.getGroupID());

        // Inserting Row
        db.insert(TABLE_GROUPING, null, values);
        db.close(); // Closing database connection
    }

    // Getting single group
    public GroupingModel getGroup(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Looks the row up by its integer id bound as a string argument; getGroup(4), for example,
        // runs WHERE id=? with "4".
        Cursor cursor = db.query(TABLE_GROUPING, new String[]{KEY_ID, KEY_GROUP_NAME,
                        KEY_DEVICE_IDS, KEY_GROUP_ID}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        GroupingModel group = null;
        // moveToFirst is false when no row has that id, and then null is returned.
        if (cursor != null && cursor.moveToFirst()) {
            // Column indexes follow the projection above: 0 id, 1 name, 2 device ids, 3 group_id.
            // The id comes back as text and is parsed to an int.
            group = new GroupingModel(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2), cursor.getString(3));
        }
        cursor.close();
        // return group
        return group;
    }

    // Getting All Groups
    public List<GroupingModel> getAllGroups() {
        List<GroupingModel> groupList = new ArrayList<GroupingModel>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_GROUPING;

        // SELECT * yields columns in onCreate's order, which the fixed indexes below depend on;
        // adding or reordering columns in onCreate shifts them.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // The do-while runs only after moveToFirst succeeded, so an empty table gives an empty
            // list, never null.
            do {
                GroupingModel group = new GroupingModel();
                group.setId(Integer.parseInt(cursor.getString(0)));
                group.setGroupName(cursor.getString(1));
                group.setDevicesIds(cursor.getString(2));
                group.setGroupID(cursor.getString(3));
                // Adding group to list
                groupList.add(group);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return group list
        return groupList;
    }

    // Getting groups Count
    public int getGroupsCount() {
        String countQuery = "SELECT  * FROM " + TABLE_GROUPING;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // getCount covers every row of the unfiltered query; with three groups stored it returns
        // 3.
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    // Updating single group
    public int updateGroup(GroupingModel group) {
        // Runs two statements in a fixed order. The schedule rows are re-pointed first because
        // their subquery reads the group's old group_id by row id. Example: row id 3 holds
        // group_id "A" and the model carries "B", so schedule rows with "A" become "B". Run after
        // the grouping update, the subquery would already return "B" and no schedule row would
        // move.
        SQLiteDatabase db = this.getWritableDatabase();

        // The row id is not in the values, so the update changes name, device ids and group_id but
        // never the id itself. The method returns how many grouping rows matched, 0 if none.
        ContentValues values = new ContentValues();
        values.put(KEY_GROUP_NAME, group.getGroupName());
        values.put(KEY_DEVICE_IDS, group.getDevicesIds());
        values.put(KEY_GROUP_ID, group.getGroupID());
        // The schedule row is keyed by the group id, so it follows the group to its new id.
        db.execSQL("UPDATE " + TABLE_SCHEDULE_GROUPING + " SET " + KEY_SCHEDULE_GROUP_ID + " = ? WHERE " + KEY_SCHEDULE_GROUP_ID
                + " = (SELECT " + KEY_GROUP_ID + " FROM " + TABLE_GROUPING + " WHERE " + KEY_ID + " = ?)", new Object[]{group.getGroupID(), group.getId()});

        // updating row
        return db.update(TABLE_GROUPING, values, KEY_ID + " = ?",
                new String[]{String.valueOf(group.getId())});
    }

    // Deleting single group
    public void  deleteGroup(GroupingModel group) {
        // Matches on the row id only; schedule_grouping rows that share this group's group_id are
        // not touched.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_GROUPING, KEY_ID + " = ?",
                new String[]{String.valueOf(group.getId())});
        db.close();
    }

    public void resetDatabase(){
        // Removes the whole database by name, taking both tables and all their rows with it,
        // rather than deleting rows one by one.
        mContext.deleteDatabase(DATABASE_NAME);
    }



    /**
     *
     * Schedule crud operations
     *
     *
     */

    public void addScheduleGroup(ScheduleGrouping scheduleGrouping) {
        // As in addGroup, SQLite assigns the row id and it is not returned; the four text columns
        // are taken from the model as they are.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SCHEDULE_GROUP_ID, scheduleGrouping.getScheduleGroupId());
        values.put(KEY_SCHEDULE_DEVICE_ID, scheduleGrouping.getDeviceId());
        values.put(KEY_SCHEDULE, scheduleGrouping.getSchedule());
        values.put(KEY_FAILED_DEVICE_ID, scheduleGrouping.getFailedDevices());

        // Inserting Row
        db.insert(TABLE_SCHEDULE_GROUPING, null, values);
        db.close(); // Closing database connection
    }

    // Getting single schedule grouping
    public ScheduleGrouping getSingleScheduleGrouping(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_SCHEDULE_GROUPING, new String[]{KEY_ID, KEY_SCHEDULE_GROUP_ID,
                        KEY_SCHEDULE_DEVICE_ID, KEY_SCHEDULE, KEY_FAILED_DEVICE_ID}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        // The cursor is moved to its first row before reading; the getCount check below covers the
        // no-match case, where null is returned.
        if (cursor != null)
            cursor.moveToFirst();

        ScheduleGrouping scheduleGrouping = null;
        if (cursor != null) {
            if(cursor.getCount()>0){
                // Indexes match the projection: 0 id, 1 group id, 2 device id, 3 schedule, 4
                // failed device ids.
                scheduleGrouping = new ScheduleGrouping(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3),cursor.getString(4));
            }
            cursor.close();
        }
        // return schedule grouping
        return scheduleGrouping;
    }

    // Getting All Schedule Groupings
    public List<ScheduleGrouping> getAllScheduleGroups() {
        List<ScheduleGrouping> scheduleGroupingList = new ArrayList<ScheduleGrouping>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SCHEDULE_GROUPING;

        // Relies on SELECT * returning onCreate's order: id, group_id, device_id, schedule,
        // failed_device_id.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // The loop is skipped entirely for an empty table, leaving the returned list empty.
            do {
                ScheduleGrouping scheduleGrouping = new ScheduleGrouping();
                scheduleGrouping.setId(Integer.parseInt(cursor.getString(0)));
                scheduleGrouping.setScheduleGroupId(cursor.getString(1));
                scheduleGrouping.setDeviceId(cursor.getString(2));
                scheduleGrouping.setSchedule(cursor.getString(3));
                scheduleGrouping.setFailedDevices(cursor.getString(4));
                // Adding schedule grouping to list
                scheduleGroupingList.add(scheduleGrouping);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return schedule grouping list
        return scheduleGroupingList;
    }


    // Updating single schedule grouping
    public int updateScheduleGroup(ScheduleGrouping scheduleGrouping) {
        // Overwrites all four data columns of the row whose id matches, the group id included, and
        // returns the number of rows changed, 0 when the id is absent.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SCHEDULE_GROUP_ID, scheduleGrouping.getScheduleGroupId());
        values.put(KEY_SCHEDULE_DEVICE_ID, scheduleGrouping.getDeviceId());
        values.put(KEY_SCHEDULE, scheduleGrouping.getSchedule());
        values.put(KEY_FAILED_DEVICE_ID, scheduleGrouping.getFailedDevices());

        // updating row
        return db.update(TABLE_SCHEDULE_GROUPING, values, KEY_ID + " = ?",
                new String[]{String.valueOf(scheduleGrouping.getId())});
    }

    // Deleting single schedule grouping
    public void  deleteScheduleGroup(ScheduleGrouping scheduleGrouping) {
        // Removes one schedule row by its id; the group it refers to stays as it is.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SCHEDULE_GROUPING, KEY_ID + " = ?",
                new String[]{String.valueOf(scheduleGrouping.getId())});
        db.close();
    }
}
