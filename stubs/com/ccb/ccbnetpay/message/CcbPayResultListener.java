package com.ccb.ccbnetpay.message;

import java.util.Map;

/**
 * Stand-in for the CCB payment SDK's result listener.
 */
public interface CcbPayResultListener {

    void onSuccess(Map<String, String> result);

    void onFailed(String msg);
}
