package com.lorvivio.havellssmart.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lorvivio.havellssmart.data.model.Area;

/**
 * Column names for the "areas" table, and the mapping between its rows and Area objects. These names
 * must match the CREATE statement in DBHelper. imageName is declared INTEGER there but holds text.
 */
public class TableAreas implements BaseColumns {

    public static final String TABLE_NAME = "areas";

    public static final String COLUMN_NAME_AREA_ID = "areaID";

    public static final String COLUMN_NAME_IMAGE_NAME = "imageName";

    public static final String COLUMN_NAME_IMAGE_NAME_BYTE = "imageNameByte";

    public static final String COLUMN_NAME_SELECTED_IMAGE_NAME = "selectedImageName";

    public static final String COLUMN_NAME_SELECTED_IMAGE_NAME_BYTE = "selectedImageNameByte";

    public static final String COLUMN_NAME_NAME = "name";

    public static final String COLUMN_NAME_IS_FAVOURITE = "isFavourite";

    public static final String COLUMN_NAME_PLACE_ID = "placeID";

    /**
     * @return the names of the columns in the {@link TableAreas} table
     */
    public static String[] getColumnsNames() {
        return new String[]{
                _ID,
                COLUMN_NAME_AREA_ID,
                COLUMN_NAME_IMAGE_NAME,
                COLUMN_NAME_IMAGE_NAME_BYTE,
                COLUMN_NAME_SELECTED_IMAGE_NAME,
                COLUMN_NAME_SELECTED_IMAGE_NAME_BYTE,
                COLUMN_NAME_NAME,
                COLUMN_NAME_IS_FAVOURITE,
                COLUMN_NAME_PLACE_ID,
        };
    }

    /**
     * Create a new content values instance to create or update a {@link Area}. _ID is left out.
     */
    public static ContentValues createContentValues(Area area) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_AREA_ID, area.getAreaID());
        values.put(COLUMN_NAME_IMAGE_NAME, area.getImageName());
        values.put(COLUMN_NAME_IMAGE_NAME_BYTE, area.getImageInByte());
        values.put(COLUMN_NAME_SELECTED_IMAGE_NAME, area.getSelectedImageName());
        values.put(COLUMN_NAME_SELECTED_IMAGE_NAME_BYTE, area.getSelectedImageInByte());
        values.put(COLUMN_NAME_NAME, area.getName());
        values.put(COLUMN_NAME_IS_FAVOURITE, area.isFavourite());
        values.put(COLUMN_NAME_PLACE_ID, area.getPlaceID());
        return values;
    }

    /**
     * Create a {@link Area} object from the current cursor state. Columns are read by name.
     */
    public static Area getAreaFromCursor(Cursor cursor) {
        Area area = new Area();
        area.setId(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)));
        area.setAreaID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_AREA_ID)));
        area.setImageName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_IMAGE_NAME)));
        area.setImageInByte(cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_NAME_IMAGE_NAME_BYTE)));
        area.setSelectedImageName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_SELECTED_IMAGE_NAME)));
        area.setSelectedImageInByte(cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_NAME_SELECTED_IMAGE_NAME_BYTE)));
        area.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_NAME)));
        area.setFavourite(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_IS_FAVOURITE)) == 1);
        area.setPlaceID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_PLACE_ID)));
        return area;
    }
}
