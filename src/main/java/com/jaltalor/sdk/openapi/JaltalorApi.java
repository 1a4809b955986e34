/*
 * Static entry points for host apps: debug toggle, SDK init, signed channel and news URL builders,
 * and user-info upload. Each method checks its inputs, and on bad input it logs and returns, or
 * returns an empty string. It builds the parameter map here, lets StringConfig sign it into a URL,
 * and hands the request to RequestManager. The app id comes from the manifest meta-data key
 * "JALTALOR_APP_ID". The channel and news getters read base URLs that JaltalorSdkInitTask
 * overwrites after a successful init reply.
 */
package com.jaltalor.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jaltalor.sdk.UploadUserInfoListener;
import com.jaltalor.sdk.net.RequestManager;
import com.jaltalor.sdk.util.LogUtil;
import com.jaltalor.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK对外API
 */
public class JaltalorApi {

    public static final String TAG = "JaltalorApi";

    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private JaltalorApi() {
    }

    /**
     * SDK调试模式的开关
     *
     * @param debug
     */
    public static void setDebug(boolean debug) {
        LogUtil.setDebug(debug);
    }


    /**
     * 服务初始化
     *
     * @param context
     * @param config
     */
    public static void init(Context context, JaltalorServiceConfig config) {
        // Bad input is only logged; no listener is called, so the host app gets no callback in
        // this case.
        if (context == null || config == null) {
            Log.e(TAG, "Init failed -- Necessary parameters  is not allowed to be empty!");
        } else {
            if (config.getJaltalorServiceListener() == null) {
                Log.e(TAG, "SDK initialization failed -- JaltalorServiceListener must set up!");
            } else {

                // An empty location only produces a warning; init goes on and sends an empty
                // string for it.
                if (TextUtils.isEmpty(config.getLocation())) {
                    Log.e(TAG, "位置信息参数为空值---传递位置信息参数有利于为您提供更精准的推荐服务------");
                }
                String appId = Utils.getApplicationMetaData(context, "JALTALOR_APP_ID");
                if (TextUtils.isEmpty(appId)) {
                    Log.e(TAG, "SDK initialization failed -- appId and appSecret must set up in AndroidManifest.xml!");
                } else {
                    // The params map is built before the URL because getInitUrl signs its values.
                    // The application context is passed on so the async task does not hold the
                    // caller's Activity.
                    Map<String, String> params = getSdkInitParams(config.getAppUid(), config.getLocation(), context.getApplicationContext(), appId);
                    RequestManager.initJaltalorSdk(config.getJaltalorServiceListener(), params, StringConfig.getInitUrl(params, context.getApplicationContext(), appId), context.getApplicationContext());
                }
            }
        }
    }


    /**
     * 获取SDK频道列表地址
     *
     * @param context
     * @param uid
     * @return
     */
    public static String getChannelListUrl(Context context, String uid) {
        // Returns an empty string rather than null when the context or uid is missing.
        String url = "";
        if (context == null || TextUtils.isEmpty(uid)) {
            Log.e(TAG, "Necessary parameters  is not allowed to be empty!");
        } else {
            url = StringConfig.getChannelListUrl(context.getApplicationContext(), uid);
        }
        return url;
    }


    /**
     * 获取SDK资讯列表文档地址
     *
     * @param context
     * @param uid
     * @param t
     * @param op
     * @return
     */
    public static String getNewsListUrl(Context context, String uid, String t,
                                        String op, String channelCode) {
        String url = "";
        // All five values are required here, so the "0" fallback for an empty t in
        // StringConfig.getNewsListUrl is never reached through this method.
        if (context == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(t) || TextUtils.isEmpty(op) || TextUtils.isEmpty(channelCode)) {
            Log.e(TAG, "Necessary parameters  is not allowed to be empty!");
        } else {
            url = StringConfig.getNewsListUrl(context.getApplicationContext(), uid, t, op, channelCode);
        }
        return url;
    }


    public static void uploadUserInfo(Context context,String uid, String userInfo, UploadUserInfoListener listener) {

        // The listener is not checked and the app id is not checked for emptiness here, unlike in
        // init.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(userInfo) || context == null) {
            Log.e(TAG, "Upload failed -- Necessary parameters  is not allowed to be empty!");
        } else {
            String appId = Utils.getApplicationMetaData(context, "JALTALOR_APP_ID");
            Map<String, String> params = getUploadUserInfoParams(uid,userInfo,appId);
            // getUploadUserInfoUrl adds "rfrom" to this same params map before signing it, so the
            // map handed to RequestManager also carries that entry.
            RequestManager.uploadUserInfo(listener, params, StringConfig.getUploadUserInfoUrl(params,context,uid,appId));
        }
    }


    /**
     * 上传用户信息的参数
     */
    private static Map<String, String> getUploadUserInfoParams(String uid,String userInfo,String appId) {
        Map<String, String> params = new HashMap<>();
        params.put(StringConfig.PARAM_APPID, appId); // 应用Id
        params.put(StringConfig.PARAM_VERSION, StringConfig.VERSION);
        params.put("uid", uid);
        params.put("userInfo", userInfo);
        return params;
    }

    /**
     * sdk初始化参数
     */
    private static Map<String, String> getSdkInitParams(String appUid, String location, Context context, String appId) {
        Map<String, String> params = new HashMap<>();
        // A null or empty uid or location becomes "", so every key is present in the map that gets
        // signed.
        params.put(StringConfig.PARAM_APPUID, TextUtils.isEmpty(appUid) ? "" : appUid); // 用户Id
        params.put(StringConfig.PARAM_LOCATION, TextUtils.isEmpty(location) ? "" : location);
        params.put(StringConfig.PARAM_VERSION, StringConfig.VERSION);
        params.put(StringConfig.PARAM_IMEI, Utils.getImei(context));
        params.put(StringConfig.PARAM_APPTYPE, StringConfig.APPTYPE);
        params.put(StringConfig.PARAM_MODEL,Utils.getPhoneModel());
        params.put(StringConfig.PARAM_APPID, appId); // 应用Id
        return params;
    }
}
