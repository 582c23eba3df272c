package com.example.mylibrary.bean;

import com.google.gson.JsonElement;

/**
 * The server's reply {"code":…, "msg":…, "data":…}. data may be an object, a list or a value;
 * getData hands back its JSON text for the callers to parse. A new one has code 0.
 */
public class ResponseDataBean {
    private int code;
    private String msg;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data == null ? null : data.toString();
    }
}
