package com.lorvivio.havellssmart.pojo;

/**
 * id is the chosen user's id (UsersDetails.getUserID()), who becomes the network's master.
 */
public class ChangeMasterRequest {

    private String token;
    private String id;

    public ChangeMasterRequest(String token, String id) {
        this.token = token;
        this.id = id;
    }

}
