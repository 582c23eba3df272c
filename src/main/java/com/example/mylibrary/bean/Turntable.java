/*
 * Gson-filled turntable settings: int status and close flags, a page url and an image url, all
 * read-only.
 */
package com.example.mylibrary.bean;

public class Turntable {
    private int status;
    private int close;
    private String url;
    private String img;

    public int getStatus() {
        return status;
    }
    public int getClose() {
        return close;
    }
    public String getUrl() {
        return url;
    }
    public String getImg() {
        return img;
    }
}
