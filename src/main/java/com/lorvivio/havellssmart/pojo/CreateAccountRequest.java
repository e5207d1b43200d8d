package com.lorvivio.havellssmart.pojo;

/**
 * Sent to "registeration" with all three fields, and to "fgp" (forgot password) with the e-mail
 * alone; Gson leaves null fields out of the body.
 */
public class CreateAccountRequest {

    private String username;
    private String email;
    private String password;

    public CreateAccountRequest(String username, String email, String password) {
        this.username = username;
        this.email = email;
        this.password = password;
    }

    public CreateAccountRequest(String email) {
        this.email = email;
    }

}
