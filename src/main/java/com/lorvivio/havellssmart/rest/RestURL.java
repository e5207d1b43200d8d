package com.lorvivio.havellssmart.rest;

public class RestURL {

    /**
     * Retrofit requires a base URL ending in "/", and every ApiService path is appended to it.
     */
    public static final String BASE_API = "https://backend.example/";
}
