/*
 * Carries the e-mail and password, both fixed when the object is built.
 */
package com.lorvivio.havellssmart.pojo;

public class LoginRequest {

    private String email;
    private String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

}
