package com.lorvivio.havellssmart.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lorvivio.havellssmart.data.model.Place;

/**
 * Column names for the "places" table, and the mapping between its rows and Place objects. These names
 * must match the CREATE statement in DBHelper.
 */
public class TablePlaces implements BaseColumns {

    public static final String TABLE_NAME = "places";

    public static final String COLUMN_NAME_NAME = "name";

    public static final String COLUMN_NAME_NETWORK_KEY = "networkKey";

    public static final String COLUMN_NAME_CLOUD_SITE_ID = "cloudSiteID";

    public static final String COLUMN_NAME_ICON_ID = "iconID";

    public static final String COLUMN_NAME_COLOR = "color";

    public static final String COLUMN_NAME_HOST_CONTROLLER_ID = "hostControllerID";

    public static final String COLUMN_NAME_SETTINGS_ID = "settingsID";

    /**
     * @return the names of the columns in the {@link TablePlaces} table
     */
    public static String[] getColumnsNames() {
        return new String[]{
                _ID,
                COLUMN_NAME_NAME,
                COLUMN_NAME_NETWORK_KEY,
                COLUMN_NAME_CLOUD_SITE_ID,
                COLUMN_NAME_ICON_ID,
                COLUMN_NAME_COLOR,
                COLUMN_NAME_HOST_CONTROLLER_ID,
                COLUMN_NAME_SETTINGS_ID,
        };
    }

    /**
     * Create a new content values instance to create or update a {@link Place}. _ID is left out.
     */
    public static ContentValues createContentValues(Place place) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_NAME, place.getName());
        values.put(COLUMN_NAME_NETWORK_KEY, place.getNetworkKey());
        values.put(COLUMN_NAME_CLOUD_SITE_ID, place.getCloudSiteID());
        values.put(COLUMN_NAME_ICON_ID, place.getIconID());
        values.put(COLUMN_NAME_COLOR, place.getColor());
        values.put(COLUMN_NAME_HOST_CONTROLLER_ID, place.getHostControllerID());
        values.put(COLUMN_NAME_SETTINGS_ID, place.getSettingsID());
        return values;
    }

    /**
     * Create a {@link Place} object from the current cursor state. Columns are read by name.
     */
    public static Place getPlaceFromCursor(Cursor cursor) {
        Place place = new Place();
        place.setId(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)));
        place.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_NAME)));
        place.setNetworkKey(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_NETWORK_KEY)));
        place.setCloudSiteID(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_CLOUD_SITE_ID)));
        place.setIconID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_ICON_ID)));
        place.setColor(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_COLOR)));
        place.setHostControllerID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_HOST_CONTROLLER_ID)));
        place.setSettingsID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_SETTINGS_ID)));
        return place;
    }
}
