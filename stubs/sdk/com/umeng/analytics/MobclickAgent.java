// Stand-in for Umeng analytics (com.umeng.umsdk:common is served, but its classes carry no stack
// maps and fail the JVM's bytecode verifier): it logs how long each reported screen was shown.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final Map<String, Long> resumed = new HashMap<>();

    public static synchronized void onResume(Context context) {
        resumed.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        Long since = resumed.remove(context.getClass().getName());
        if (since != null) {
            Log.i("MobclickAgent", context.getClass().getName() + " shown " + (SystemClock.elapsedRealtime() - since) + " ms");
        }
    }
}
