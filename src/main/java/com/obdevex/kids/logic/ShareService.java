/*
 * Shows a share dialog and passes the chosen target to the share SDK. The two show methods differ
 * only in the ShareDialog constructor they call. Both store the dialog in one field and build it
 * only on the first call, so later calls on the same instance reuse that dialog with the activity
 * and web captured then. Each choice in the dialog calls share, which checks that the target app
 * is installed and either shows a toast or starts a ShareAction with the web media.
 */
package com.obdevex.kids.logic;

import android.app.Activity;

import com.obdevex.kids.dialog.ShareDialog;
import com.obdevex.kids.utils.PromptUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareService {
    private ShareDialog shareDialog;

    public void showCustomDialog(final Activity activity, final UMWeb web, boolean showQQshare) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity, showQQshare);
            shareDialog.setListener(new ShareDialog.Listener() {
                @Override
                public void onSingleChooseWX() {
                    share(activity, SHARE_MEDIA.WEIXIN, web);
                }

                @Override
                public void onSingleChooseWXCircle() {
                    share(activity, SHARE_MEDIA.WEIXIN_CIRCLE, web);
                }

                @Override
                public void onSingleChooseQQ() {
                    share(activity, SHARE_MEDIA.QQ, web);
                }

                @Override
                public void onSingleChooseQQZone() {
                    share(activity, SHARE_MEDIA.QZONE, web);
                }

            });
        }
        shareDialog.show();
    }
    public void showCustomDialog2(final Activity activity, final UMWeb web, boolean showQQshare) {
        if (shareDialog == null) {
            // The extra false is the only difference from showCustomDialog, and it has no effect
            // if showCustomDialog already built the dialog.
            shareDialog = new ShareDialog(activity, showQQshare,false);
            shareDialog.setListener(new ShareDialog.Listener() {
                @Override
                public void onSingleChooseWX() {
                    share(activity, SHARE_MEDIA.WEIXIN, web);
                }

                @Override
                public void onSingleChooseWXCircle() {
                    share(activity, SHARE_MEDIA.WEIXIN_CIRCLE, web);
                }

                @Override
                public void onSingleChooseQQ() {
                    share(activity, SHARE_MEDIA.QQ, web);
                }

                @Override
                public void onSingleChooseQQZone() {
                    share(activity, SHARE_MEDIA.QZONE, web);
                }

            });
        }
        shareDialog.show();
    }
    public void share(Activity activity, SHARE_MEDIA platform, UMWeb web) {
        UMShareAPI umShareAPI = UMShareAPI.get(activity);
        // The check is per platform, so a missing app gets only the toast and no ShareAction is
        // started.
        if (!umShareAPI.isInstall(activity, platform)) {
            // WEIXIN gets a Chinese label; any other platform shows its enum name, e.g. QZONE.
            String tips = "未安装" + (platform.name().equals("WEIXIN") ? "微信" : platform.name());
            PromptUtil.toast(activity, tips);
        } else {
            new ShareAction(activity).setPlatform(platform).withMedia(web).share();
        }
    }
}
