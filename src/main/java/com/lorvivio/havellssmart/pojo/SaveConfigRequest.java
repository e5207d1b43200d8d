/*
 * Bundles the token, a configuration version and the device list; the list is stored as passed,
 * not copied.
 */
package com.lorvivio.havellssmart.pojo;

import java.util.List;

public class SaveConfigRequest {

    private String token;
    private String ver;
    private List<DeviceConfigDetails> config;

    public SaveConfigRequest(String token, String ver, List<DeviceConfigDetails> config) {
        this.token = token;
        this.ver = ver;
        this.config = config;
    }

}
