/*
 * Keeps login credentials, device groups and devices in a separate SQLite database of three
 * tables. Each device row points at a group through its group id. addDetails upserts a credential
 * by token, addDevice and updateGroupToDevice write device rows, and getAllDevices reads every
 * device back by column name. The database is created at version 1, and onUpgrade drops all three
 * tables and rebuilds them empty.
 */
package com.lorvivio.havellssmart.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvivio.havellssmart.pojo.Device;
import com.lorvivio.havellssmart.pojo.LoginCredential;

import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "HavelsMaze";

    // Table names
    private static final String TABLE_LoginCredential = "Login";
    private static final String TABLE_GROUP = "DeviceGroup";
    private static final String TABLE_DEVICE = "Device";

    // LoginCredential Columns names
    private static final String KEY_Token = "token";
    private static final String KEY_NetworkPassPhrase = "networkPassPhrase";
    /**
     * isadmin and ismaster exist in the table, but addDetails writes neither, so rows it inserts
     * leave them NULL.
     */
    private static final String COLUMN_IsAdmin = "isadmin";
    private static final String COLUMN_IsMaster = "ismaster";

    // Device table  names
    private static final String COLUMN_DEVICE_ID = "device_id";
    private static final String COLUMN_DEVICE_NAME = "device_name";
    private static final String COLUMN_DEVICE_GROUP = "device_group_name";
    private static final String COLUMN_DEVICE_GROUP_ID = "device_group_id";

    //group table names
    private static final String COLUMN_GROUP_ID = "group_id";
    private static final String COLUMN_GROUP_NAME = "group_name";

    public static final String whereID = "id = ?";

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // token is the primary key, so there is at most one credential row per token, which
        // addDetails relies on to upsert.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_LoginCredential + "("
                + KEY_Token + " TEXT PRIMARY KEY,"
                + KEY_NetworkPassPhrase + " TEXT,"
                + COLUMN_IsAdmin + " TEXT,"
                + COLUMN_IsMaster + " TEXT"+

                ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
        System.out.println("CREATE_CONTACTS_TABLE is executed ... !!!");


        String CREATE_GROUP_TABLE = "CREATE TABLE " + TABLE_GROUP + "("
                + COLUMN_GROUP_ID + " TEXT PRIMARY KEY,"
                + COLUMN_GROUP_NAME + " TEXT" +
                ")";
        db.execSQL(CREATE_GROUP_TABLE);
        System.out.println("CREATE_GROUP_TABLE is executed ... !!!");

        // Each device refers to its group only by group id, declared as a foreign key into
        // DeviceGroup's group_id.
        String CREATE_DEVICE_TABLE = "CREATE TABLE " + TABLE_DEVICE + "("
                + COLUMN_DEVICE_ID + " TEXT PRIMARY KEY,"
                + COLUMN_DEVICE_NAME + " TEXT,"
                + COLUMN_DEVICE_GROUP_ID + " TEXT, FOREIGN KEY (" + COLUMN_DEVICE_GROUP_ID + ") REFERENCES " + TABLE_GROUP + " (" + COLUMN_GROUP_ID + ")" +
                ")";
        db.execSQL(CREATE_DEVICE_TABLE);
        System.out.println("CREATE_DEVICE_TABLE is executed ... !!!");



    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older tables if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LoginCredential);
        // Device goes before DeviceGroup, so the table holding the foreign key is dropped before
        // the table it references.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP);

        // Create tables again
        onCreate(db);
    }

    // Adding new Login Details, updating the row if the token already exists
    public void addDetails(LoginCredential credential) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_Token, credential.getToken());
        values.put(KEY_NetworkPassPhrase, credential.getNetworkPassPhrase());
        // The token is both the match key and a written value, so the update never changes which
        // row it addresses.
        String whereToken = "token=?";

        // Update is tried first. Only when it touches no row is a new row inserted. Example: a
        // first call with token T inserts a row, and a later call with T and a new pass phrase
        // changes that row instead of hitting the primary key.
        int affected = db.update(TABLE_LoginCredential,values,whereToken,new String[]{credential.getToken().toString()});
        if(affected==0){
            db.insert(TABLE_LoginCredential, null, values);
        }

        db.close(); // Closing database connection
    }

    //add device
    public boolean addDevice(Device device)
    {
        // Unlike addDetails, adding a device id that already exists does not update the stored
        // row.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Returns false when the insert fails, as for a duplicate device id.
        values.put(COLUMN_DEVICE_ID, device.getDeviceId());
        values.put(COLUMN_DEVICE_NAME,device.getDeviceName());
        values.put(COLUMN_DEVICE_GROUP_ID,device.getDeviceGroupId());

        return db.insert(TABLE_DEVICE, null, values) != -1;
    }

//    Move device to newly selected group or from default group to group
    public boolean updateGroupToDevice(Device device)
    {
        // Only device_group_id changes, while the device id and name stay as they were. Moving
        // device D1 to group G2 sets that row's group id column to G2.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_DEVICE_GROUP_ID, device.getDeviceGroupId());

        db.update(TABLE_DEVICE, values, COLUMN_DEVICE_ID + " = ?", new String[]{device.getDeviceId()});
        // true is returned whatever update reports, including when no row had that device id.
        return true;
    }

    //Get all devices
    public ArrayList<Device> getAllDevices()
        {
            ArrayList<Device> array_list = new ArrayList<Device>();

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery( "SELECT * FROM "+TABLE_DEVICE, null );
            // The row count is printed to standard output before reading; an empty table prints 0.
            System.out.println("&&&&&&&&&& length of the record " + res.getCount());
            res.moveToFirst();

            // After moveToFirst on an empty cursor, isAfterLast is already true, so the loop body
            // never runs and an empty list is returned.
            while(!res.isAfterLast())
            {
                // Columns are looked up by name, so this read does not depend on the column order
                // in onCreate.
                String device_id    = res.getString(res.getColumnIndex(COLUMN_DEVICE_ID));
                String device_name  = res.getString(res.getColumnIndex(COLUMN_DEVICE_NAME));
                String group_id     = res.getString(res.getColumnIndex(COLUMN_DEVICE_GROUP_ID));
                array_list.add(new Device(device_id, device_name, group_id));
                res.moveToNext();
            }
            res.close();
            return array_list;
        }






    }
