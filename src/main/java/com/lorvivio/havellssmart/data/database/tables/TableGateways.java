package com.lorvivio.havellssmart.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lorvivio.havellssmart.data.model.Gateway;

/**
 * Column names for the "gateway" table, and the mapping between its rows and Gateway objects. These
 * names must match the CREATE statement in DBHelper.
 */
public class TableGateways implements BaseColumns {

    public static final String TABLE_NAME = "gateway";

    public static final String COLUMN_NAME_NAME = "name";

    public static final String COLUMN_NAME_HOST = "host";

    public static final String COLUMN_NAME_PORT = "port";

    public static final String COLUMN_NAME_UUID = "uuid";

    public static final String COLUMN_NAME_BASE_PATH = "basePath";

    public static final String COLUMN_NAME_STATE = "state";

    public static final String COLUMN_NAME_DEVICE_HASH = "deviceHash";

    public static final String COLUMN_NAME_DEVICE_ID = "deviceID";

    public static final String COLUMN_NAME_PLACE_ID = "placeID";

    /**
     * @return the names of the columns in the {@link TableGateways} table
     */
    public static String[] getColumnsNames() {
        return new String[]{
                _ID,
                COLUMN_NAME_NAME,
                COLUMN_NAME_HOST,
                COLUMN_NAME_PORT,
                COLUMN_NAME_UUID,
                COLUMN_NAME_BASE_PATH,
                COLUMN_NAME_STATE,
                COLUMN_NAME_DEVICE_HASH,
                COLUMN_NAME_DEVICE_ID,
                COLUMN_NAME_PLACE_ID,
        };
    }

    /**
     * Create a new content values instance to create or update a {@link Gateway}. _ID is left out.
     */
    public static ContentValues createContentValues(Gateway gateway) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_NAME, gateway.getName());
        values.put(COLUMN_NAME_HOST, gateway.getHost());
        values.put(COLUMN_NAME_PORT, gateway.getPort());
        values.put(COLUMN_NAME_UUID, gateway.getUuid());
        values.put(COLUMN_NAME_BASE_PATH, gateway.getBasePath());
        values.put(COLUMN_NAME_STATE, gateway.getState());
        values.put(COLUMN_NAME_DEVICE_HASH, gateway.getDeviceHash());
        values.put(COLUMN_NAME_DEVICE_ID, gateway.getDeviceID());
        values.put(COLUMN_NAME_PLACE_ID, gateway.getPlaceID());
        return values;
    }

    /**
     * Create a {@link Gateway} object from the current cursor state. Columns are read by name.
     */
    public static Gateway getGatewayFromCursor(Cursor cursor) {
        Gateway gateway = new Gateway();
        gateway.setId(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)));
        gateway.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_NAME)));
        gateway.setHost(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_HOST)));
        gateway.setPort(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_PORT)));
        gateway.setUuid(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_UUID)));
        gateway.setBasePath(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_BASE_PATH)));
        gateway.setState(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_STATE)));
        gateway.setDeviceHash(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_DEVICE_HASH)));
        gateway.setDeviceID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_DEVICE_ID)));
        gateway.setPlaceID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_PLACE_ID)));
        return gateway;
    }
}
