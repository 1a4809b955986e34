// Stand-in for the Umeng share/sign-in SDK (not served by any registry): a local sign-in and share service.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Signs in through the WeChat identity that the run names in the system properties
 * stub.wechat.uid, stub.wechat.name and stub.wechat.iconurl. Which platform apps count as installed
 * is a static set, all of them unless a test changes it with setInstalled.
 */
public class UMShareAPI {
    static final int ACTION_GET_PROFILE = 0;
    private static final Set<SHARE_MEDIA> installed = EnumSet.allOf(SHARE_MEDIA.class);
    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public static synchronized void setInstalled(SHARE_MEDIA platform, boolean isInstalled) {
        if (isInstalled) {
            installed.add(platform);
        } else {
            installed.remove(platform);
        }
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        synchronized (UMShareAPI.class) {
            return installed.contains(platform);
        }
    }

    /**
     * Answers on the main thread, as the platform app hands the user back: onStart, then onComplete
     * with uid, name and iconurl, or onError when the platform app is missing or the platform has
     * no signed-in account here.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final boolean appInstalled = isInstall(activity, platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                String uid = platform == SHARE_MEDIA.WEIXIN ? System.getProperty("stub.wechat.uid") : null;
                if (!appInstalled) {
                    listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(platform + " is not installed"));
                } else if (uid == null || uid.isEmpty()) {
                    listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("no " + platform + " account signed in"));
                } else {
                    Map<String, String> data = new HashMap<>();
                    data.put("uid", uid);
                    data.put("name", System.getProperty("stub.wechat.name"));
                    data.put("iconurl", System.getProperty("stub.wechat.iconurl"));
                    listener.onComplete(platform, ACTION_GET_PROFILE, data);
                }
            }
        });
    }
}
