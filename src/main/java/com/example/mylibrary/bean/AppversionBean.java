/*
 * Holds the app version data nested in SystemBean: SdkCenter.VersionUpdata splits number on dots,
 * compares it with Config.Version, and shows the update dialog only when update is true.
 */
package com.example.mylibrary.bean;

public class AppversionBean {
    private String number;
    private boolean update;
    private String upurl;

    public void setNumber(String number) {
        this.number = number;
    }
    public String getNumber() {
        return number;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
    public boolean getUpdate() {
        return update;
    }

    public void setUpurl(String upurl) {
        this.upurl = upurl;
    }
    public String getUpurl() {
        return upurl;
    }

}
