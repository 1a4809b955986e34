// Stand-in for the Umeng share/sign-in SDK (not served by any registry): a local sign-in and share service.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/** Shares a web page to a platform; the last share is kept in static fields that tests read. */
public class ShareAction {
    public static volatile SHARE_MEDIA lastPlatform;
    public static volatile String lastUrl;
    public static volatile String lastTitle;

    private SHARE_MEDIA platform;
    private UMWeb web;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public void share() {
        synchronized (ShareAction.class) {
            lastPlatform = platform;
            lastUrl = web == null ? null : web.toUrl();
            lastTitle = web == null ? null : web.getTitle();
        }
    }
}
