/*
 * Gson-filled holder for a single boolean status, read through getStatus.
 */
package com.example.mylibrary.bean;

public class OnlineBean {
    private boolean status;

    public boolean getStatus() {
        return status;
    }
}
