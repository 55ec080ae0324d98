package com.pridezo.vendor.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    private static final String TAG = "vendor";

    private LogUtil() {
    }

    /**
     * verbose日志
     */
    public static void log_v(String msg) {
        Log.v(TAG, msg == null ? "null" : msg);
    }
}
