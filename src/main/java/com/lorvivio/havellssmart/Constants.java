package com.lorvivio.havellssmart;

public class Constants {

    /**
     * Marks an unset id or place. It is -1 so that it also equals a List.indexOf miss.
     */
    public static final int INVALID_VALUE = -1;
}
