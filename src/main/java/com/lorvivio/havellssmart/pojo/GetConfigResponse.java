/*
 * Response holding a validity string, a version string and the list of DeviceConfigDetails
 * entries.
 */
package com.lorvivio.havellssmart.pojo;

import java.util.List;

public class GetConfigResponse {
    private String valid;
    private String ver;
    /**
     * Null until set; setConfig stores the caller's list itself, so later changes to that list
     * show through getConfig.
     */
    private List<DeviceConfigDetails> config;

    public String getValid(){return valid;}

    public void setValid(String valid){this.valid = valid; }

    public String getVer(){return ver;}

    public void setVer(String ver){this.ver = ver; }

    public List<DeviceConfigDetails> getConfig(){return config;}

    public void setConfig(List<DeviceConfigDetails> devicesList){this.config = devicesList;}

    /**
     * Prints the config list through List.toString, which prints each entry with its default
     * Object toString.
     */
    @Override
    public String toString() {
        return "GetUsersResponse{" +
                "valid='" + valid + '\'' +
                "ver='" + ver + '\'' +
                ", config='" + config + '\'' +
                '}';
    }

}
