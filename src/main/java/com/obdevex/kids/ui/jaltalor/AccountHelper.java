/*
 * Keeps one process-wide record of the signed-in User, loaded lazily from SharedPreferencesHelper
 * and written back through it. init must run first; until then getUser returns a new User on every
 * call and nothing is cached.
 */
package com.obdevex.kids.ui.jaltalor;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import com.obdevex.kids.utils.Logger;

public final class AccountHelper {

    private static final String TAG = AccountHelper.class.getSimpleName();
    
    @SuppressLint("StaticFieldLeak")
    private static AccountHelper instances;

    private User user;
    private Application application;

    private AccountHelper(Application application) {
        this.application = application;
    }

    /**
     * The first call creates the instance and keeps this Application. Later calls ignore the
     * argument and reload the user from storage with the Application kept first, replacing the
     * cached copy.
     */
    public static void init(Application application) {
        if (instances == null) {
            instances = new AccountHelper(application);
        } else {
            instances.user = SharedPreferencesHelper
                    .loadFormSource(instances.application, User.class);
            Logger.i("init reload:" + instances.user);
        }
    }

    /**
     * Logged in means a user exists with both a non-empty token and a non-empty uid; either one
     * missing counts as logged out.
     */
    public static boolean isLogin() {
        User user = getUser();
        return !(user == null
                || TextUtils.isEmpty(user.getToken())
                || TextUtils.isEmpty(user.getUid()));
    }

    public static String getUid() {
        return getUser() == null ? "" : getUser().getUid();
    }

    public static String getToken() {
        return getUser() == null ? "" : getUser().getToken();
    }


    /**
     * The cookie is the token itself, with null turned into an empty string, so this getter never
     * returns null.
     */
    public static String getCookie() {
        String cookie = getUser() == null ? "" : getUser().getToken();
        cookie = cookie == null ? "" : cookie;
        return cookie;
    }

    /**
     * The load from storage runs under the class lock. The loaded User is then returned on each
     * call until updateUserCache or a repeat init replaces it.
     */
    public static synchronized User getUser() {
        if (instances == null) {
            Logger.i("AccountHelper instances is null, you need call init() method.");
            return new User();
        }
        
        if (instances.user == null) {
            instances.user = SharedPreferencesHelper.loadFormSource(instances.application,
                  User.class);
        }

        return instances.user;
    }

    /**
     * The cache is replaced before saving, so getUser sees the new object even when save returns
     * false. A null user is rejected and the cache is left alone.
     */
    public static boolean updateUserCache(User u) {
        if (u == null) return false;
        else {
            instances.user = u;
            return SharedPreferencesHelper.save(instances.application, u);
        }
    }

    private static void clearUserCache() {
        instances.user = null;
        SharedPreferencesHelper.remove(instances.application, User.class);
    }

}
