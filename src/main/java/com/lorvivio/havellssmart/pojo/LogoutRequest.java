/*
 * Carries the session token alone; with no getters, nothing reads it back.
 */
package com.lorvivio.havellssmart.pojo;

public class LogoutRequest {

    private String token;

    public LogoutRequest(String token) {
        this.token = token;
    }

}
