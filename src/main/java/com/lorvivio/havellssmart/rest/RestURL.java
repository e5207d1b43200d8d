package com.lorvivio.havellssmart.rest;

public class RestURL {

    /**
     * Retrofit requires a base URL ending in "/", and every ApiService path is appended to it.
     * A run points it at another server with the system property "rest.base_api".
     */
    public static final String BASE_API = System.getProperty("rest.base_api", "https://backend.example/");
}
