/*
 * Holds string constants for use across the package. Several values differ from their field names,
 * such as userName being "username" and isLogIn being "logIn", so refer to the constant rather
 * than retyping its text.
 */
package com.lorvivio.havellssmart.chipmonk_utils;

public class Constant {
    public static final String isMaster = "isMaster";
    public static final String isAdmin = "isAdmin";
    public static final String userName = "username";
    public static final String emailId = "email";
    public static final String passWord = "password";
    public static final String isLogIn = "logIn";
    public static final String token = "token";
    public static final String message = "message";
    public static final String SELECTED_POSITION = "SELECTED_POSITION";
    public static final String SAVE_AREA = "SAVE_AREA";
    /**
     * Both of these values contain a space, unlike the other constants.
     */
    public static final String TURN_ON = "TURN ON";
    public static final String TURN_OFF = "TURN OFF";
    public static final String configVersion = "configVersion";
    public static final String BLE_CONNECTED = "BLE_CONNECTED";
    public static final String uploadConfigFail = "uploadConfigFail";
}
