/*
 * Stores and reads the app's logins, devices, areas, places, settings and gateways in a local
 * SQLite database, and turns devices and areas into a JSON snapshot and back. Most public methods
 * share one shape: open() puts a writable database into mDatabase, a private cursor builder runs
 * one query through the execute helpers, a Table class maps each row to a model object, then the
 * cursor is closed and close() releases the helper. Apart from logout, the public methods are
 * synchronized on the one injected instance, so threads take turns over the shared mDatabase
 * handle. The device list, the device ID list and the current-place gateway lists are filtered by
 * the place last used, which Utils reads at query time.
 */
package com.lorvivio.havellssmart.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.Constants;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.data.database.tables.TableAreas;
import com.lorvivio.havellssmart.data.database.tables.TableDevices;
import com.lorvivio.havellssmart.data.database.tables.TableGateways;
import com.lorvivio.havellssmart.data.database.tables.TableLogin;
import com.lorvivio.havellssmart.data.database.tables.TablePlaces;
import com.lorvivio.havellssmart.data.database.tables.TableSettings;
import com.lorvivio.havellssmart.data.model.Area;
import com.lorvivio.havellssmart.data.model.DeviceWithArea;
import com.lorvivio.havellssmart.data.model.Gateway;
import com.lorvivio.havellssmart.data.model.Login;
import com.lorvivio.havellssmart.data.model.Place;
import com.lorvivio.havellssmart.data.model.Setting;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.TemperatureDevice;
import com.lorvivio.havellssmart.data.model.devices.UnknownDevice;
import com.lorvivio.havellssmart.ui.fragments.Utils;
import com.lorvivio.havellssmart.ui.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per injection scope; together with the synchronized methods, one object controls
 * all access to the shared mDatabase field.
 */
@Singleton
public class DBManager {

    private static final String TAG = "DBDataSource";

    /**
     * JSON keys that getDataBaseAsJson writes and that getListDevicesByJson and getListAreasByJson
     * read back, so export and import must use the same strings. KEY_DEVICE_NAME and KEY_AREA_NAME
     * both hold "name" without clashing, because they are used in different JSON objects.
     */
    String KEY_DEVICES_LIST = "devices_list";

    //device common
    String KEY_DEVICE_ID = "deviceID";
    String KEY_DEVICE_NAME = "name";
    String KEY_DEVICE_ASSOCIATED = "isAssociated";
    String KEY_DEVICE_HASH = "hash";
    String KEY_DEVICE_APPEARANCE = "appearance";
    String KEY_DEVICE_MODEL_LOW = "modelLow";
    String KEY_DEVICE_MODEL_HIGH = "modelHigh";
    String KEY_DEVICE_UUID = "uuid";
    String KEY_DEVICE_NUM_GROUPS = "numgroups";
    String KEY_DEVICE_GROUPS = "groups";

    String KEY_DEVICE_FAVOURITE = "isFav";

    String KEY_DEVICE_AUTH_CODE = "authCode";
    String KEY_AREAS_LIST = "areas_list";

    String KEY_AREA_NAME = "name";
    String KEY_AREA_ID = "areaID";
    //SQlite Variables
    private DBHelper mDBHelper;
    /**
     * Null until the first open() and replaced by each later open(). The execute helpers call
     * isOpen() on it, so they must only run after some open() has set it.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Supplies the SQL where clauses kept as string resources and is passed to Utils to find the
     * place last used.
     */
    private App mApp;


    //Constructor
    @Inject
    public DBManager(App app) {
        // Only the helper is built here; mDatabase stays unset until a method calls open().
        mApp = app;
        mDBHelper = new DBHelper(mApp);
    }


    // Testing Real Time Updates
    public synchronized void testDBOperations() {
        // Runs the write paths one after another: it renames the device returned by getDevice(3)
        // and writes it back, inserts a new temperature device, deletes the device matched by id
        // 4, and logs the resulting list.
        Device device = getDevice(3);
        device.setName("New Test Device");
        createOrUpdateDevice(device);
        device = new TemperatureDevice();
        device.setName("Heater 2");
        createOrUpdateDevice(device);
        getAllDevicesList();
        removeDevice(4);
        Log.d(TAG, getAllDevicesList().toString());
    }

    /********************************************************** Login **************************************************************/

    public synchronized List<Login> getAllLoginDetails() {
        // Public locked entry point; the private builder below does the work and takes no lock of
        // its own.
        return getAllLoginDetailsList();
    }

    /**
     * Returns every login row in the order SQLite gives. The result is an empty list, never null,
     * both when the table is empty and when the query failed and left the cursor null.
     */
    private List<Login> getAllLoginDetailsList() {
        open();
        List<Login> loginList = new ArrayList<>();
        Cursor cursor = getAllLoginDetailsCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Login login = TableLogin.getLoginFromCursor(cursor);
                loginList.add(login);
            }
            cursor.close();
        }
        close();
        return loginList;
    }

    private Cursor getAllLoginDetailsCursor() {
        // Null where and args select every row of the table.
        String where = null;
        String[] whereArgs = null;

        Cursor cursor = null;
        try {
            cursor = executeSelect("login", TableLogin.getColumnsNames(), where, whereArgs, null);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    public synchronized Login createOrUpdateLogin(Login login) {
        open();
        Login insertedLogin = null;
        try {
            // Updates only when the login has an id and a row with that id already exists, and
            // inserts in every other case. getLogin opens and closes the helper itself, so the
            // write below runs after the helper was closed and relies on the execute helper
            // reopening the database.
            if (login.getId() != Constants.INVALID_VALUE && getLogin(login.getId()) != null) {
                //update
                boolean updated;
                String where = mApp.getString(R.string.sql_where_clause_id);
                String[] whereArgs = {String.valueOf(login.getId())};

                // The login returned is read back from the table, so it shows the stored columns;
                // if no row changed it stays null.
                updated = executeUpdate("login", TableLogin.createContentValues(login), where, whereArgs);
                if (updated) {
                    insertedLogin = getLogin(login.getId());
                }
            } else {
                //create
                long insertedLoginId;

                // insert returns -1 on failure, so the result is read back only for a real row id,
                // using the id the database assigned.
                insertedLoginId = executeCreate("login", TableLogin.createContentValues(login));
                if (insertedLoginId >= 0) {
                    insertedLogin = getLogin(insertedLoginId);
                }
            }

        } catch (SQLException exception) {
            // Any SQLException is logged and the method goes on to close() and return null, the
            // same result as a write that changed nothing.
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return insertedLogin;
    }

    public synchronized Login getLogin(long loginId) {
        open();
        Login login = null;
        Cursor cursor = getLoginCursor(loginId);
        if (cursor != null) {
            // Exactly one matching row is required; zero or several matches return null instead of
            // picking one.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                login = TableLogin.getLoginFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return login;
    }

    private Cursor getLoginCursor(long loginId) {
        String where = mApp.getString(R.string.sql_where_clause_id);
        String[] whereArgs = {String.valueOf(loginId)};

        Cursor cursor = null;
        try {
            cursor = executeSelect("login", TableLogin.getColumnsNames(), where, whereArgs, null);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    /**
     * Deletes every login row whose token matches the clause in sql_where_token, and returns true
     * when at least one row was removed.
     */
    public boolean logout(String token) {
        open();
        boolean status = false;
        try {
            status = executeDelete("login", mApp.getString(R.string.sql_where_token), new String[]{token});
        } catch (SQLException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        close();
        return status;
    }

    /********************************************************** Devices  **************************************************************/

    public synchronized List<Device> getDevicesInArea(int areaID) {
        // Keeps those of the current place's devices whose groups list contains the area's ID.
        // Returns null, not an empty list, when no area matches areaID, so callers can tell a
        // missing area from an empty one. Example: for area 5 and devices grouped [5], [2, 7] and
        // [0, 5], the first and third are returned, in the alphabetical order of
        // getAllDevicesList.
        List<Device> deviceArrayList = new ArrayList<>();
        List<Device> allDevices = getAllDevicesList();
        Area area = getArea(areaID);
        if (area == null)
            return null;

        for (int j = 0; j < allDevices.size(); j++) {
            Device device = allDevices.get(j);
            System.out.println("********************&&&&&&&&&&&&&&&&&&&&&&&&&& " + device.getGroupsList().size());
            for (int k = 0; k < device.getGroupsList().size(); k++) {
                System.out.println("groupd id " + device.getGroupsList().get(k));
            }
            if (device.getGroupsList().contains(area.getAreaID())) {
                deviceArrayList.add(device);
            }
        }
        return deviceArrayList;
    }

    private Cursor getAllDevicesIDsCursor() {
        // Reads only the deviceID column, in ascending order, so getAllDevicesIDsList gets numeric
        // order without sorting in Java.
        String[] columns = new String[]{"deviceID"};
        String where = mApp.getString(R.string.sql_where_clause_place_id);
        // The place ID is looked up on each call, so the result follows whichever place was used
        // last.
        String[] whereArgs = {String.valueOf(Utils.getLatestPlaceIdUsed(mApp))};
        String sortOrder = "deviceID ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect("devices", columns, where, whereArgs, sortOrder);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    public synchronized List<Integer> getAllDevicesIDsList() {
        open();
        List<Integer> deviceIDsList = new ArrayList<>();
        Cursor cursor = getAllDevicesIDsCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if the column is missing instead of returning -1,
                // so a schema mismatch surfaces here rather than as a wrong value.
                int deviceID = cursor.getInt(cursor.getColumnIndexOrThrow("deviceID"));
                deviceIDsList.add(deviceID);
            }
            cursor.close();
        }
        close();
        return deviceIDsList;
    }

    private Cursor getAllDevicesCursor() {
        String where = mApp.getString(R.string.sql_where_clause_place_id);
        String[] whereArgs = {String.valueOf(Utils.getLatestPlaceIdUsed(mApp))};
        // Rows come back in _id order, but getAllDevicesList sorts them by name afterwards.
        String sortOrder = "_id ASC";

        Cursor cursor = null;
        try {
            cursor = executeSelect("devices", TableDevices.getColumnsNames(), where, whereArgs, sortOrder);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    /**
     * Returns the current place's devices, or an empty list when the query fails. Sorting by
     * ApplicationUtils runs after close() on the finished list, so callers get alphabetical order
     * rather than insert order.
     */
    public synchronized List<Device> getAllDevicesList() {
        open();
        List<Device> deviceList = new ArrayList<>();
        Cursor cursor = getAllDevicesCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Device device = TableDevices.getDeviceFromCursor(cursor);
                deviceList.add(device);
            }
            cursor.close();
        }
        close();
        deviceList = ApplicationUtils.sortDevicesListAlphabetically(deviceList);
        return deviceList;
    }

    /**
     * Splits the current place's devices by their favourite flag: fav true keeps the favourites,
     * fav false keeps all the others, so the two calls together cover each device exactly once.
     * The alphabetical order of getAllDevicesList is kept.
     */
    public synchronized List<Device> getAllDevicesByFavorite(boolean fav) {
        open();
        List<Device> deviceList = new ArrayList<>();

        List<Device> allDevices = getAllDevicesList();
        for (int j = 0; j < allDevices.size(); j++) {
            Device device = allDevices.get(j);
            if (!fav) {
                if (!device.isFavourite()) {
                    deviceList.add(device);
                }
            } else {
                if (device.isFavourite()) {
                    deviceList.add(device);
                }
            }
        }
        return deviceList;
    }

    public synchronized List<DeviceWithArea> getAllDevicesWithArea() {
        // Pairs each device with the area of its first group only. Devices with no groups, or
        // whose first group matches no area, are left out. Example: a device grouped [3, 9] with
        // area 3 present is listed under area 3's name even when area 9 also exists.
        List<DeviceWithArea> devicesWithAreaList = new ArrayList<>();
        List<Device> allDevices = getAllDevicesList();
        for (int i = 0; i < allDevices.size(); i++) {
            Device device = allDevices.get(i);
            DeviceWithArea switchDevice = new DeviceWithArea();
            switchDevice.setDeviceId(device.getDeviceID());
            switchDevice.setDeviceName(device.getName());
            switchDevice.setUuidString(device.getUuidString());

            // Checked before get(0), so a null or empty groups list skips the device instead of
            // throwing.
            if (device.getGroupsList() == null || device.getGroupsList().size() == 0)
                continue;
            switchDevice.setGroupId(device.getGroupsList().get(0));

            // getArea opens and closes the database itself, so this loop costs one extra query for
            // each device that has a group.
            Area area = getArea(switchDevice.getGroupId());
            if (area != null) {
                switchDevice.setGroupName(area.getName());
                devicesWithAreaList.add(switchDevice);
            }
        }
        return devicesWithAreaList;
    }

    /**
     * Matches on the clause from sql_where_clause_id, the same clause createOrUpdateDevice and
     * removeDevice use; the deviceID lookups further down match a different column.
     */
    private Cursor getDeviceCursor(long deviceId) {
        String where = mApp.getString(R.string.sql_where_clause_id);
        String[] whereArgs = {String.valueOf(deviceId)};

        Cursor cursor = null;
        try {
            cursor = executeSelect("devices", TableDevices.getColumnsNames(), where, whereArgs, null);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    /**
     * Returns null when the id matches no row, and also when it matches more than one.
     */
    public synchronized Device getDevice(long deviceId) {
        open();
        Device device = null;
        Cursor cursor = getDeviceCursor(deviceId);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                device = TableDevices.getDeviceFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return device;
    }

    /**
     * Searches the uuidString column with no place filter, so a device stored under any place can
     * be found.
     */
    public synchronized Device getDeviceByDeviceUUID(String uuid) {
        open();
        Device device = null;
        Cursor cursor = getDeviceByDeviceUUIDCursor(uuid);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                device = TableDevices.getDeviceFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return device;
    }

    private Cursor getDeviceByDeviceUUIDCursor(String uuid) {
        // String.valueOf turns a null uuid into the text "null", so a null argument searches for
        // that literal instead of throwing.
        String[] whereArgs = {String.valueOf(uuid)};

        String selection = "uuidString = ?";

        Cursor cursor = null;
        try {
            cursor = executeSelect("devices", TableDevices.getColumnsNames(), selection, whereArgs, null);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    /**
     * Searches the deviceID column that getAllDevicesIDsList reads, not the id clause of
     * getDevice, and like the UUID lookup it covers every place.
     */
    public synchronized Device getDeviceByDeviceId(long deviceID) {
        open();
        Device device = null;
        Cursor cursor = getDeviceByDeviceIdCursor(deviceID);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                device = TableDevices.getDeviceFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return device;
    }

    private Cursor getDeviceByDeviceIdCursor(long deviceID) {
        String[] whereArgs = {String.valueOf(deviceID)};

        String selection = "deviceID = ?";

        Cursor cursor = null;
        try {
            cursor = executeSelect("devices", TableDevices.getColumnsNames(), selection, whereArgs, null);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    public synchronized String getDataBaseAsJson() {

        // Builds {"devices_list": [...], "areas_list": [...]} from the current place's devices and
        // the areas returned by getAllAreaList. Any exception during the build makes the whole
        // result null, so a caller never gets a partial snapshot. getListDevicesByJson and
        // getListAreasByJson parse this shape back.
        JSONObject localJsonObject = new JSONObject();
        try {

            //Devices List
            JSONArray devicesList = new JSONArray();
            List<Device> mDevicesList = getAllDevicesList();

            for (int i = 0; i < mDevicesList.size(); i++) {
                Device device = mDevicesList.get(i);
                JSONObject deviceJobject = new JSONObject();
                deviceJobject.put(KEY_DEVICE_ID, device.getDeviceID());
                deviceJobject.put(KEY_DEVICE_NAME, device.getName());
                // Every exported device is written with isAssociated set to the constant 1.
                deviceJobject.put(KEY_DEVICE_ASSOCIATED, 1);
                deviceJobject.put(KEY_DEVICE_HASH, device.getDeviceHash());
                deviceJobject.put(KEY_DEVICE_APPEARANCE, device.getAppearance());
                deviceJobject.put(KEY_DEVICE_MODEL_LOW, device.getModelLow());
                deviceJobject.put(KEY_DEVICE_MODEL_HIGH, device.getModelHigh());
                deviceJobject.put(KEY_DEVICE_NUM_GROUPS, device.getNumGroups());


                // Groups are copied element by element from the int array; for example groups {2,
                // 5} become [2,5] beside the separate numgroups value.
                JSONArray groupsList = new JSONArray();
                int[] groups = device.getGroups();
                for (int j = 0; j < groups.length; j++) {
                    groupsList.put(groups[j]);
                }
                deviceJobject.put(KEY_DEVICE_GROUPS, groupsList);

                deviceJobject.put(KEY_DEVICE_AUTH_CODE, device.getAuthCode());
                devicesList.put(deviceJobject);
            }
            localJsonObject.put(KEY_DEVICES_LIST, devicesList);


            //Areas List
            JSONArray areasList = new JSONArray();
            List<Area> mAreasList = getAllAreaList();

            for (int i = 0; i < mAreasList.size(); i++) {
                Area area = mAreasList.get(i);
                JSONObject areasJobject = new JSONObject();
                areasJobject.put(KEY_AREA_NAME, area.getName());
                areasJobject.put(KEY_AREA_ID, area.getAreaID());
                areasList.put(areasJobject);
            }
            localJsonObject.put(KEY_AREAS_LIST, areasList);

        } catch (Exception e) {
            // Catching Exception covers JSONException and runtime errors alike, for example a
            // device whose groups array is null and fails at groups.length.
            return null;
        }
        return localJsonObject.toString();
    }

    public synchronized List<Area> getListAreasByJson(String jsonElement, int placeID) {

        // Parses the areas_list array into new Area objects and gives each the placeID argument. A
        // missing key or a wrong type in any entry makes the whole call return null, so one bad
        // area discards all the others. Nothing is written to the database here.
        List<Area> listAreas = new ArrayList<>();
        JSONObject localJsonObject;
        try {

            localJsonObject = new JSONObject(jsonElement);

            JSONArray areasList = localJsonObject.getJSONArray(KEY_AREAS_LIST);

            for (int i = 0; i < areasList.length(); i++) {
                Area area = new Area();
                area.setName((areasList.getJSONObject(i)).getString(KEY_AREA_NAME));
                area.setAreaID((areasList.getJSONObject(i)).getInt(KEY_AREA_ID));
                area.setPlaceID(placeID);
                listAreas.add(area);
            }
        } catch (JSONException e) {
            return null;
        }
        return listAreas;
    }

    public synchronized List<Device> getListDevicesByJson(String jsonElement, int placeID) {
        // Rebuilds each entry of devices_list as an UnknownDevice tied to placeID. getInt, getLong
        // and getString throw on a missing key, so every entry must carry the keys
        // getDataBaseAsJson writes (isAssociated is written but not read); otherwise the whole
        // result is null. Nothing is stored here.
        List<Device> listDevices = new ArrayList<>();

        JSONObject databaseJson;
        try {
            databaseJson = new JSONObject(jsonElement);

            JSONArray devicesList = databaseJson.getJSONArray(KEY_DEVICES_LIST);

            for (int i = 0; i < devicesList.length(); i++) {
                UnknownDevice newDevice = new UnknownDevice();
                newDevice.setDeviceID((devicesList.getJSONObject(i)).getInt(KEY_DEVICE_ID));
                newDevice.setName((devicesList.getJSONObject(i)).getString(KEY_DEVICE_NAME));
                newDevice.setDeviceHash((devicesList.getJSONObject(i)).getInt(KEY_DEVICE_HASH));
                newDevice.setAppearance((devicesList.getJSONObject(i)).getInt(KEY_DEVICE_APPEARANCE));
                newDevice.setAreaEntityID((devicesList.getJSONObject(i)).getInt(KEY_DEVICE_NUM_GROUPS));
                newDevice.setModelLow((devicesList.getJSONObject(i)).getLong(KEY_DEVICE_MODEL_LOW));
                newDevice.setModelHigh((devicesList.getJSONObject(i)).getLong(KEY_DEVICE_MODEL_HIGH));
                newDevice.setNumGroups((devicesList.getJSONObject(i)).getInt(KEY_DEVICE_NUM_GROUPS));

                JSONArray deviceGroups = (devicesList.getJSONObject(i)).getJSONArray(KEY_DEVICE_GROUPS);
                if (deviceGroups != null) {
                    // The array is sized from the JSON array, not from numgroups, so the two
                    // values are taken over as they are even when they differ.
                    int[] valuesArray = new int[deviceGroups.length()];
                    for (int j = 0; j < deviceGroups.length(); j++) {
                        valuesArray[j] = deviceGroups.getInt(j);
                    }
                    newDevice.setGroups(valuesArray);
                }
                newDevice.setAuthCode((devicesList.getJSONObject(i)).getLong(KEY_DEVICE_AUTH_CODE));
                newDevice.setPlaceID(placeID);
                listDevices.add(newDevice);
            }
        } catch (JSONException e) {
            return null;
        }
        return listDevices;

    }

    public synchronized Device createOrUpdateDevice(Device device) {
        open();
        Device insertedDevice = null;
        try {
            // Updates when the device has an id and getDevice finds that row through the same id
            // clause, and inserts otherwise. Either way the device returned is read back from the
            // table, or null when nothing was written.
            if (device.getId() != Constants.INVALID_VALUE && getDevice(device.getId()) != null) {
                //update
                boolean updated;
                String where = mApp.getString(R.string.sql_where_clause_id);
                String[] whereArgs = {String.valueOf(device.getId())};
                updated = executeUpdate("devices", TableDevices.createContentValues(device), where, whereArgs);
                if (updated) {
                    insertedDevice = getDevice(device.getId());
                }
            } else {
                //create
                long insertedDeviceId;
                // TableDevices.createContentValues decides which columns are written; insert
                // returns -1 on failure, which leaves the result null.
                insertedDeviceId = executeCreate("devices", TableDevices.createContentValues(device));
                if (insertedDeviceId >= 0) {
                    insertedDevice = getDevice(insertedDeviceId);
                }
            }
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return insertedDevice;
    }

    /**
     * Deletes through the id clause shared with getDevice. Returns true when at least one row
     * went, and false both for no match and for a logged SQLException.
     */
    public synchronized boolean removeDevice(int deviceId) {
        open();
        boolean status = false;
        try {
            status = executeDelete("devices", mApp.getString(R.string.sql_where_clause_id), new String[]{String.valueOf(deviceId)});
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return status;
    }

    /**
     * Deletes on the deviceID column with no place filter, so a deviceID present under two places
     * removes both rows.
     */
    public synchronized boolean removeDeviceByDeviceId(int deviceID) {
        open();
        boolean status = false;
        try {
            status = executeDelete("devices", "deviceID = ?", new String[]{String.valueOf(deviceID)});
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return status;
    }

    /**
     * Clears one place's devices. It also returns false when the place had none, so false alone
     * does not mean an error.
     */
    public synchronized boolean removeAllDevicesByPlaceId(int placeId) {
        open();
        boolean isAllDevicesRemoved = false;
        try {
            isAllDevicesRemoved = executeDelete("devices", mApp.getString(R.string.sql_where_clause_place_id), new String[]{String.valueOf(placeId)});
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return isAllDevicesRemoved;
    }
    /********************************************************** Areas **************************************************************/

    public synchronized int getNewAreaId() {
        // The next area ID is one above the largest ID in getAllAreaList, counting up from 0:
        // areas 1, 3 and 7 give 8, and an empty list gives 1. Gaps left by deleted areas are not
        // reused.
        int newId = 0;

        List<Area> allAreasList = getAllAreaList();
        for (int j = 0; j < allAreasList.size(); j++) {
            Area area = allAreasList.get(j);
            newId = Math.max(newId, area.getAreaID());
        }
        newId++;
        return newId;
    }

    private Cursor getAllAreasCursor() {
        String where = mApp.getString(R.string.sql_where_clause_place_id);
        String[] whereArgs = {String.valueOf(Utils.getLatestPlaceIdUsed(mApp))};

        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery("SELECT * FROM areas", null);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    /**
     * Maps every row of the areas cursor to an Area; getNewAreaId and the JSON export both build
     * on this list.
     */
    public synchronized List<Area> getAllAreaList() {
        open();
        List<Area> areasList = new ArrayList<>();
        Cursor cursor = getAllAreasCursor();
        System.out.println("getAllAreasCursor size" + cursor.getCount());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Area area = TableAreas.getAreaFromCursor(cursor);
                areasList.add(area);
            }
            cursor.close();
        }
        close();
        return areasList;
    }

    /**
     * Uses the clause from sql_where_clause_area_id, so areas are addressed by their areaID;
     * getAreasByGroupIdCursor runs the same query for a group ID.
     */
    private Cursor getAreaCursor(long areaId) {
        String where = mApp.getString(R.string.sql_where_clause_area_id);
        String[] whereArgs = {String.valueOf(areaId)};

        Cursor cursor = null;
        try {
            cursor = executeSelect("areas", TableAreas.getColumnsNames(), where, whereArgs, null);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    /**
     * Returns null when no area has the ID or several do. createOrUpdateArea uses this null to
     * choose insert over update.
     */
    public synchronized Area getArea(long areaId) {
        open();
        Area area = null;
        Cursor cursor = getAreaCursor(areaId);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                area = TableAreas.getAreaFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return area;
    }

    private Cursor getAreasOfPlaceWithIdCursor(long placeId) {
        String where = mApp.getString(R.string.sql_where_clause_place_id);
        String[] whereArgs = {String.valueOf(placeId)};

        Cursor cursor = null;
        try {
            cursor = executeSelect("areas", TableAreas.getColumnsNames(), where, whereArgs, null);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    /**
     * Takes an explicit place instead of the one last used, so the areas of any stored place can
     * be listed.
     */
    public synchronized List<Area> getAreasOfPlaceWithId(long placeId) {
        open();
        List<Area> areasList = new ArrayList<>();
        Cursor cursor = getAreasOfPlaceWithIdCursor(placeId);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Area area = TableAreas.getAreaFromCursor(cursor);
                areasList.add(area);
            }
            cursor.close();
        }
        close();
        return areasList;
    }

    private Cursor getAreasByGroupIdCursor(long groupId) {
        String where = mApp.getString(R.string.sql_where_clause_area_id);
        String[] whereArgs = {String.valueOf(groupId)};

        Cursor cursor = null;
        try {
            cursor = executeSelect("areas", TableAreas.getColumnsNames(), where, whereArgs, null);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    public synchronized List<Area> getAreasbyGroupsId(List<Integer> groupIds) {

        open();
        List<Area> areasList = new ArrayList<>();
        // Each group ID runs its own query. close() at the end of every pass closes the helper,
        // and the next executeSelect reopens it because mDatabase no longer reports open. A group
        // ID with no area adds nothing, so the result can be shorter than groupIds while keeping
        // its order.
        for (int i = 0; i < groupIds.size(); i++) {
            Cursor cursor = getAreasByGroupIdCursor(groupIds.get(i));
            // only the first matching row of each group is taken
            if (cursor != null && cursor.moveToNext()) {
                Area area = TableAreas.getAreaFromCursor(cursor);
                areasList.add(area);
                cursor.close();
            }
            close();
        }
        return areasList;
    }

    public synchronized Area createOrUpdateArea(Area area) {
        open();
        Area insertedArea = null;
        try {
            // Areas are keyed by areaID, not by row id: an areaID that already has a row is
            // updated in place, and any other area is inserted.
            if (area.getAreaID() != Constants.INVALID_VALUE && getArea(area.getAreaID()) != null) {
                //update
                boolean updated;
                String where = mApp.getString(R.string.sql_where_clause_area_id);
                String[] whereArgs = {String.valueOf(area.getAreaID())};
                updated = executeUpdate("areas", TableAreas.createContentValues(area), where, whereArgs);

                if (updated) {
                    insertedArea = getArea(area.getAreaID());
                }
            } else {
                //create
                long insertedAreaId;
                // After the insert the area is read back by its areaID, not by the returned row
                // id, which matches how getArea addresses areas.
                insertedAreaId = executeCreate("areas", TableAreas.createContentValues(area));
                if (insertedAreaId >= 0) {
                    insertedArea = getArea(area.getAreaID());
                }
            }

        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return insertedArea;
    }

    /**
     * Deletes on the areaID column directly, in every place.
     */
    public synchronized boolean removeAreaByAreaId(int areaID) {
        open();
        boolean status = false;
        try {
            status = executeDelete("areas", "areaID = ?", new String[]{String.valueOf(areaID)});
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return status;
    }

    /**
     * Uses the sql_where_clause_id clause rather than the area-ID clause, so for the same number
     * this method and removeAreaByAreaId can match different rows.
     */
    public synchronized boolean removeArea(int areaId) {
        open();
        boolean status = false;
        try {
            status = executeDelete("areas", mApp.getString(R.string.sql_where_clause_id), new String[]{String.valueOf(areaId)});
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return status;
    }

    /**
     * Removes all areas of one place; devices, settings and gateways of a place have their own
     * remove methods.
     */
    public synchronized boolean removeAreaOfPlaceWithId(int placeId) {
        open();
        boolean isAreasRemoved = false;
        try {
            isAreasRemoved = executeDelete("areas", mApp.getString(R.string.sql_where_clause_place_id), new String[]{String.valueOf(placeId)});
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return isAreasRemoved;
    }

    /********************************************************** Places **************************************************************/

    private Cursor getAllPlacesCursor() {
        // No filter, so places are read across the whole app, in _id order.
        String where = null;
        String[] whereArgs = null;
        String sortOrder = "_id ASC";

        Cursor cursor = null;
        try {
            cursor = executeSelect("places", TablePlaces.getColumnsNames(), where, whereArgs, sortOrder);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    /**
     * Returns all stored places, or an empty list when the query fails.
     */
    public synchronized List<Place> getAllPlacesList() {
        open();
        List<Place> placesList = new ArrayList<>();
        Cursor cursor = getAllPlacesCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Place place = TablePlaces.getPlaceFromCursor(cursor);
                placesList.add(place);
            }
            cursor.close();
        }
        close();
        return placesList;
    }

    private Cursor getPlaceCursor(long placeId) {
        String where = mApp.getString(R.string.sql_where_clause_id);
        String[] whereArgs = {String.valueOf(placeId)};

        Cursor cursor = null;
        try {
            cursor = executeSelect("places", TablePlaces.getColumnsNames(), where, whereArgs, null);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    /**
     * Returns null unless exactly one place matches the id.
     */
    public synchronized Place getPlace(long placeId) {
        open();
        Place place = null;
        Cursor cursor = getPlaceCursor(placeId);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                place = TablePlaces.getPlaceFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return place;
    }

    public synchronized Place createOrUpdatePlace(Place place) {
        open();
        Place insertedPlace = null;
        try {
            // Same update-or-insert rule as for logins. After an insert the place is read back
            // through the new row id, so callers should use the returned object rather than the
            // one they passed in.
            if (place.getId() != Constants.INVALID_VALUE && getPlace(place.getId()) != null) {
                //update
                boolean updated;
                String where = mApp.getString(R.string.sql_where_clause_id);
                String[] whereArgs = {String.valueOf(place.getId())};

                updated = executeUpdate("places", TablePlaces.createContentValues(place), where, whereArgs);
                if (updated) {
                    insertedPlace = getPlace(place.getId());
                }
            } else {
                //create
                long insertedPlaceId;

                insertedPlaceId = executeCreate("places", TablePlaces.createContentValues(place));
                if (insertedPlaceId >= 0) {
                    insertedPlace = getPlace(insertedPlaceId);
                }
            }

        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return insertedPlace;
    }

    /**
     * Deletes only the places row; that place's areas, devices, settings and gateways stay until
     * their own remove calls run.
     */
    public synchronized boolean removePlace(int placeId) {
        open();
        boolean status = false;
        try {
            status = executeDelete("places", mApp.getString(R.string.sql_where_clause_id), new String[]{String.valueOf(placeId)});
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return status;
    }

    /********************************************************** Settings **************************************************************/

    private Cursor getAllSettingsCursor() {
        // Every settings row, with no place filter, in _id order.
        String where = null;
        String[] whereArgs = null;
        String sortOrder = "_id ASC";

        Cursor cursor = null;
        try {
            cursor = executeSelect("settings", TableSettings.getColumnsNames(), where, whereArgs, sortOrder);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    /**
     * Returns all settings, or an empty list when the query fails.
     */
    public synchronized List<Setting> getAllSettingList() {
        open();
        List<Setting> settingsList = new ArrayList<>();
        Cursor cursor = getAllSettingsCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Setting setting = TableSettings.getSettingFromCursor(cursor);
                settingsList.add(setting);
            }
            cursor.close();
        }
        close();
        return settingsList;
    }

    private Cursor getSettingCursor(long settingId) {
        String where = mApp.getString(R.string.sql_where_clause_id);
        String[] whereArgs = {String.valueOf(settingId)};

        Cursor cursor = null;
        try {
            cursor = executeSelect("settings", TableSettings.getColumnsNames(), where, whereArgs, null);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    /**
     * Returns null unless exactly one setting matches the id.
     */
    public synchronized Setting getSetting(long settingId) {
        open();
        Setting setting = null;
        Cursor cursor = getSettingCursor(settingId);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                setting = TableSettings.getSettingFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return setting;
    }

    public synchronized Setting getSettingByFacebookId(String facebookId) {
        open();
        Setting setting = null;
        Cursor cursor = getAllSettingsCursor();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                setting = TableSettings.getSettingFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return setting;
    }

    private Cursor getSettingsOfPlaceWithIdCursor(long placeId) {
        String where = mApp.getString(R.string.sql_where_clause_place_id);
        String[] whereArgs = {String.valueOf(placeId)};

        Cursor cursor = null;
        try {
            cursor = executeSelect("settings", TableSettings.getColumnsNames(), where, whereArgs, null);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    /**
     * Settings of an explicit place, in the order SQLite gives; an empty list when there are none.
     */
    public synchronized List<Setting> getSettingsOfPlaceWithId(long placeId) {
        open();
        List<Setting> settingsList = new ArrayList<>();
        Cursor cursor = getSettingsOfPlaceWithIdCursor(placeId);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Setting setting = TableSettings.getSettingFromCursor(cursor);
                settingsList.add(setting);
            }
            cursor.close();
        }
        close();
        return settingsList;
    }

    public synchronized Setting createOrUpdateSetting(Setting setting) {
        open();
        Setting insertedSetting = null;
        try {
            // Update when the id is set and the row exists, otherwise insert; the result is read
            // back from the table, or null on failure.
            if (setting.getId() != Constants.INVALID_VALUE && getSetting(setting.getId()) != null) {
                //update
                boolean updated;
                String where = mApp.getString(R.string.sql_where_clause_id);
                String[] whereArgs = {String.valueOf(setting.getId())};

                updated = executeUpdate("settings", TableSettings.createContentValues(setting), where, whereArgs);
                if (updated) {
                    insertedSetting = getSetting(setting.getId());
                }
            } else {
                //create
                long insertedSettingId;

                insertedSettingId = executeCreate("settings", TableSettings.createContentValues(setting));
                if (insertedSettingId >= 0) {
                    insertedSetting = getSetting(insertedSettingId);
                }
            }

        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return insertedSetting;
    }

    /**
     * True when at least one setting row matched the id clause and was deleted.
     */
    public synchronized boolean removeSetting(int settingId) {
        open();
        boolean status = false;
        try {
            status = executeDelete("settings", mApp.getString(R.string.sql_where_clause_id), new String[]{String.valueOf(settingId)});
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return status;
    }

    /**
     * Clears one place's settings; false also when that place had none.
     */
    public synchronized boolean removeSettingOfPlaceWithId(int placeId) {
        open();
        boolean isSettingsRemoved = false;
        try {
            isSettingsRemoved = executeDelete("settings", mApp.getString(R.string.sql_where_clause_place_id), new String[]{String.valueOf(placeId)});
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return isSettingsRemoved;
    }

    /********************************************************** Gateways **************************************************************/

    private Cursor getAllGatewaysIDsCursor(boolean currentPlace) {
        String[] columns = new String[]{"deviceID"};
        String where = null;
        String[] whereArgs = null;
        // When currentPlace is false, where and args stay null and gateways of every place are
        // read; true adds the filter for the place last used.
        if (currentPlace) {
            where = mApp.getString(R.string.sql_where_clause_place_id);
            whereArgs = new String[]{String.valueOf(Utils.getLatestPlaceIdUsed(mApp))};
        }
        String sortOrder = "deviceID ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect("gateway", columns, where, whereArgs, sortOrder);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    /**
     * The public methods choose the scope and hold the lock; the private overloads below are
     * unsynchronized and only run under them.
     */
    public synchronized List<Integer> getAllGatewaysIDsList() {
        return getAllGatewaysIDsList(false);
    }

    public synchronized List<Integer> getAllGatewaysIDsFromCurrentPlace() {
        return getAllGatewaysIDsList(true);
    }

    private List<Integer> getAllGatewaysIDsList(boolean currentPlace) {
        open();
        List<Integer> gatewaysIDsList = new ArrayList<>();
        Cursor cursor = getAllGatewaysIDsCursor(currentPlace);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // deviceID is read by name; a missing column throws rather than yielding -1.
                int deviceID = cursor.getInt(cursor.getColumnIndexOrThrow("deviceID"));
                gatewaysIDsList.add(deviceID);
            }
            cursor.close();
        }
        close();
        return gatewaysIDsList;
    }

    private Cursor getAllGatewaysCursor(boolean currentPlace) {
        String where = null;
        String[] whereArgs = null;
        // Same scoping rule as the ID query above, but reads every gateway column in _id order.
        if (currentPlace) {
            where = mApp.getString(R.string.sql_where_clause_place_id);
            whereArgs = new String[]{String.valueOf(Utils.getLatestPlaceIdUsed(mApp))};
        }
        String sortOrder = "_id ASC";

        Cursor cursor = null;
        try {
            cursor = executeSelect("gateway", TableGateways.getColumnsNames(), where, whereArgs, sortOrder);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    public synchronized List<Gateway> getAllGatewaysList() {
        return getAllGatewaysList(false);
    }

    public synchronized List<Gateway> getAllGatewaysFromCurrentPlace() {
        return getAllGatewaysList(true);
    }

    /**
     * Builds the gateway list for the chosen scope and sorts it alphabetically after close(), so
     * _id order is not kept.
     */
    private List<Gateway> getAllGatewaysList(boolean currentPlace) {
        open();
        List<Gateway> gatewaysList = new ArrayList<>();
        Cursor cursor = getAllGatewaysCursor(currentPlace);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Gateway gateway = TableGateways.getGatewayFromCursor(cursor);
                gatewaysList.add(gateway);
            }
            cursor.close();
        }
        close();
        gatewaysList = ApplicationUtils.sortGatewaysListAlphabetically(gatewaysList);
        return gatewaysList;
    }

    private Cursor getGatewayCursor(long gatewayId) {
        String where = mApp.getString(R.string.sql_where_clause_id);
        String[] whereArgs = {String.valueOf(gatewayId)};

        Cursor cursor = null;
        try {
            cursor = executeSelect("gateway", TableGateways.getColumnsNames(), where, whereArgs, null);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    /**
     * Returns null unless exactly one gateway matches the id clause.
     */
    public synchronized Gateway getGateway(long gatewayId) {
        open();
        Gateway gateway = null;
        Cursor cursor = getGatewayCursor(gatewayId);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                gateway = TableGateways.getGatewayFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return gateway;
    }

    private Cursor getGatewayWithUUIDCursor(String uuid) {
        // Matches on the clause from sql_where_clause_uuid.
        String where = mApp.getString(R.string.sql_where_clause_uuid);
        String[] whereArgs = {String.valueOf(uuid)};

        Cursor cursor = null;
        try {
            cursor = executeSelect("gateway", TableGateways.getColumnsNames(), where, whereArgs, null);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    /**
     * Resolves the gateway whose UUID MeshLibraryManager reports as selected; null when that UUID
     * matches no stored gateway or more than one.
     */
    public synchronized Gateway getSelectedGateway() {
        open();
        Gateway gateway = null;
        Cursor cursor = getGatewayWithUUIDCursor(MeshLibraryManager.getInstance().getSelectedGatewayUUID());
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                gateway = TableGateways.getGatewayFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return gateway;
    }

    private Cursor getGatewayWithDeviceIdCursor(long deviceId) {
        // Matches the deviceID clause with no place filter, so gateways of every place are
        // searched.
        String where = mApp.getString(R.string.sql_where_clause_device_id);
        String[] whereArgs = {String.valueOf(deviceId)};

        Cursor cursor = null;
        try {
            cursor = executeSelect("gateway", TableGateways.getColumnsNames(), where, whereArgs, null);
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        return cursor;
    }

    public synchronized Gateway getGatewayWithDeviceId(long deviceId) {
        open();
        Gateway gateway = null;
        Cursor cursor = getGatewayWithDeviceIdCursor(deviceId);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                gateway = TableGateways.getGatewayFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return gateway;
    }

    public synchronized Gateway createOrUpdateGateway(Gateway gateway) {
        open();
        Gateway insertedGateway = null;
        try {
            // Update when the gateway has an id and the row exists, insert otherwise; the returned
            // gateway is read back by id, or null when nothing was written.
            if (gateway.getId() != Constants.INVALID_VALUE && getGateway(gateway.getId()) != null) {
                //update
                boolean updated;
                String where = mApp.getString(R.string.sql_where_clause_id);
                String[] whereArgs = {String.valueOf(gateway.getId())};

                updated = executeUpdate("gateway", TableGateways.createContentValues(gateway), where, whereArgs);
                if (updated) {
                    insertedGateway = getGateway(gateway.getId());
                }
            } else {
                //create
                long insertedGatewayId;

                insertedGatewayId = executeCreate("gateway", TableGateways.createContentValues(gateway));
                if (insertedGatewayId >= 0) {
                    insertedGateway = getGateway(insertedGatewayId);
                }
            }

        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return insertedGateway;
    }

    /**
     * True when at least one gateway row matched the id clause and was deleted.
     */
    public synchronized boolean removeGateway(int gatewayId) {
        open();
        boolean status = false;
        try {
            status = executeDelete("gateway", mApp.getString(R.string.sql_where_clause_id), new String[]{String.valueOf(gatewayId)});
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return status;
    }

    /**
     * Clears one place's gateways; false also when the place had none.
     */
    public synchronized boolean removeAllGatewaysByPlaceId(int placeId) {
        open();
        boolean isAllGatewaysRemoved = false;
        try {
            isAllGatewaysRemoved = executeDelete("gateway", mApp.getString(R.string.sql_where_clause_place_id), new String[]{String.valueOf(placeId)});
        } catch (SQLException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
        }
        close();
        return isAllGatewaysRemoved;
    }

    /******************************************** Database Execution Functions **********************************************************/

    private void executeSql(String sql) throws SQLException {
        // Every execute helper repeats this check. A nested public call, such as getLogin inside
        // createOrUpdateLogin, ends with close(), which closes the helper and the handle held in
        // mDatabase, so the outer method's next statement would fail without reopening here.
        if (!mDatabase.isOpen()) {
            mDatabase = mDBHelper.getWritableDatabase();
        }
        mDatabase.execSQL(sql);
    }

    /**
     * Runs raw SQL, binding each ? placeholder from selectionArgs in order.
     */
    private Cursor executeSelectQuery(String query, String[] selectionArgs) throws SQLException {
        if (!mDatabase.isOpen()) {
            mDatabase = mDBHelper.getWritableDatabase();
        }
        return mDatabase.rawQuery(query, selectionArgs);
    }

    private Cursor executeSelect(String tableName, String[] columnsNames, String where, String[] whereArgs, String sortOrder) throws SQLException {
        if (!mDatabase.isOpen()) {
            mDatabase = mDBHelper.getWritableDatabase();
        }
        // Wraps SQLiteDatabase.query with no GROUP BY or HAVING. The caller owns the returned
        // cursor and must close it, and read it, before calling close().
        Cursor c = mDatabase.query(tableName, columnsNames, where, whereArgs, null, null, sortOrder);
        Cursor res = mDatabase.rawQuery("SELECT * FROM areas", null);
        System.out.println("res : " + res.getCount());
        res.close();
        return c;
    }

    private long executeCreate(String tableName, ContentValues values) throws SQLException {
        if (!mDatabase.isOpen()) {
            mDatabase = mDBHelper.getWritableDatabase();
        }
        // insert returns the new row id or -1 on error; the createOrUpdate methods test for this
        // with >= 0.
        return mDatabase.insert(tableName, null, values);
    }

    private boolean executeReplace(String tableName, ContentValues values) throws SQLException {
        if (!mDatabase.isOpen()) {
            mDatabase = mDBHelper.getWritableDatabase();
        }
        // replace inserts, or overwrites a row whose key conflicts, and returns the row id or -1,
        // so true means a row was written.
        return mDatabase.replace(tableName, null, values) > 0;
    }

    private boolean executeUpdate(String tableName, ContentValues values, String where, String[] whereArgs) throws SQLException {
        if (!mDatabase.isOpen()) {
            mDatabase = mDBHelper.getWritableDatabase();
        }
        // update returns the number of changed rows; true means at least one changed.
        return mDatabase.update(tableName, values, where, whereArgs) > 0;
    }

    private boolean executeDelete(String tableName, String where, String[] whereArgs) throws SQLException {
        if (!mDatabase.isOpen()) {
            mDatabase = mDBHelper.getWritableDatabase();
        }
        // delete returns the number of removed rows, so a where that matches nothing gives false,
        // the same value callers return after catching an SQLException.
        return mDatabase.delete(tableName, where, whereArgs) > 0;
    }

    /**
     * Called at the start of most public methods; getWritableDatabase hands back the helper's
     * database, opening or creating it when needed.
     */
    private void open() throws SQLException {
        mDatabase = mDBHelper.getWritableDatabase();
    }

    /**
     * Closing the helper also closes mDatabase, so later work needs open() or the isOpen checks in
     * the execute helpers.
     */
    private void close() {
        mDBHelper.close();
    }
}
