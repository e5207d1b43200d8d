/*
 * Carries the session token alone; with no getters, nothing reads it back.
 */
package com.lorvivio.havellssmart.pojo;

public class GetPrivilegeRequest {

    private String token;

    public GetPrivilegeRequest(String token) {
        this.token = token;
    }

}
