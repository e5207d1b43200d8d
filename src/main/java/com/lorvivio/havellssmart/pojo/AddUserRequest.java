/*
 * Request body for adding a user: a token, the client email id and an admin flag held as text.
 */
package com.lorvivio.havellssmart.pojo;

public class AddUserRequest {

    private String token;
    private String client_email_id;
    /**
     * Kept as a String, not a boolean, so the caller chooses its text form.
     */
    private String isadmin;

    /**
     * The no-argument constructor leaves all three fields null.
     */
    public AddUserRequest() {

    }

    public AddUserRequest(String token, String client_email_id, String isadmin) {
        this.token = token;
        this.client_email_id = client_email_id;
        this.isadmin = isadmin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getClientEmailID() {
        return client_email_id;
    }

    public void setClientEmailID(String client_email_id) {
        this.client_email_id = client_email_id;
    }

    public String getIsAdmin() {
        return isadmin;
    }

    public void setIsAdmin(String isadmin) {
        this.isadmin = isadmin;
    }

}
