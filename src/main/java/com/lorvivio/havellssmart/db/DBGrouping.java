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

/**
 * Helper for two tables, groups and schedule groupings. Both are keyed by an integer row id that
 * SQLite assigns, which is separate from the text group id column.
 */
public class DBGrouping extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 5;

    // Database Name
    private static final String DATABASE_NAME = "groupingManager";

    // Grouping table name
    private static final String TABLE_CONTACTS = "grouping";

    // Grouping Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_GROUP_NAME = "group_name";
    private static final String KEY_DEVICE_IDS = "device_id";
    private static final String KEY_GROUP_ID = "group_id";
    private Context mContext;

    //Schedule grouping columns names
    private static final String SCHEDULE_GROUPING_TABLE_CONTACTS = "schedule_grouping";
    /**
     * Same column names as the grouping table, but these belong to schedule_grouping.
     */
    private static final String KEY_SCHEDULE_GROUP_ID = "group_id";
    private static final String KEY_SCHEDULE_DEVICE_ID = "device_id";
    private static final String KEY_SCHEDULE = "schedule";
    private static final String KEY_FAILED_DEVICE_ID = "failed_device_id";


    public DBGrouping(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_GROUP_NAME + " TEXT,"
                + KEY_DEVICE_IDS + " TEXT," + KEY_GROUP_ID + " TEXT" + ")";

        String CREATE_SCHEDULE_GROUPING = "CREATE TABLE " + SCHEDULE_GROUPING_TABLE_CONTACTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SCHEDULE_GROUP_ID + " TEXT,"
                + KEY_SCHEDULE_DEVICE_ID + " TEXT," + KEY_SCHEDULE + " TEXT," + KEY_FAILED_DEVICE_ID + " TEXT" + ")";

        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_SCHEDULE_GROUPING);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        // Any version change drops both tables, so all stored groups and schedules are lost.
        // onCreate then rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS " + SCHEDULE_GROUPING_TABLE_CONTACTS);

        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    // Adding new group
    public void addGroup(GroupingModel contact) {
        // The model's id is not written; SQLite assigns the row id on insert.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_GROUP_NAME, contact.getGroupName());
        values.put(KEY_DEVICE_IDS, contact.getDevicesIds());
        values.put(KEY_GROUP_ID, contact.getGroupID());

        // Inserting Row
        db.insert(TABLE_CONTACTS, null, values);
        // Closes the connection this helper caches. The next get call on the helper opens a new
        // one.
        db.close(); // Closing database connection
    }

    // Getting single group
    public GroupingModel getContact(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_CONTACTS, new String[]{KEY_ID, KEY_GROUP_NAME,
                        KEY_DEVICE_IDS, KEY_GROUP_ID}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        GroupingModel contact = null;
        // Returns null when no row has this id. Columns follow the projection order: id, name,
        // device ids, group id.
        if (cursor != null && cursor.moveToFirst()) {
            contact = new GroupingModel(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2), cursor.getString(3));
        }
        cursor.close();
        // return group
        return contact;
    }

    // Getting All Groups
    public List<GroupingModel> getAllGroups() {
        List<GroupingModel> contactList = new ArrayList<GroupingModel>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;

        // Reads columns by position, so this depends on the column order in onCreate: id,
        // group_name, device_id, group_id. An empty table gives an empty list.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                GroupingModel contact = new GroupingModel();
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setGroupName(cursor.getString(1));
                contact.setDevicesIds(cursor.getString(2));
                contact.setGroupID(cursor.getString(3));
                // Adding group to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return group list
        return contactList;
    }

    // Getting groups Count
    public int getGroupsCount() {
        // Counts by loading every group row and reading the cursor's size.
        String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    // Updating single group
    public int updateGroup(GroupingModel contact) {
        // Matches on the row id, so the model must carry the id read back from the database.
        // Returns the number of rows changed, 0 when no row matched.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_GROUP_NAME, contact.getGroupName());
        values.put(KEY_DEVICE_IDS, contact.getDevicesIds());
        values.put(KEY_GROUP_ID, contact.getGroupID());
        // The schedule row is keyed by the group id, so it follows the group to its new id.
        db.execSQL("UPDATE " + SCHEDULE_GROUPING_TABLE_CONTACTS + " SET " + KEY_SCHEDULE_GROUP_ID + " = ? WHERE " + KEY_SCHEDULE_GROUP_ID
                + " = (SELECT " + KEY_GROUP_ID + " FROM " + TABLE_CONTACTS + " WHERE " + KEY_ID + " = ?)", new Object[]{contact.getGroupID(), contact.getId()});

        // updating row
        return db.update(TABLE_CONTACTS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(contact.getId())});
    }

    // Deleting single group
    public void  deleteGroup(GroupingModel contact) {
        // Deletes by row id. An id with no matching row changes nothing.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CONTACTS, KEY_ID + " = ?",
                new String[]{String.valueOf(contact.getId())});
        db.close();
    }

    public void resetDatabase(){
        // Deletes the whole database file, so both tables go, rather than emptying their rows.
        mContext.deleteDatabase(DATABASE_NAME);
    }



    /**
     *
     * Schedule crud operations
     *
     *
     */

    public void addScheduleGroup(ScheduleGrouping contact) {
        // As with addGroup, the row id comes from SQLite. Failed device ids are stored as a single
        // text value.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SCHEDULE_GROUP_ID, contact.getScheduleGroupId());
        values.put(KEY_SCHEDULE_DEVICE_ID, contact.getDeviceId());
        values.put(KEY_SCHEDULE, contact.getSchedule());
        values.put(KEY_FAILED_DEVICE_ID, contact.getFailedDevices());

        // Inserting Row
        db.insert(SCHEDULE_GROUPING_TABLE_CONTACTS, null, values);
        db.close(); // Closing database connection
    }

    // Getting single schedule grouping
    public ScheduleGrouping getSinglScheduleGrouping(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(SCHEDULE_GROUPING_TABLE_CONTACTS, new String[]{KEY_ID, KEY_SCHEDULE_GROUP_ID,
                        KEY_SCHEDULE_DEVICE_ID, KEY_SCHEDULE, KEY_FAILED_DEVICE_ID}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        // The count check keeps an empty cursor from being read, so a missing id returns null.
        if (cursor != null)
            cursor.moveToFirst();

        ScheduleGrouping contact = null;
        if (cursor != null) {
            if(cursor.getCount()>0){
                contact = new ScheduleGrouping(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3),cursor.getString(4));
            }
            cursor.close();
        }
        // return schedule grouping
        return contact;
    }

    // Getting All Schedule Groupings
    public List<ScheduleGrouping> getAllScheduleGroups() {
        List<ScheduleGrouping> contactList = new ArrayList<ScheduleGrouping>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + SCHEDULE_GROUPING_TABLE_CONTACTS;

        // Reads by position in the onCreate order: id, group_id, device_id, schedule,
        // failed_device_id.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ScheduleGrouping contact = new ScheduleGrouping();
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setScheduleGroupId(cursor.getString(1));
                contact.setDeviceId(cursor.getString(2));
                contact.setSchedule(cursor.getString(3));
                contact.setFailedDevices(cursor.getString(4));
                // Adding schedule grouping to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return schedule grouping list
        return contactList;
    }


    // Updating single schedule grouping
    public int updateScheduleGroup(ScheduleGrouping contact) {
        // Matches on the row id. Returns rows changed, 0 if the id is not stored.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SCHEDULE_GROUP_ID, contact.getScheduleGroupId());
        values.put(KEY_SCHEDULE_DEVICE_ID, contact.getDeviceId());
        values.put(KEY_SCHEDULE, contact.getSchedule());
        values.put(KEY_FAILED_DEVICE_ID, contact.getFailedDevices());

        // updating row
        return db.update(SCHEDULE_GROUPING_TABLE_CONTACTS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(contact.getId())});
    }

    // Deleting single schedule grouping
    public void  deleteScheduleGroup(ScheduleGrouping contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(SCHEDULE_GROUPING_TABLE_CONTACTS, KEY_ID + " = ?",
                new String[]{String.valueOf(contact.getId())});
        db.close();
    }
}
