/*
 * Empty subclass inheriting all behaviour from Umeng's WeChat callback activity.
 */
package com.selravan.kids.boxin.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
