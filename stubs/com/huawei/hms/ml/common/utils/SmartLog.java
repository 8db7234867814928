package com.huawei.hms.ml.common.utils;

import android.util.Log;

/**
 * Stand-in for the HMS ML log helper: writes to the Android log.
 */
public final class SmartLog {

    private SmartLog() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
