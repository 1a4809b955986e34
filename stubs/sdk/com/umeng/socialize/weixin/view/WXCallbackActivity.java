// Stand-in for the Umeng share/sign-in SDK (not served by any registry): a local sign-in and share service.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** WeChat returns here after sign-in or share; the local service needs no reply, so it closes. */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
