package com.jaltalor.sdk;

/**
 * Upload outcome callback; both branches receive the response text and JSON.
 */
public interface UploadUserInfoListener {
    void onSuccess(String respond, String json);

    void onError(String respond, String json);


}
