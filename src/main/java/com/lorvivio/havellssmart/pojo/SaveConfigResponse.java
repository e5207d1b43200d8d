/*
 * Holds the server's reply text, read only through getMessage.
 */
package com.lorvivio.havellssmart.pojo;

public class SaveConfigResponse {

    private String message;

    public String getMessage() {
        return message;
    }

}
