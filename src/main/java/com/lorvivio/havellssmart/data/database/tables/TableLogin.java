package com.lorvivio.havellssmart.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lorvivio.havellssmart.data.model.Login;

/**
 * Column names for the "login" table, and the mapping between its rows and Login objects. These
 * names must match DBHelper's CREATE statement.
 */
public class TableLogin implements BaseColumns {

    public static final String TABLE_NAME = "login";

    public static final String COLUMN_NAME_TOKEN = "token";

    public static final String COLUMN_NAME_NETWORK_PASS_PHRASE = "networkpassphrase";

    public static final String COLUMN_NAME_USER_NAME = "username";

    public static final String COLUMN_NAME_IS_ADMIN = "isadmin";

    public static final String COLUMN_NAME_IS_MASTER = "ismaster";


    /**
     * @return the names of the columns in the {@link TableLogin} table
     */
    public static String[] getColumnsNames() {
        return new String[]{
                _ID,
                COLUMN_NAME_TOKEN,
                COLUMN_NAME_NETWORK_PASS_PHRASE,
                COLUMN_NAME_USER_NAME,
                COLUMN_NAME_IS_ADMIN,
                COLUMN_NAME_IS_MASTER,

        };
    }

    /**
     * Create a new content values instance to create or update a {@link Login}.
     *
     * @param login the login to use in order to fill the content values instance
     * @return the content values instance
     */
    public static ContentValues createContentValues(Login login) {
        // _ID is left out so inserts get an auto-assigned key. isAdmin and isMaster go into TEXT
        // columns, just as the getters return them.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_TOKEN, login.getToken());
        values.put(COLUMN_NAME_NETWORK_PASS_PHRASE, login.getNetworkpassphrase());
        values.put(COLUMN_NAME_USER_NAME, login.getUsername());
        values.put(COLUMN_NAME_IS_ADMIN, login.getIsAdmin());
        values.put(COLUMN_NAME_IS_MASTER, login.getIsMaster());
        return values;
    }

    /**
     * Create a {@link Login} object from the current cursor state.
     *
     * @param cursor the cursor with the current data state
     * @return the {@link Login} object
     */
    public static Login getLoginFromCursor(Cursor cursor) {

        Login login = new Login();

        // All six columns must be in the cursor, or getColumnIndexOrThrow throws. The admin and
        // master flags come back as strings, not booleans.
        int _ID = cursor.getInt(cursor.getColumnIndexOrThrow(TableLogin._ID));
        String token = cursor.getString(cursor.getColumnIndexOrThrow(TableLogin.COLUMN_NAME_TOKEN));
        String networkpassphrase = cursor.getString(cursor.getColumnIndexOrThrow(TableLogin.COLUMN_NAME_NETWORK_PASS_PHRASE));
        String username = cursor.getString(cursor.getColumnIndexOrThrow(TableLogin.COLUMN_NAME_USER_NAME));
        String isAdmin = cursor.getString(cursor.getColumnIndexOrThrow(TableLogin.COLUMN_NAME_IS_ADMIN));
        String isMaster = cursor.getString(cursor.getColumnIndexOrThrow(TableLogin.COLUMN_NAME_IS_MASTER));

        login.setId(_ID);
        login.setToken(token);
        login.setNetworkpassphrase(networkpassphrase);
        login.setUsername(username);
        login.setIsAdmin(isAdmin);
        login.setIsMaster(isMaster);

        return login;
    }
}
