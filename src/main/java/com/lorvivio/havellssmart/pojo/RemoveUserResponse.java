package com.lorvivio.havellssmart.pojo;

/**
 * valid is the text "true" or "false"; message is the server's text for the user.
 */
public class RemoveUserResponse {

    private String valid;
    private String message;

    public String getValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }

}
