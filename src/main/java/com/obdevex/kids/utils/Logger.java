package com.obdevex.kids.utils;

import android.util.Log;

/**
 * Writes messages to logcat at info level under one tag. Any value is accepted and written with
 * String.valueOf, so null prints "null".
 */
public class Logger {

    private static final String TAG = "kids";

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
