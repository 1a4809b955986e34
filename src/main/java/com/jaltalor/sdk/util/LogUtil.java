/*
 * Writes error-level lines under one fixed tag, but only while debug is on; debug starts off and
 * changes only through setDebug, and a null message is logged as the text "null".
 */
package com.jaltalor.sdk.util;

import android.util.Log;

/**
 * SDK日志，只在调试模式下输出。
 */
public class LogUtil {
    private static final String TAG = "JaltalorSdk";
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void e(String msg) {
        if (debug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
