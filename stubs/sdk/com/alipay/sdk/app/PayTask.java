// Stand-in for the payment SDK (Alipay's PayTask; the app sends its WeChat payments here too): paying
// needs the payment apps and their servers, which no run may reach, so every payment answers unpaid.
package com.alipay.sdk.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String PAID = "9000";
    public static final String UNPAID = "4000";

    /** The answer of every payment; only a test may change it. */
    static String resultStatus = UNPAID;

    public PayTask(Context context) {
    }

    /** Pays an order and answers with its outcome: "resultStatus" (PAID or UNPAID) and "memo". */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("memo", PAID.equals(resultStatus) ? "paid" : "not paid");
        return result;
    }
}
