/*
 * One user entry in GetUsersResponse: an id, an admin flag held as text, and a name.
 */
package com.lorvivio.havellssmart.pojo;

public class UsersDetails {

    private String id;
    private String isadmin;
    private String name;

    /**
     * Accessor names carry a User prefix that the fields lack.
     */
    public String getUserID() {
        return id;
    }

    public void setUserID(String id) {
        this.id = id;
    }

    public String getUserIsAdmin() {
        return isadmin;
    }

    public void setUserIsAdmin(String isadmin) {
        this.isadmin = isadmin;
    }

    public String getUserName() {
        return name;
    }

    public void setUserName(String name) {
        this.name = name;
    }

}
