package com.lorvivio.havellssmart.pojo;

/**
 * id is the user's id as listed by getusers (UsersDetails.getUserID()).
 */
public class RemoveUserRequest {

    private String token;
    private String id;

    public RemoveUserRequest(String token, String id) {
        this.token = token;
        this.id = id;
    }

}
