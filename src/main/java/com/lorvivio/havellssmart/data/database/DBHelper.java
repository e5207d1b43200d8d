/*
 * Creates the app's SQLite database file: on first open, onCreate builds six tables and then runs
 * the SQL statements from a bundled asset to fill them. The devices and login table layouts are
 * built from the column constants in TableDevices and TableLogin, so those classes and the CREATE
 * strings here must agree. onUpgrade drops and rebuilds every table, and deleteDB removes the
 * file, so neither one keeps stored rows.
 */
package com.lorvivio.havellssmart.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.lorvivio.havellssmart.data.database.tables.TableDevices;
import com.lorvivio.havellssmart.data.database.tables.TableLogin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";

    private static final String DATABASE_NAME = "mesh.db";

    /**
     * Raising this number makes the framework call onUpgrade on existing installs, which recreates
     * every table and loses all data.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The type constants start with a space so they can be appended straight after a column name;
     * for example, deviceHash + TYPE_INTEGER gives "deviceHash INTEGER".
     */
    private static final String TYPE_BLOB = " BLOB";

    private static final String TYPE_INTEGER = " INTEGER";

    private static final String TYPE_TEXT = " TEXT";

    private static final String COMMA_SEP = ",";

    /**
     * Column order here matches TableDevices.getColumnsNames. The UUID is kept twice, as a BLOB
     * and as TEXT.
     */
    private static final String SQL_CREATE_DEVICES_TABLE =
            "CREATE TABLE " +
                    TableDevices.TABLE_NAME + " (" +
                    TableDevices._ID + TYPE_INTEGER + " PRIMARY KEY AUTOINCREMENT," +
                    TableDevices.COLUMN_NAME_DEVICE_HASH + TYPE_INTEGER + COMMA_SEP +
                    TableDevices.COLUMN_NAME_DEVICE_ID + TYPE_INTEGER + COMMA_SEP +
                    TableDevices.COLUMN_NAME_NAME + TYPE_TEXT + COMMA_SEP +
                    TableDevices.COLUMN_NAME_APPEARANCE + TYPE_INTEGER + COMMA_SEP +
                    TableDevices.COLUMN_NAME_AREA_ENTITY_ID + TYPE_INTEGER + COMMA_SEP +
                    TableDevices.COLUMN_NAME_MODEL_HIGH + TYPE_INTEGER + COMMA_SEP +
                    TableDevices.COLUMN_NAME_MODEL_LOW + TYPE_INTEGER + COMMA_SEP +
                    TableDevices.COLUMN_NAME_N_GROUPS + TYPE_INTEGER + COMMA_SEP +
                    TableDevices.COLUMN_NAME_GROUPS + TYPE_BLOB + COMMA_SEP +
                    TableDevices.COLUMN_NAME_UUID + TYPE_BLOB + COMMA_SEP +
                    TableDevices.COLUMN_NAME_AUTH_CODE + TYPE_INTEGER + COMMA_SEP +
                    TableDevices.COLUMN_NAME_MODEL + TYPE_INTEGER + COMMA_SEP +
                    TableDevices.COLUMN_NAME_PLACE_ID + TYPE_INTEGER + COMMA_SEP +
                    TableDevices.COLUMN_NAME_IS_FAVOURITE + TYPE_INTEGER + COMMA_SEP +
                    TableDevices.COLUMN_NAME_IS_ASSOCIATED + TYPE_INTEGER + COMMA_SEP +
                    TableDevices.COLUMN_NAME_IS_ASSOCIATED_TO_A_PLACE + TYPE_INTEGER + COMMA_SEP +
                    TableDevices.COLUMN_NAME_UUID_STRING + TYPE_TEXT + COMMA_SEP +
                    "FOREIGN KEY (placeID) REFERENCES places(_id) )";

    private static final String SQL_CREATE_AREAS_TABLE =
            "CREATE TABLE areas (_id INTEGER PRIMARY KEY AUTOINCREMENT,areaID INTEGER,imageName INTEGER,imageNameByte BLOB,selectedImageName INTEGER,selectedImageNameByte BLOB,name TEXT,isFavourite INTEGER,placeID INTEGER,FOREIGN KEY (placeID) REFERENCES places(_id) )";

    private static final String SQL_CREATE_PLACES_TABLE =
            "CREATE TABLE places (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,networkKey TEXT,cloudSiteID TEXT,iconID INTEGER,color INTEGER,hostControllerID INTEGER,settingsID INTEGER,FOREIGN KEY (settingsID) REFERENCES settings(_id) )";

    private static final String SQL_CREATE_SETTINGS_TABLE =
            "CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT,concurrentConnections INTEGER,listeningMode INTEGER,retryCount INTEGER,retryInterval INTEGER,CloudMeshId TEXT,CloudTenantId TEXT )";

    private static final String SQL_CREATE_GATEWAY_TABLE =
            "CREATE TABLE gateway (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,host TEXT,port TEXT,uuid TEXT,basePath TEXT,state INTEGER,deviceHash INTEGER,deviceID INTEGER,placeID INTEGER,FOREIGN KEY (placeID) REFERENCES places(_id) )";

    /**
     * Every login column except the key is TEXT, including the admin and master flags, which
     * TableLogin writes and reads as strings.
     */
    private static final String SQL_CREATE_LOGIN_TABLE =
            "CREATE TABLE " +
                    TableLogin.TABLE_NAME + " (" +
                    TableLogin._ID + TYPE_INTEGER + " PRIMARY KEY AUTOINCREMENT," +
                    TableLogin.COLUMN_NAME_TOKEN + TYPE_TEXT + COMMA_SEP +
                    TableLogin.COLUMN_NAME_NETWORK_PASS_PHRASE + TYPE_TEXT + COMMA_SEP +
                    TableLogin.COLUMN_NAME_USER_NAME + TYPE_TEXT + COMMA_SEP +
                    TableLogin.COLUMN_NAME_IS_ADMIN + TYPE_TEXT + COMMA_SEP +
                    TableLogin.COLUMN_NAME_IS_MASTER + TYPE_TEXT + " )";

    private final Context mContext;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.w(TAG, "Creating database...");
        // SQLite accepts a foreign key that names a table not yet created, so devices and areas
        // can be created before places, and places before settings.
        db.execSQL(SQL_CREATE_DEVICES_TABLE);
        db.execSQL(SQL_CREATE_AREAS_TABLE);
        db.execSQL(SQL_CREATE_PLACES_TABLE);
        db.execSQL(SQL_CREATE_SETTINGS_TABLE);
        db.execSQL(SQL_CREATE_GATEWAY_TABLE);
        db.execSQL(SQL_CREATE_LOGIN_TABLE);
        // The asset text is split at every semicolon and each piece runs as one statement. Java's
        // split drops trailing empty pieces and empty middle pieces are skipped, so "A;;B;" runs
        // A, then B. If the asset could not be read, the text is empty, split yields one empty
        // piece, and the tables are left without rows.
        for (String insert : getInsertsDatabaseSql().split("[;]")) {
            if (!TextUtils.isEmpty(insert)) {
                db.execSQL(insert);
            }
        }
    }

    private String getInsertsDatabaseSql() {
        try (InputStream stream = mContext.getAssets().open("database/tables_inserts.sql");
             BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            StringBuilder builder = new StringBuilder();
            // readLine strips line endings and none are added back. Lines "INSERT INTO t" and
            // "VALUES (1);" join as "INSERT INTO tVALUES (1);", so each line break in the asset
            // needs spacing on one side of it.
            String line = reader.readLine();
            while (line != null) {
                builder.append(line);
                line = reader.readLine();
            }
            return builder.toString();
        } catch (IOException e) {
            // A read failure is only logged, and the method then returns an empty string, so table
            // creation still completes with no inserted rows.
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return "";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All six tables are dropped whatever oldVersion and newVersion are, then onCreate
        // rebuilds them and reruns the asset inserts.
        db.execSQL("DROP TABLE IF EXISTS " + TableDevices.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS areas");
        db.execSQL("DROP TABLE IF EXISTS places");
        db.execSQL("DROP TABLE IF EXISTS settings");
        db.execSQL("DROP TABLE IF EXISTS gateway");
        db.execSQL("DROP TABLE IF EXISTS " + TableLogin.TABLE_NAME);
        onCreate(db);
    }

    public void deleteDB() {
        // Removes the file through the context; a helper opened afterwards finds no file and runs
        // onCreate again.
        mContext.deleteDatabase(DATABASE_NAME);
    }

}
