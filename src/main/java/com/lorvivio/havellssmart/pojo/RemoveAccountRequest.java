/*
 * Carries the session token alone; with no getters, nothing reads it back.
 */
package com.lorvivio.havellssmart.pojo;

public class RemoveAccountRequest {

    private String token;

    public RemoveAccountRequest(String token) {
        this.token = token;
    }

}
