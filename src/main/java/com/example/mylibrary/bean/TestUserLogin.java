/*
 * Holds a user name and password pair with plain accessors: the same two fields as User, without
 * its id.
 */
package com.example.mylibrary.bean;

public class TestUserLogin {
    private String u_name;
    private String u_pass;

    public void setUName(String u_name) {
        this.u_name = u_name;
    }
    public String getUName() {
        return u_name;
    }

    public void setUPass(String u_pass) {
        this.u_pass = u_pass;
    }
    public String getUPass() {
        return u_pass;
    }
}
