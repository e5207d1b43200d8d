/*
 * Maps Device objects to and from rows of the devices table. The column constants name the columns
 * DBHelper creates, and getColumnsNames gives a projection of all of them. createContentValues
 * turns a Device into values for an insert or update, and getDeviceFromCursor rebuilds a Device
 * from the row a cursor is on. All three must stay in step with the CREATE statement, because any
 * column missing from a query's projection makes getDeviceFromCursor throw.
 */
package com.lorvivio.havellssmart.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceFactory;
import com.lorvivio.havellssmart.ui.utils.ApplicationUtils;

/**
 * Implementing BaseColumns supplies the _ID constant, used here as the auto-incremented key
 * column.
 */
public class TableDevices implements BaseColumns {

    public static final String TABLE_NAME = "devices";

    public static final String COLUMN_NAME_DEVICE_HASH = "deviceHash";

    public static final String COLUMN_NAME_DEVICE_ID = "deviceID";

    public static final String COLUMN_NAME_NAME = "name";

    public static final String COLUMN_NAME_APPEARANCE = "appearance";

    public static final String COLUMN_NAME_AREA_ENTITY_ID = "areaEntityID";

    public static final String COLUMN_NAME_MODEL_HIGH = "modelHigh";

    public static final String COLUMN_NAME_MODEL_LOW = "modelLow";

    public static final String COLUMN_NAME_N_GROUPS = "nGroups";

    /**
     * Groups are stored as raw bytes and turned back into an int array on read, while nGroups is
     * kept as a separate integer.
     */
    public static final String COLUMN_NAME_GROUPS = "groups";

    /**
     * The UUID is stored twice, as bytes here and as text under uuidString; each is written from
     * its own getter, and nothing here checks that the two agree.
     */
    public static final String COLUMN_NAME_UUID = "uuid";

    public static final String COLUMN_NAME_AUTH_CODE = "authCode";

    public static final String COLUMN_NAME_MODEL = "model";

    public static final String COLUMN_NAME_PLACE_ID = "placeID";

    public static final String COLUMN_NAME_IS_FAVOURITE = "isFavourite";

    public static final String COLUMN_NAME_IS_ASSOCIATED = "isAssociated";

    public static final String COLUMN_NAME_IS_ASSOCIATED_TO_A_PLACE = "isAssociatedToAPlace";

    public static final String COLUMN_NAME_UUID_STRING = "uuidString";

    /**
     * @return the names of the columns in the {@link TableDevices} table
     */
    public static String[] getColumnsNames() {
        // A new array is built on each call, so callers may change it. The order follows the
        // CREATE statement in DBHelper, with _ID first.
        return new String[]{
                _ID,
                COLUMN_NAME_DEVICE_HASH,
                COLUMN_NAME_DEVICE_ID,
                COLUMN_NAME_NAME,
                COLUMN_NAME_APPEARANCE,
                COLUMN_NAME_AREA_ENTITY_ID,
                COLUMN_NAME_MODEL_HIGH,
                COLUMN_NAME_MODEL_LOW,
                COLUMN_NAME_N_GROUPS,
                COLUMN_NAME_GROUPS,
                COLUMN_NAME_UUID,
                COLUMN_NAME_AUTH_CODE,
                COLUMN_NAME_MODEL,
                COLUMN_NAME_PLACE_ID,
                COLUMN_NAME_IS_FAVOURITE,
                COLUMN_NAME_IS_ASSOCIATED,
                COLUMN_NAME_IS_ASSOCIATED_TO_A_PLACE,
                COLUMN_NAME_UUID_STRING,
        };
    }

    /**
     * Create a new content values instance to create or update a {@link Device}.
     *
     * @param device the device to use in order to fill the content values instance
     * @return the content values instance
     */
    public static ContentValues createContentValues(Device device) {
        // _ID is never put, so an insert lets AUTOINCREMENT pick the key and an update leaves the
        // row's key unchanged.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_DEVICE_HASH, device.getDeviceHash());
        values.put(COLUMN_NAME_DEVICE_ID, device.getDeviceID());
        values.put(COLUMN_NAME_NAME, device.getName());
        values.put(COLUMN_NAME_APPEARANCE, device.getAppearance());
        values.put(COLUMN_NAME_AREA_ENTITY_ID, device.getAreaEntityID());
        values.put(COLUMN_NAME_MODEL_HIGH, device.getModelHigh());
        values.put(COLUMN_NAME_MODEL_LOW, device.getModelLow());
        values.put(COLUMN_NAME_N_GROUPS, device.getNumGroups());
        values.put(COLUMN_NAME_GROUPS, device.getGroupsByteArray());
        values.put(COLUMN_NAME_UUID, device.getUuid());
        values.put(COLUMN_NAME_AUTH_CODE, device.getAuthCode());
        values.put(COLUMN_NAME_MODEL, device.getModel());
        values.put(COLUMN_NAME_PLACE_ID, device.getPlaceID());
        // These flags go into INTEGER columns, and getDeviceFromCursor treats only a stored 1 as
        // true.
        values.put(COLUMN_NAME_IS_FAVOURITE, device.isFavourite());
        values.put(COLUMN_NAME_IS_ASSOCIATED, device.isAssociated());
        values.put(COLUMN_NAME_IS_ASSOCIATED_TO_A_PLACE, device.isAssociatedToAPlace());
        values.put(COLUMN_NAME_UUID_STRING, device.getUuidString());
        return values;
    }

    /**
     * Create a {@link Device} object from the current cursor state.
     *
     * @param cursor the cursor with the current data state
     * @return the {@link Device} object
     */
    public static Device getDeviceFromCursor(Cursor cursor) {
        // Each column is looked up by name with getColumnIndexOrThrow, so the cursor must be on a
        // row and its projection must include every column, as getColumnsNames provides. A missing
        // column throws IllegalArgumentException before any Device is built.
        int _ID = cursor.getInt(cursor.getColumnIndexOrThrow(TableDevices._ID));
        int deviceHash = cursor.getInt(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_DEVICE_HASH));
        int deviceID = cursor.getInt(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_DEVICE_ID));
        String name = cursor.getString(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_NAME));
        int appearance = cursor.getInt(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_APPEARANCE));
        int areaEntityID = cursor.getInt(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_AREA_ENTITY_ID));
        // modelHigh, modelLow and authCode are read as long rather than int.
        long modelHigh = cursor.getLong(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_MODEL_HIGH));
        long modelLow = cursor.getLong(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_MODEL_LOW));
        int nGroups = cursor.getInt(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_N_GROUPS));
        byte[] groupsByteArray = cursor.getBlob(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_GROUPS));
        byte[] uuid = cursor.getBlob(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_UUID));
        long authCode = cursor.getLong(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_AUTH_CODE));
        int model = cursor.getInt(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_MODEL));
        int placeID = cursor.getInt(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_PLACE_ID));
        int isFavourite = cursor.getInt(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_IS_FAVOURITE));
        int isAssociated = cursor.getInt(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_IS_ASSOCIATED));
        int isAssociatedToAPlace = cursor.getInt(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_IS_ASSOCIATED_TO_A_PLACE));
        String uuidString = cursor.getString(cursor.getColumnIndexOrThrow(TableDevices.COLUMN_NAME_UUID_STRING));

        // The stored appearance decides which Device object DeviceFactory returns, so the concrete
        // type is fixed before any field is copied in; setAppearance then also stores the value on
        // the object.
        Device newDevice = DeviceFactory.getDevice(appearance);
        newDevice.setId(_ID);
        newDevice.setDeviceHash(deviceHash);
        newDevice.setDeviceID(deviceID);
        newDevice.setName(name);
        newDevice.setAppearance(appearance);
        newDevice.setAreaEntityID(areaEntityID);
        newDevice.setModelHigh(modelHigh);
        newDevice.setModelLow(modelLow);
        newDevice.setNumGroups(nGroups);
        // The groups blob is converted by ApplicationUtils into the int array form that setGroups
        // takes.
        newDevice.setGroups(ApplicationUtils.byteArrayToIntArray(groupsByteArray));
        newDevice.setUuid(uuid);
        newDevice.setAuthCode(authCode);
        newDevice.setModel(model);
        newDevice.setPlaceID(placeID);
        // For example, a stored isFavourite of 1 gives true, while 0 or any other number gives
        // false.
        newDevice.setFavourite(isFavourite == 1);
        newDevice.setAssociated(isAssociated == 1);
        newDevice.setAssociatedToAPlace(isAssociatedToAPlace == 1);
        newDevice.setUuidString(uuidString);

        return newDevice;
    }
}
