/*
 * Carries one payment request from SdkMethod to SdkPayActivity as the Serializable "PAY_INFO"
 * intent extra.
 */
package com.example.mylibrary.bean;

import java.io.Serializable;

public class CreateGameOrderBean implements Serializable {
    public String RoleCode;
    public String ServerCode;
    public String StealCode;
    public String StealName;
    public String StealOther;
    /**
     * Defaults to empty, so gamePay, which never sets it, sends "" rather than null.
     */
    public String StealOrderId="";
    public String Money;
}
