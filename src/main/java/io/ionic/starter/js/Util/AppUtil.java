package io.ionic.starter.js.Util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /** The app's versionName from its manifest, empty when it cannot be read. */
    public static String getVersion(Context context) {
        try {
            // Flags 0 are enough: versionName is part of the basic package info.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
