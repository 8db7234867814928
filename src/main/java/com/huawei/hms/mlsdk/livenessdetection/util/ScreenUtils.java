package com.huawei.hms.mlsdk.livenessdetection.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;

/**
 * Screen size and orientation for laying out the camera preview.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** The display's size in pixels. */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // Display.getSize gives the size adjusted for the current rotation, minus some system
        // decoration areas.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Only ORIENTATION_LANDSCAPE counts. Portrait and undefined both give false.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
