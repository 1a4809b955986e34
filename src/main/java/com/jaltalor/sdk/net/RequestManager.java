/*
 * Static entry points that build a one-shot task from the listener and form values and start it
 * against the given URL. Only the init task also receives a Context.
 */
package com.jaltalor.sdk.net;

import android.content.Context;

import com.jaltalor.sdk.JaltalorServiceListener;
import com.jaltalor.sdk.UploadUserInfoListener;
import com.jaltalor.sdk.net.task.JaltalorSdkInitTask;
import com.jaltalor.sdk.net.task.UploadUserInfoTask;

import java.util.Map;

public class RequestManager {

    public static void initJaltalorSdk(JaltalorServiceListener jaltalorServiceListener, Map<String, String> values, String url, Context context) {
        JaltalorSdkInitTask task = new JaltalorSdkInitTask(jaltalorServiceListener, values, context);
        // The task isn't kept; every call creates and starts a new one.
        task.execute(url);
    }

    public static void uploadUserInfo(UploadUserInfoListener uploadUserInfoListener, Map<String, String> values, String url) {
        UploadUserInfoTask task = new UploadUserInfoTask(uploadUserInfoListener, values);
        task.execute(url);
    }


}
