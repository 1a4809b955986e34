/*
 * Static hub that separates call logic from screens. One CallHandler performs the call, video,
 * monitor and payment actions, and one CallViewDelegate shows the dialogs. Both live in static
 * fields, so the last instance registered wins and every caller shares it. Each forwarding method
 * does nothing while its target is null, so calls made before registration or after clearing are
 * silently dropped.
 */
package com.obdevex.kids.logic.call;

import com.obdevex.kids.entities.Terminal;

public class CallManager {

    private static CallViewDelegate callViewDelegate;
    private static CallHandler callHandler;

    public static void setCallViewDelegate(CallViewDelegate callViewDelegate) {
        CallManager.callViewDelegate = callViewDelegate;
    }

    public static void clearCallViewDelegate(CallViewDelegate callViewDelegate) {
        // Compares by identity, so an older screen clearing itself cannot remove a delegate that a
        // newer screen has already set.
        if (CallManager.callViewDelegate == callViewDelegate) {
            CallManager.callViewDelegate = null;
        }
    }

    /**
     * There is no separate clear method for the handler; passing null turns every handler-bound
     * method into a no-op.
     */
    public static void setCallHandler(CallHandler callHandler) {
        CallManager.callHandler = callHandler;
    }

    public static void showProgressDialog() {
        if (callViewDelegate != null) {
            callViewDelegate.showProgressDialog();
        }
    }

    public static void hideProgressDialog() {
        if (callViewDelegate != null) {
            callViewDelegate.hideProgressDialog();
        }
    }

    public static void showMonitorDialog() {
        if (callViewDelegate != null) {
            callViewDelegate.showMonitorDialog();
        }
    }

    public static void hideMonitorDialog() {
        if (callViewDelegate != null) {
            callViewDelegate.hideMonitorDialog();
        }
    }

    public static void checkVideoPayState(Terminal terminal) {
        if (callHandler != null) {
            callHandler.checkVideoPayState(terminal);
        }
    }


    public static void showCallDialog(Terminal terminal, int flag, PayInfo payInfo) {
        if (callViewDelegate != null) {
            callViewDelegate.showCallDialog(terminal, flag, payInfo);
        }
    }

    public static void showPayDialog(Terminal terminal, PayInfo payInfo) {
        if (callViewDelegate != null) {
            callViewDelegate.showPayDialog(terminal, payInfo);
        }
    }

    public static void call(String areacode, String mobile) {
        if (callHandler != null) {
            callHandler.call(areacode, mobile);
        }
    }


    /**
     * Forwards to CallHandler.startVideoCall, even though the method name differs.
     */
    public static void vedio(Terminal terminal) {
        if (callHandler != null) {
            callHandler.startVideoCall(terminal);
        }
    }

    public static void monitor(Terminal terminal, String areacode, String mobile) {
        if (callHandler != null) {
            callHandler.monitor(terminal, areacode, mobile);
        }
    }

    /**
     * Reached from the pay popup's listener, so the payment goes to whichever handler is
     * registered when the user taps, not when the popup opened.
     */
    public static void alipay(Terminal terminal, String productId) {
        if (callHandler != null) {
            callHandler.alipay(terminal, productId);
        }
    }

    public static void wxpay(Terminal terminal, String productId) {
        if (callHandler != null) {
            callHandler.wxpay(terminal, productId);
        }
    }
}
