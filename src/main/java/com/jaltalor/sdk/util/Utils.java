/*
 * Looks up facts about the installed app and the device: a manifest meta-data value, a digest of
 * the first signing certificate made by StringConfig.crypt, the phone's IMEI and the model name.
 * Each lookup that can fail catches the failure and returns an empty string instead of throwing or
 * returning null, so callers can put the results straight into requests.
 */
package com.jaltalor.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.jaltalor.sdk.openapi.StringConfig;

/**
 * 应用信息：manifest meta-data、签名、IMEI、机型。取不到时返回空串。
 */
public class Utils {

    public static String getApplicationMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the manifest declares no meta-data at all, and a missing key
            // also gives null; both end up as "". A non-string value becomes its text, so an
            // integer 5 gives "5".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * MD5 of the app's first signing certificate, in lower-case hex.
     */
    public static String getSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first certificate is used; an app signed with several keys gets the digest
            // of whichever one the platform lists first.
            if (info.signatures != null && info.signatures.length > 0) {
                return StringConfig.crypt(info.signatures[0].toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e.toString());
        }
        return "";
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // no READ_PHONE_STATE permission, or no telephony
            return "";
        }
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
