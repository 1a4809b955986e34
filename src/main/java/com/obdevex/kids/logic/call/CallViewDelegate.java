/*
 * Turns CallManager's dialog requests into Android UI for a single Activity. Each dialog or popup
 * is created on first use and then kept and reused for the life of the delegate, so repeated show
 * calls reopen the same instance. The pay popup's buttons route back through CallManager to the
 * registered CallHandler rather than calling it directly.
 */
package com.obdevex.kids.logic.call;

import android.app.Activity;
import android.app.ProgressDialog;

import com.obdevex.kids.dialog.CallDialog;
import com.obdevex.kids.dialog.MonitorDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.view.PayPopupWindow;

public class CallViewDelegate {

    private Activity activity;
    private CallDialog callDialog;
    private MonitorDialog monitorDialog;
    private ProgressDialog progressDialog;
    private PayPopupWindow popupWindow;

    public CallViewDelegate(Activity activity) {
        this.activity = activity;
    }


    public void showCallDialog(Terminal terminal, int flag, PayInfo payInfo) {
        if (callDialog == null) {
            callDialog = new CallDialog(activity);
        }
        callDialog.show(terminal, flag, payInfo);
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("请稍候...");
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // Checks both null and showing state, so hiding before any show, or hiding twice, is a
        // no-op; the monitor dialog is hidden the same way.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showMonitorDialog() {
        if (monitorDialog == null) {
            monitorDialog = new MonitorDialog(activity);
        }
        monitorDialog.show();
    }

    public void hideMonitorDialog() {
        if (monitorDialog != null && monitorDialog.isShowing()) {
            monitorDialog.dismiss();
        }
    }

    public void showPayDialog(Terminal terminal, PayInfo payInfo) {
        if (popupWindow == null) {
            popupWindow = PayPopupWindow.create(activity);
        }
        // payInfo must be non-null; money is inserted as given, so money "9.9" is shown between
        // the currency sign and the unit character.
        popupWindow.setPrice(String.format("￥%s元", payInfo.money));
        // A new listener replaces the previous one on each show, so the reused popup always pays
        // for the latest terminal and product id.
        popupWindow.setListener(new MyListener(terminal, payInfo.productpayid));
        popupWindow.show(activity);
    }

    /**
     * Static nested class, so it holds only the terminal and product id, not the delegate or its
     * Activity.
     */
    static class MyListener implements PayPopupWindow.Listener {
        private Terminal terminal;
        private String productId;

        public MyListener(Terminal terminal, String productId) {
            this.terminal = terminal;
            this.productId = productId;
        }

        @Override
        public void onAlipay() {
            CallManager.alipay(terminal, productId);
        }

        @Override
        public void onWxpay() {
            CallManager.wxpay(terminal, productId);
        }
    }

}
