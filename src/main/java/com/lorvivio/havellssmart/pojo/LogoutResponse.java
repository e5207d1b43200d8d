/*
 * Holds the server's reply text, read only through getMessage.
 */
package com.lorvivio.havellssmart.pojo;

public class LogoutResponse {

    private String message;

    public String getMessage() {
        return message;
    }

}
