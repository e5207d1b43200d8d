/*
 * Holds one login record: a token, a network passphrase, a username and admin and master flags,
 * each given a non-null default so a bare instance never returns null from its getters. The STATE_
 * constants name four login states as ints, but no field or method in this class stores or checks
 * them.
 */
package com.lorvivio.havellssmart.data.model;

import com.lorvivio.havellssmart.Constants;

public class Login {
    
    // Login state
    public static final int STATE_DISASSOCIATED = 0;
    public static final int STATE_ASSOCIATED = 1;
    public static final int STATE_LOCAL = 2;
    public static final int STATE_CLOUD = 3;

    /**
     * Starts at Constants.INVALID_VALUE, so a record whose id was never set can be told apart from
     * a stored one.
     */
    private int id = Constants.INVALID_VALUE;
    private String token = "";
    private String networkpassphrase = "";
    private String username = "";
    /**
     * The admin and master flags are Strings, not booleans, defaulting to the text "false", so
     * callers compare text rather than test a boolean.
     */
    private String isadmin = "false";
    private String ismaster = "false";

    public Login() {
    }

    /**
     * The remaining fields keep their defaults: id invalid, username empty and both flags "false".
     */
    public Login(String token, String networkpassphrase) {
        this.token = token;
        this.networkpassphrase = networkpassphrase;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNetworkpassphrase() {
        return networkpassphrase;
    }

    public void setNetworkpassphrase(String networkpassphrase) {
        this.networkpassphrase = networkpassphrase;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIsAdmin() {
        return isadmin;
    }

    public void setIsAdmin(String isadmin) {
        this.isadmin = isadmin;
    }

    public String getIsMaster() {
        return ismaster;
    }

    public void setIsMaster(String ismaster) {
        this.ismaster = ismaster;
    }

}
