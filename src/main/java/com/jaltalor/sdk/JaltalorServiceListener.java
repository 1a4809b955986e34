package com.jaltalor.sdk;

/**
 * Init outcome: success delivers url, uid and token, failure delivers message and code.
 */
public interface JaltalorServiceListener {
    void onSuccess(String url, String uid, String token);

    void onError(String msg, int responseCode);


}
