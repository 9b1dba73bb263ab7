/*
 * Holds one user name in memory, null until setUserName is first called.
 */
package com.priberio.decode.scan.control.user;

public class UserNameStore {

    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
