/*
 * Response pairing a validity string with the list of UsersDetails entries.
 */
package com.lorvivio.havellssmart.pojo;

import java.util.List;

public class GetUsersResponse {
    private String valid;
    private List<UsersDetails> users;

    public String getValid(){return valid;}

    public void setValid(String valid){this.valid = valid; }

    public List<UsersDetails> getUsers(){return users;}

    /**
     * Keeps the given list reference without copying it, so the caller and this object share the
     * same list.
     */
    public void setUsers(List<UsersDetails> usersList){this.users = usersList;}

    @Override
    public String toString() {
        return "GetUsersResponse{" +
                "valid='" + valid + '\'' +
                ", users='" + users + '\'' +
                '}';
    }

}
