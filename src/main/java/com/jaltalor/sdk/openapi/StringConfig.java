/*
 * Holds the request parameter names, the service endpoints and the signing routine behind every
 * authenticated URL. Each URL builder reads the app secret from the manifest meta-data key
 * "JALTALOR_APP_SECRET". It joins the secret with the package name, Utils.getSign(context), the
 * map's values in key order and the current time in milliseconds, MD5-hashes that text, and uses
 * the hex hash followed by the same timestamp as the token query value. The channel and news base
 * URLs are mutable statics that JaltalorSdkInitTask replaces from the server, so URLs built before
 * and after init can differ.
 */
package com.jaltalor.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.jaltalor.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class StringConfig {
    public static final String VERSION = "2.0";
    public static final String APPTYPE = "1";
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_LOCATION = "location";
    public static final String PARAM_APPID = "appId";
    public static final String PARAM_APPUID = "appUid";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_APPTYPE = "appType";
    public static final String PARAM_MODEL = "pmodel";


    public static final String SDK_INIT_URL = "http://user-service.example/service/auth/login/2.0/";

    /**
     * Not final: JaltalorSdkInitTask replaces it with the server's channel URL after a successful
     * init reply.
     */
    public static String CHANNEL_LIST_BASE_URL = "http://content-service.example/sdk/service/channel/allToappidV2/";

    public static String NEWS_LIST_BASE_URL = "http://content-service.example/sdk/service/news/channelNews/";


    public static final String UPLOAD_USERINFO_BASE_URL = "http://user-service.example/service/user/update/";

    /**
     * 拼接频道列表地址
     *
     * @param context
     * @return
     */
    public static String getChannelListUrl(Context context, String uid) {

        String appId = Utils.getApplicationMetaData(context, "JALTALOR_APP_ID");

        // The token covers only these two values, signed in key order appId then uid.
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("appId", appId);
        // The path places uid before appId, while the signature orders them appId then uid.
        return CHANNEL_LIST_BASE_URL + uid + "/" + appId + "?token=" + StringConfig.getSign(Utils.getApplicationMetaData(context, "JALTALOR_APP_SECRET"), context.getPackageName(), Utils.getSign(context), params);
    }

    /**
     * 拼接资讯文档地址
     *
     * @param context
     * @param uid
     * @param t
     * @param op
     * @return
     */
    public static String getNewsListUrl(Context context, String uid, String t,
                                        String op, String channelCode) {

        String appId = Utils.getApplicationMetaData(context, "JALTALOR_APP_ID");

        // The signed values are ordered by key: appId, channel, op, t, uid, version. This ordering
        // is independent of the path order, which is version/appId/uid/channel/t/op.
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_VERSION, VERSION);
        params.put("uid", uid);
        params.put("channel", channelCode);
        params.put("appId", appId);
        // An empty t becomes "0" both in the signature and in the path below, so the two stay
        // consistent.
        params.put("t", TextUtils.isEmpty(t) ? "0" : t);
        params.put("op", op);
        StringBuilder sb = new StringBuilder();
        sb.append(NEWS_LIST_BASE_URL);
        sb.append(VERSION);
        sb.append("/");
        sb.append(appId);
        sb.append("/");
        sb.append(uid);
        sb.append("/");
        sb.append(channelCode);
        sb.append("/");
        if (TextUtils.isEmpty(t)) {
            sb.append(0);
        } else {
            sb.append(t);
        }
        sb.append("/");
        sb.append(op);
        sb.append("?token=");
        sb.append(StringConfig.getSign(Utils.getApplicationMetaData(context, "JALTALOR_APP_SECRET"), context.getPackageName(), Utils.getSign(context), params));

        return sb.toString();
    }


    /**
     * 获取SDK初始化完整Url路径
     *
     * @param params
     * @param context
     * @return
     */
    public static String getInitUrl(Map<String, String> params, Context context, String appId) {
        // Signs every entry in params, so any entry added to the map after this call is not
        // covered by the token.
        String sdkToken = getSign(Utils.getApplicationMetaData(context, "JALTALOR_APP_SECRET"), context.getPackageName(), Utils.getSign(context), params);
        return StringConfig.SDK_INIT_URL + appId + "?token=" + sdkToken;
    }


    public static String getUploadUserInfoUrl(Map<String, String> params, Context context, String uid, String appId) {
        // This changes the caller's map. rfrom is added before signing so that the token covers
        // it, and the signed order becomes appId, rfrom, uid, userInfo, version.
        params.put("rfrom", "app");
        String sdkToken = getSign(Utils.getApplicationMetaData(context, "JALTALOR_APP_SECRET"), context.getPackageName(), Utils.getSign(context), params);
        return UPLOAD_USERINFO_BASE_URL + VERSION + "/" + appId + "/" + uid + "?token=" + sdkToken + "&rfrom=" + "app";
    }

    /**
     * 获取SDK初始化请求Token
     *
     * @param appSecret
     * @param packageName
     * @param appSign
     * @param map
     * @return
     */
    private static String getSign(String appSecret, String packageName, String appSign, Map<String, String> map) {
        // The same millisecond timestamp is hashed and appended in plain form, so every character
        // of the token after the first 32 is that timestamp.
        String time = "" + System.currentTimeMillis();
        String MD5Token = appSecret + packageName + appSign + StringConfig.mapToString(map) + time;
        return StringConfig.toMD5(MD5Token).toLowerCase() + time;
    }


    private static String toMD5(String text) {
        // A null text yields an empty string, as does a failed UTF-8 encoding.
        if (text != null) {
            try {
                return encrypt(text.getBytes("UTF-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return "";
    }

    /**
     * Static and synchronized, although each call creates its own MessageDigest, so the calls
     * share no digest state.
     */
    private static synchronized String encrypt(byte[] data) {

        MessageDigest messageDigest = null;
        StringBuilder sb = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);

            byte[] bytes = messageDigest.digest();
            sb = new StringBuilder();
            // Example: byte 0x0a gives 0xffffff0a, hex "ffffff0a", kept as "0a"; byte -1 gives
            // 0xff, hex "ffffffff", kept as "ff"; so every byte adds exactly two characters.
            for (int i = 0; i < bytes.length; i++) {
                // force 8 hex digits, then keep the last two
                sb.append(Integer.toHexString((bytes[i] & 0xff) | 0xffffff00).substring(6));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;

    }


    /**
     * Produces the same lowercase 32-character MD5 hex as encrypt, padding bytes below 0x10 with
     * an explicit "0" (0x0a gives "0a"); if MD5 is unavailable it returns an empty string instead
     * of null.
     */
    public static String crypt(byte[] data) {
        StringBuffer buf = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            byte[] digest = md.digest();
            for (int i = 0; i < digest.length; i++) {
                if ((digest[i] & 0xff) < 0x10) {
                    buf.append("0" + Integer.toHexString(digest[i] & 0xff));
                } else {
                    buf.append(Integer.toHexString(digest[i] & 0xff));
                }
            }
        } catch (NoSuchAlgorithmException e) {
        }
        return buf.toString();
    }


    private static String mapToString(Map<String, String> map) {
        // The comparator is plain String order, so keys are sorted as in a default TreeMap, for
        // example "appId" before "uid".
        Map<String, String> treemap = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        for (Map.Entry<String, String> entry : map.entrySet()) {
            treemap.put(entry.getKey(), entry.getValue());
        }
        String string = "";
        // Only values are joined, in key order and with no separator; keys are left out, and a
        // null value would appear as the text "null".
        for (Map.Entry<String, String> entry : treemap.entrySet()) {
            string += entry.getValue();
        }
        return string;
    }
}
