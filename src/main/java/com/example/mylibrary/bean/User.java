/*
 * Holds a user's numeric id, name and password. SdkMethod reads getId and getUName from the stored
 * login user, and SdkCenter's timer task reads getUName to decide whether to count toward its
 * report.
 */
package com.example.mylibrary.bean;

public class User {
    private int id;
    private String u_name;
    private String u_pass;

    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }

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
