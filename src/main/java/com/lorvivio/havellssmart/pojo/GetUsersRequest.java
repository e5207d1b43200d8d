/*
 * Carries the session token alone; with no getters, nothing reads it back.
 */
package com.lorvivio.havellssmart.pojo;

public class GetUsersRequest {

    private String token;

    public GetUsersRequest(String token) {
        this.token = token;
    }

}
