package com.obdevex.kids.ui.jaltalor;

/**
 * The news service account kept by AccountHelper.
 */
public class User {
    private String uid;
    private String token;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
