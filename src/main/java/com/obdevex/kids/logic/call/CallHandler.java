/*
 * Callback contract for the call, video, monitor and payment actions on a Terminal; CallManager
 * forwards its static calls to the one registered implementation.
 */
package com.obdevex.kids.logic.call;

import com.obdevex.kids.entities.Terminal;

public interface CallHandler {
    void checkVideoPayState(Terminal terminal);

    void startVideoCall(Terminal terminal);

    void call(String areacode, String mobile);

    void monitor(Terminal terminal, String areacode, String mobile);

    void alipay(Terminal terminal, String productId);

    void wxpay(Terminal terminal, String productId);
}
