/*
 * Sends user info to the URL given as the first execute argument on a background thread, then maps
 * the reply to UploadUserInfoListener callbacks on the UI thread. The body is parsed as a
 * BaseResult. A status of "true" means success; anything else, including an empty status, means
 * error. In both cases the server's own message and status are passed on unchanged. Non-200
 * replies and bodies that fail to parse report an error with the status text "false".
 */
package com.jaltalor.sdk.net.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jaltalor.sdk.UploadUserInfoListener;
import com.jaltalor.sdk.model.BaseResult;
import com.jaltalor.sdk.net.base.HttpClientUtils;
import com.jaltalor.sdk.net.base.HttpEntity;

import java.util.Map;

public class UploadUserInfoTask extends AsyncTask<Object, Void, HttpEntity> {
    /**
     * Same tag text as the init task, so log lines from both tasks look alike in logcat.
     */
    private static final String TAG = "JaltalorSdkInitTask";

    private Map<String, String> mParams;
    private UploadUserInfoListener mListener;

    public UploadUserInfoTask(UploadUserInfoListener listener, Map<String, String> params) {
        this.mListener = listener;
        this.mParams = params;
    }


    @Override
    protected HttpEntity doInBackground(Object... params) {
        // params[0] must be the URL; the stored map is sent as the request parameters.
        return HttpClientUtils.getInstance().getInfoPost(mParams, String.valueOf(params[0]), false);
    }

    @Override
    protected void onPostExecute(HttpEntity httpEntity) {
        if (null != mListener) {
            if (httpEntity.getStatusCode() == 200) {

                String responseString = httpEntity.getContent();
                BaseResult result = BaseResult.parse(responseString);
                if (result == null) {
                    mListener.onError("Server response null", "false");
                    Log.e(TAG, "Server response null");
                } else {
                    // The "false" default only decides the branch; the listener still receives
                    // result.getStatus() as parsed, which can be empty.
                    String status = TextUtils.isEmpty(result.getStatus()) ? "false" : result.getStatus();
                    if ("true".equals(status)) {

                        mListener.onSuccess(result.getMessage(), result.getStatus());
                    } else {
                        mListener.onError(result.getMessage(), result.getStatus());
                    }
                }
            } else {
                String error = "Server Error + statusCode:" + httpEntity.getStatusCode();
                Log.e(TAG, error);
                mListener.onError(error, "false");
            }
        }
    }
}
