package com.jaltalor.sdk.push;

import android.content.Context;

import com.jaltalor.sdk.util.LogUtil;

/**
 * Keeps the push address and SDK user id from the init answer. The app takes no SDK pushes, so
 * nothing connects to it.
 */
public class PushManager {
    private static String sPushUrl;
    private static String sId;

    public static void init(String pushUrl, String id, Context context) {
        sPushUrl = pushUrl;
        sId = id;
        LogUtil.e("push url=" + sPushUrl + " id=" + sId);
    }
}
