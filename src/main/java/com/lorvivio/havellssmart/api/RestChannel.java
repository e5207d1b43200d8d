package com.lorvivio.havellssmart.api;

/**
 * The REST channel to a gateway or the cloud. The app runs on the Bluetooth channel; only the
 * mode that the screens compare against is kept here.
 */
public class RestChannel {

    public enum RestMode {
        GATEWAY,
        CLOUD
    }
}
