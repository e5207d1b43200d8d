package com.lorvivio.havellssmart.pojo;

/**
 * ver is the locally stored configuration version, "" before the first download.
 */
public class GetConfigRequest {

    private String token;
    private String ver;

    public GetConfigRequest(String token, String ver) {
        this.token = token;
        this.ver = ver;
    }

}
