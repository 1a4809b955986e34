package com.jaltalor.sdk;

/**
 * Upload outcome callback; both branches receive the response message and status.
 */
public interface UploadUserInfoListener {
    void onSuccess(String message, String status);

    void onError(String message, String status);


}
