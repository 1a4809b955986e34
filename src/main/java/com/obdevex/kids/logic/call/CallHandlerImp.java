/*
 * Carries out the call dialog's actions for a watch. For a watch with video calls,
 * checkVideoPayState asks the service for the watch's products and shows the dialog with a video
 * state and price. startVideoCall reads the videoStatus that dialog left behind, so it should
 * follow checkVideoPayState for the same watch. Call and monitor requests go through their own
 * clients and end in an activity or a toast. Every progress or monitor dialog opened before a
 * request is hidden again on both success and error.
 */
package com.obdevex.kids.logic.call;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.obdevex.kids.R;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.CallUpClient;
import com.obdevex.kids.logic.MonitorClient;
import com.obdevex.kids.network.request.OscardProductsParams;
import com.obdevex.kids.network.response.CallUpResult;
import com.obdevex.kids.network.response.OscardProductsResult;
import com.obdevex.kids.network.response.SetMonitorResult;
import com.obdevex.kids.ui.video.VideoActivity;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The app's CallHandler, registered by MyApplication. Dialogs go to the screen registered with
 * CallManager; results are told in toasts.
 */
public class CallHandlerImp implements CallHandler {

    /**
     * productname of the video-call product among a watch's products (productpayquery).
     */
    static final String VIDEO_PRODUCT = "video";

    /**
     * Used for toasts and for starting activities outside an activity, which is why each started
     * intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context;
    /**
     * Video state of the call dialog shown last: -1 none, 0 to pay, 1 trial, 2 paid (CallDialog).
     */
    private int videoStatus = -1;

    public CallHandlerImp(Context context) {
        this.context = context;
    }

    @Override
    public void checkVideoPayState(final Terminal terminal) {
        // a watch without video calls is offered call and monitor only
        if (terminal.video_jf != 1) {
            showCallDialog(terminal, null);
            return;
        }
        AppDefault appDefault = new AppDefault();
        // Hidden again in showCallDialog, which both the result and the error path reach.
        CallManager.showProgressDialog();
        MyApplication.getInstance().getNetworkClient()
                .socketRequest(OscardProductsResult.class, new OscardProductsParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid))
                .compose(new ThreadTransformer<OscardProductsResult>())
                .subscribe(new Consumer<OscardProductsResult>() {
                    @Override
                    public void accept(@NonNull OscardProductsResult result) throws Exception {
                        showCallDialog(terminal, videoProduct(result));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // A failed request still shows the dialog, with videoStatus -1 and no pay
                        // information.
                        showCallDialog(terminal, null);
                    }
                });
    }

    private void showCallDialog(Terminal terminal, OscardProductsResult.Product product) {
        CallManager.hideProgressDialog();
        PayInfo payInfo = null;
        // Reset first so a state left from an earlier watch never leaks into this dialog.
        videoStatus = -1;
        if (product != null) {
            // ifbuy wins over iffree: ifbuy "1" gives 2 whatever iffree is; ifbuy "0" with iffree
            // "1" gives 1; any other pair gives 0.
            videoStatus = "1".equals(product.ifbuy) ? 2 : "1".equals(product.iffree) ? 1 : 0;
            payInfo = new PayInfo(product.productpayid, product.productname, product.money);
        }
        CallManager.showCallDialog(terminal, videoStatus, payInfo);
    }

    private static OscardProductsResult.Product videoProduct(OscardProductsResult result) {
        // code 0 with a list is a usable reply; the first entry named video with at least one
        // productpay is chosen, and its first product is returned.
        if (result.code == 0 && result.result != null) {
            for (OscardProductsResult.Data data : result.result) {
                if (VIDEO_PRODUCT.equals(data.productname) && data.productpay != null && !data.productpay.isEmpty()) {
                    return data.productpay.get(0);
                }
            }
        }
        return null;
    }

    @Override
    public void startVideoCall(final Terminal terminal) {
        // Captured now, not when the reply comes: only status 2 (bought) starts a full call, so
        // -1, 0 and 1 all start a trial.
        final boolean trial = videoStatus != 2;
        AppDefault appDefault = new AppDefault();
        CallManager.showProgressDialog();
        new CallUpClient().callupWatch(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid)
                .subscribe(new Consumer<CallUpResult.Result>() {
                    @Override
                    public void accept(@NonNull CallUpResult.Result result) throws Exception {
                        CallManager.hideProgressDialog();
                        // A switched-off watch gets only a toast; no video screen is opened.
                        if (result.isPowerOff) {
                            PromptUtil.toast(context, R.string.call_watch_off);
                        } else {
                            Intent intent = new Intent(context, VideoActivity.class);
                            intent.putExtra("terminal", terminal);
                            intent.putExtra("trial", trial);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        CallManager.hideProgressDialog();
                        PromptUtil.toast(context, R.string.app_no_connection);
                    }
                });
    }

    @Override
    public void call(String areacode, String mobile) {
        // An empty or null area code leaves the number as given; area code "44" and mobile "123"
        // give "+44123".
        String number = TextUtils.isEmpty(areacode) ? mobile : "+" + areacode + mobile;
        // ACTION_DIAL only fills in the dialer; the user places the call, and no call permission
        // is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The service has the watch on this SIM number call the user back without ringing.
     */
    @Override
    public void monitor(Terminal terminal, String areacode, String mobile) {
        AppDefault appDefault = new AppDefault();
        CallManager.showMonitorDialog();
        new MonitorClient().setMonitor(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, mobile)
                .subscribe(new Consumer<SetMonitorResult.Result>() {
                    @Override
                    public void accept(@NonNull SetMonitorResult.Result result) throws Exception {
                        CallManager.hideMonitorDialog();
                        // One toast for both outcomes: watch off, or monitoring started.
                        PromptUtil.toast(context, result.isPowerOff ? R.string.call_watch_off : R.string.call_monitor_started);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        CallManager.hideMonitorDialog();
                        PromptUtil.toast(context, R.string.app_no_connection);
                    }
                });
    }

    @Override
    public void alipay(Terminal terminal, String productId) {
        pay(terminal, productId);
    }

    /**
     * The pay popup hides this choice; it goes to the same payment stand-in.
     */
    @Override
    public void wxpay(Terminal terminal, String productId) {
        pay(terminal, productId);
    }

    /**
     * Whether the video call is bought is what the service records; the next call dialog asks it.
     */
    private void pay(Terminal terminal, final String productId) {
        // PayTask.payV2 blocks until the payment ends, so it runs inside fromCallable, only once
        // subscribed, on the threads ThreadTransformer picks.
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                // productId is passed as the order string for the payment, and true lets the SDK
                // show its loading indicator.
                return new PayTask(context).payV2(productId, true);
            }
        }).compose(new ThreadTransformer<Map<String, String>>())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(@NonNull Map<String, String> result) throws Exception {
                        // Only a resultStatus equal to PayTask.PAID counts as paid; a missing key
                        // or any other status shows the not-paid toast.
                        boolean paid = PayTask.PAID.equals(result.get("resultStatus"));
                        PromptUtil.toast(context, paid ? R.string.call_paid : R.string.call_not_paid);
                    }
                });
    }
}
