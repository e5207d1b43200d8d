/*
 * Response describing a user's privileges: valid and exists are strings, while isadmin and
 * ismaster are booleans.
 */
package com.lorvivio.havellssmart.pojo;

public class GetPrivilegeResponse {
    private String valid;
    private String exists;
    /**
     * As primitives, the two flags default to false when never set, unlike the String fields,
     * which default to null.
     */
    private boolean isadmin;
    private boolean ismaster;

    public String getValid(){return valid;}

    public void setValid(String valid){this.valid = valid; }

    public String getExists(){return exists;}

    public void setExists(String exists){ this.exists = exists; }

    public boolean getIsAdmin(){return isadmin;}

    public void setIsAdmin(boolean isadmin){ this.isadmin = isadmin; }

    public boolean getIsMaster(){return ismaster;}

    public void setIsMaster(boolean ismaster){ this.ismaster = ismaster; }

    /**
     * Concatenation prints the booleans as true or false inside quotes.
     */
    @Override
    public String toString() {
        return "GetUsersResponse{" +
                "valid='" + valid + '\'' +
                "exists='" + exists + '\'' +
                "isadmin='" + isadmin + '\'' +
                "ismaster='" + ismaster + '\'' +
                '}';
    }

}
