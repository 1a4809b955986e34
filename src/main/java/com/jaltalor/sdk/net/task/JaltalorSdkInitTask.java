/*
 * Runs the SDK init request off the main thread and turns the HTTP reply into listener callbacks.
 * doInBackground posts the stored parameter map to the URL given as the first execute argument.
 * onPostExecute runs on the UI thread and parses the body into an InitResult. On a valid reply it
 * may overwrite the shared channel and news base URLs in StringConfig, then calls onSuccess and
 * starts PushManager, so URL builders called afterwards use the server-supplied addresses. Each
 * failure path reports through onError with a ResponseCode category.
 */
package com.jaltalor.sdk.net.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jaltalor.sdk.JaltalorServiceListener;
import com.jaltalor.sdk.model.InitResult;
import com.jaltalor.sdk.net.base.HttpClientUtils;
import com.jaltalor.sdk.net.base.HttpEntity;
import com.jaltalor.sdk.net.base.ResponseCode;
import com.jaltalor.sdk.openapi.StringConfig;
import com.jaltalor.sdk.push.PushManager;

import java.util.Map;

public class JaltalorSdkInitTask extends AsyncTask<Object, Void, HttpEntity> {
    private static final String TAG = "JaltalorSdkInitTask";

    private Map<String, String> mParams;
    private JaltalorServiceListener mListener;
    private Context mContext;

    public JaltalorSdkInitTask(JaltalorServiceListener listener, Map<String, String> params, Context context) {
        this.mListener = listener;
        this.mParams = params;
        this.mContext = context;
    }


    @Override
    protected HttpEntity doInBackground(Object... params) {
        // The first execute argument is the target URL, so callers must pass at least one
        // argument; String.valueOf turns a null argument into the text "null" instead of throwing.
        return HttpClientUtils.getInstance().getInfoPost(mParams, String.valueOf(params[0]), false);
    }

    @Override
    protected void onPostExecute(HttpEntity httpEntity) {
        // With no listener the whole reply is ignored, including the base URL overrides and push
        // initialisation.
        if (null != mListener) {
            // Only exactly 200 counts as a reply to parse; any other status code goes to the
            // network-exception branch at the bottom.
            if (httpEntity.getStatusCode() == 200) {

                String responseString = httpEntity.getContent();
                InitResult result = InitResult.parse(responseString);
                if (result == null) {
                    mListener.onError("服务器异常，返回的结果为null", ResponseCode.TypeServerError);
                    Log.e(TAG, "服务器异常，返回的结果为null");
                } else {
                    // A missing or empty status is treated as "false", so it ends in the check-key
                    // error branch rather than a success.
                    String status = TextUtils.isEmpty(result.getStatus()) ? "false" : result.getStatus();
                    if ("true".equals(status)) {
                        InitResult.ResultEntity resultEntity = result.getResult();
                        if (resultEntity != null) {
                            // The url field is required; the channel and news overrides are
                            // applied only when it is present, and each override only when its own
                            // value is non-empty.
                            if (!TextUtils.isEmpty(resultEntity.getUrl())) {
                                if(!TextUtils.isEmpty(resultEntity.getChannelUrl())){
                                    // A public static field, so getChannelListUrl in StringConfig
                                    // picks up this address from now on.
                                    StringConfig.CHANNEL_LIST_BASE_URL = resultEntity.getChannelUrl();
                                }
                                if(!TextUtils.isEmpty(resultEntity.getNewsUrl())){
                                    StringConfig.NEWS_LIST_BASE_URL = resultEntity.getNewsUrl();
                                }
                                // The listener is told of success before push setup starts, and
                                // the push setup receives the same id.
                                mListener.onSuccess(resultEntity.getUrl(), resultEntity.getId(), resultEntity.getToken());
                                PushManager.init(resultEntity.getPushUrl(),resultEntity.getId(),mContext);
                            } else {
                                Log.e(TAG, "操作成功，服务器返回的数据异常！");
                                mListener.onError("操作成功，服务器返回的数据异常！", ResponseCode.TypeServerError);
                            }
                        } else {
                            Log.e(TAG, "操作成功，服务器返回的数据异常！");
                            mListener.onError("操作成功，服务器返回的数据异常！", ResponseCode.TypeServerError);
                        }
                    } else {
                        // Falls back to a fixed text when the server sends no message.
                        String error_result = TextUtils.isEmpty(result.getMessage()) ? "操作失败----token校验失败" : result.getMessage();
                        Log.e(TAG, error_result);
                        mListener.onError(error_result, ResponseCode.TypeServerCheckKeyError);
                    }
                }
            } else {
                String error = "Server Error + statusCode:" + httpEntity.getStatusCode();
                Log.e(TAG, error);
                mListener.onError(error, ResponseCode.TypeNetWorkException);
            }
        }
    }
}
