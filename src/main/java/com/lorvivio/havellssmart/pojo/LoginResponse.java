package com.lorvivio.havellssmart.pojo;

/**
 * Named like the columns of data.model.Login that it fills; isadmin and ismaster are the text
 * "true" or "false", as the login row stores them. valid is "true" only for a signed-in account.
 */
public class LoginResponse {

    private String valid;
    private String message;
    private String token;
    private String networkpassphrase;
    private String username;
    private String isadmin;
    private String ismaster;

    public String getValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public String getNetworkpassphrase() {
        return networkpassphrase;
    }

    public String getUsername() {
        return username;
    }

    public String getIsAdmin() {
        return isadmin;
    }

    public String getIsMaster() {
        return ismaster;
    }

}
