package com.lorvivio.havellssmart.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lorvivio.havellssmart.data.model.Setting;

/**
 * Column names for the "settings" table, and the mapping between its rows and Setting objects. These
 * names must match the CREATE statement in DBHelper.
 */
public class TableSettings implements BaseColumns {

    public static final String TABLE_NAME = "settings";

    public static final String COLUMN_NAME_CONCURRENT_CONNECTIONS = "concurrentConnections";

    public static final String COLUMN_NAME_LISTENING_MODE = "listeningMode";

    public static final String COLUMN_NAME_RETRY_COUNT = "retryCount";

    public static final String COLUMN_NAME_RETRY_INTERVAL = "retryInterval";

    public static final String COLUMN_NAME_CLOUD_MESH_ID = "CloudMeshId";

    public static final String COLUMN_NAME_CLOUD_TENANT_ID = "CloudTenantId";

    /**
     * @return the names of the columns in the {@link TableSettings} table
     */
    public static String[] getColumnsNames() {
        return new String[]{
                _ID,
                COLUMN_NAME_CONCURRENT_CONNECTIONS,
                COLUMN_NAME_LISTENING_MODE,
                COLUMN_NAME_RETRY_COUNT,
                COLUMN_NAME_RETRY_INTERVAL,
                COLUMN_NAME_CLOUD_MESH_ID,
                COLUMN_NAME_CLOUD_TENANT_ID,
        };
    }

    /**
     * Create a new content values instance to create or update a {@link Setting}. _ID is left out.
     */
    public static ContentValues createContentValues(Setting setting) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_CONCURRENT_CONNECTIONS, setting.getConcurrentConnections());
        values.put(COLUMN_NAME_LISTENING_MODE, setting.getListeningMode());
        values.put(COLUMN_NAME_RETRY_COUNT, setting.getRetryCount());
        values.put(COLUMN_NAME_RETRY_INTERVAL, setting.getRetryInterval());
        values.put(COLUMN_NAME_CLOUD_MESH_ID, setting.getCloudMeshId());
        values.put(COLUMN_NAME_CLOUD_TENANT_ID, setting.getCloudTenantId());
        return values;
    }

    /**
     * Create a {@link Setting} object from the current cursor state. Columns are read by name.
     */
    public static Setting getSettingFromCursor(Cursor cursor) {
        Setting setting = new Setting();
        setting.setId(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)));
        setting.setConcurrentConnections(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_CONCURRENT_CONNECTIONS)));
        setting.setListeningMode(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_LISTENING_MODE)));
        setting.setRetryCount(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_RETRY_COUNT)));
        setting.setRetryInterval(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_RETRY_INTERVAL)));
        setting.setCloudMeshId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_CLOUD_MESH_ID)));
        setting.setCloudTenantId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_CLOUD_TENANT_ID)));
        return setting;
    }
}
