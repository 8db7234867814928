package com.ccb.ccbnetpay.platform;

import android.app.Activity;
import android.util.Log;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the CCB payment SDK (a billing service, not rebuilt here). No payment reaches a
 * bank: every payment answers unpaid through onFailed, unless a test's own call to
 * {@link #setPaidForTest(boolean)} made it pay.
 */
public abstract class Platform {

    public enum PayStyle {
        APP_OR_H5_PAY, APP_PAY, H5_PAY
    }

    static final String UNPAID_MESSAGE = "建行支付服务不可用，未支付";

    private static boolean paidForTest;

    /** Only a test calls this. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    protected final Activity activity;
    protected final CcbPayResultListener listener;
    protected final String params;

    protected Platform(Activity activity, CcbPayResultListener listener, String params) {
        this.activity = activity;
        this.listener = listener;
        this.params = params;
    }

    public void pay() {
        Log.i("CcbPay", getClass().getSimpleName() + (paidForTest ? " paid: " : " unpaid: ") + params);
        if (listener == null) {
            return;
        }
        if (!paidForTest) {
            listener.onFailed(UNPAID_MESSAGE);
            return;
        }
        Map<String, String> result = new HashMap<>();
        for (String pair : (params == null ? "" : params).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        result.put("SUCCESS", "Y");
        listener.onSuccess(result);
    }
}
