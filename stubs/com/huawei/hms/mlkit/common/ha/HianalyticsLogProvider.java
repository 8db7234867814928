package com.huawei.hms.mlkit.common.ha;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the HMS analytics provider (analytics are not sent from here): each event is
 * written to the Android log when it ends.
 */
public class HianalyticsLogProvider {

    private static final HianalyticsLogProvider INSTANCE = new HianalyticsLogProvider();

    public static HianalyticsLogProvider getInstance() {
        return INSTANCE;
    }

    public HianalyticsLog logBegin(Context context, Bundle bundle) {
        return new HianalyticsLog();
    }

    public void logEnd(HianalyticsLog log) {
        if (log != null) {
            Log.d("Hianalytics", log.moduleName + "/" + log.apiName + " " + log.apkVersion + ": "
                    + (System.currentTimeMillis() - log.begin) + " ms");
        }
    }

    public void reportAndCancelTimer(String moduleName) {
        Log.d("Hianalytics", moduleName + " ended");
    }
}
