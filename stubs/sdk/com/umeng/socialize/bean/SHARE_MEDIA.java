// Stand-in for the Umeng share/sign-in SDK (not served by any registry): a local sign-in and share service.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
