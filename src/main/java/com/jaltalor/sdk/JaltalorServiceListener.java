package com.jaltalor.sdk;

/**
 * Init outcome: success delivers uid, token and url, failure delivers message and code.
 */
public interface JaltalorServiceListener {
    void onSuccess(String uid, String token, String url);

    void onError(String msg, int responseCode);


}
