/*
 * Sends SDK logging to Logcat under one tag and checks the debug flag again on every call rather
 * than caching it.
 */
package com.example.mylibrary.utils;

import android.util.Log;

import com.example.mylibrary.center.SdkCenter;
import com.example.mylibrary.center.config.SdkConfig;

/**
 * Writes only when the game passed debug = true to initCenter.
 */
public class LogUtils {
    private static final String TAG = "MyLibrarySdk";

    /**
     * Reads the config on each call, so nothing is logged before initCenter has stored an
     * SdkConfig, and a changed config takes effect at once.
     */
    private static boolean debug() {
        SdkConfig sdkConfig = SdkCenter.getInstance().getSdkConfig();
        return sdkConfig != null && sdkConfig.Debug;
    }

    public static void D(String msg) {
        if (debug()) Log.d(TAG, msg);
    }

    public static void I(String msg) {
        if (debug()) Log.i(TAG, msg);
    }

    public static void E(String msg) {
        if (debug()) Log.e(TAG, msg);
    }

    public static void E(String msg, Throwable tr) {
        if (debug()) Log.e(TAG, msg, tr);
    }
}
