// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android). The served SDK pays through the Alipay
// app, or without it through Alipay's H5 cashier (it fetches its config and the page from Alipay's servers and
// blocks the calling thread until its own H5PayActivity returns), which a Robolectric host can do neither of.
// This stand-in answers at once, as the SDK's result map: "6001" (cancelled, unpaid); no payment service is reached.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /**
     * TEST-ONLY hook: when true, the next payV2 answers "9000" (paid), then the hook resets itself.
     * Production code never sets it, so every payment is answered "6001".
     */
    public static volatile boolean nextPayPaid = false;

    /** The activity is not used: nothing is shown. */
    public PayTask(Activity activity) {
    }

    /** The order string is not checked; the result keys are those the SDK documents: resultStatus, result, memo. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean paid = nextPayPaid;
        nextPayPaid = false;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}" : "");
        result.put("memo", paid ? "" : "payment is not available in this build");
        return result;
    }
}
