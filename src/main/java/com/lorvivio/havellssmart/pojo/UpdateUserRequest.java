/*
 * Request body for changing a user's admin flag, naming the user by id and carrying a token;
 * isadmin is text, not a boolean.
 */
package com.lorvivio.havellssmart.pojo;

public class UpdateUserRequest {

    private String token;
    private String id;

    private String isadmin;

    /**
     * All three fields stay null until the setters run.
     */
    public UpdateUserRequest() {

    }

    public UpdateUserRequest(String token, String id, String isadmin) {
        this.token = token;
        this.id = id;
        this.isadmin = isadmin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsAdmin() {
        return isadmin;
    }

    public void setIsAdmin(String isadmin) {
        this.isadmin = isadmin;
    }

}
