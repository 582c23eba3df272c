/*
 * Holds the system settings that SdkCenter.runInit parses from the server response; SdkMethod
 * reads the CDN address, notice and turntable data from it. Alongside plain accessors it nests
 * AppversionBean, Notice and Turntable objects, which stay null until their setters run.
 */
package com.example.mylibrary.bean;

public class SystemBean {
    private String tlySystem;
    private String appcdnurl;
    private String conversion;
    private String kfurl;//客服链接
    private int moneytype;//货币符号类型:  0是¥   其他是$
    private boolean conversionShow;
    public void setConversionShow(boolean conversionShow) { this.conversionShow = conversionShow; }
    public boolean getConversionShow() { return conversionShow; }

    public void setMoneytype(int moneytype) {
        this.moneytype = moneytype;
    }
    public int getMoneytype() {
        return moneytype;
    }
    /**
     * Maps moneytype to a symbol: 0 gives "¥", and every other value, e.g. 1 or -1, gives "$".
     */
    public String getMoneytypefh(){
        if(moneytype==0){
            return "¥";
        }else{
            return "$";
        }
    }
    public void setTlySystem(String tlySystem) {
        this.tlySystem = tlySystem;
    }
    public String getTlySystem() {
        return tlySystem;
    }
    public void setAppcdnurl(String appcdnurl) {
        this.appcdnurl = appcdnurl;
    }
    public String getAppcdnurl() {
        return appcdnurl;
    }
    public void setConversion(String conversion) { this.conversion = conversion; }
    public String getConversion() {
        return conversion;
    }
    public void setKfurl(String kfurl) {
        this.kfurl = kfurl;
    }
    public String getKfurl() {
        return kfurl;
    }

    /**
     * SdkMethod calls methods on the results of getNotice() and getTurntable() without a null
     * check, and VersionUpdata does the same with getAppversion().
     */
    private AppversionBean appversion;
    private Notice notice;
    private Turntable turntable;

    public void setAppversion(AppversionBean appversion) {
        this.appversion = appversion;
    }
    public void setNotice(Notice notice) { this.notice = notice; }
    public void setTurntable(Turntable turntable) { this.turntable = turntable; }
    public AppversionBean getAppversion() {
        return appversion;
    }
    public Notice getNotice() { return notice; }
    public Turntable getTurntable() { return turntable; }

}
