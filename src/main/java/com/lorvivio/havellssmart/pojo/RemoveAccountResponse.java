/*
 * Holds the server's reply text, read only through getMessage.
 */
package com.lorvivio.havellssmart.pojo;

public class RemoveAccountResponse {

    private String message;

    public String getMessage() {
        return message;
    }

}
