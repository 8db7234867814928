package cn.jiguang.internal;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Stand-in for the JPush SDK's constants helper.
 */
public class JConstants {

    /**
     * True on Android Q (API 29) and later; with checkTarget, the app must also target Q or later.
     * The reason is logged when the answer is true.
     */
    public static boolean isAndroidQ(Context context, boolean checkTarget, String reason) {
        boolean q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && (!checkTarget || context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q);
        if (q) {
            Log.d("JConstants", reason);
        }
        return q;
    }
}
