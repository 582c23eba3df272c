/*
 * Gson-filled holder for a notice's text content and its int status; it has no setters.
 */
package com.example.mylibrary.bean;

public class Notice {
    private String content;
    private int status;

    public String getContent() {
        return content;
    }
    public int getStatus() {
        return status;
    }
}
