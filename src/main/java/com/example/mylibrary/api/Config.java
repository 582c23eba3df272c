/*
 * Holds the SDK version, signing key and server base URL that the request classes read.
 */
package com.example.mylibrary.api;

public class Config {
    //SDK版本
    public static  String Version="1.1.7";
    //密匙
    public static  String API_KEY="YOUR_API_KEY";
    //接口地址
    public static  String API_URL="https://api.sdk-platform.example:1443";
}
