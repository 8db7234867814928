package com.sensetime.senseid.sdk.liveness.silent.common.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the SenseTime silent liveness SDK's image helper: saves a bitmap as a JPEG file.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return FileUtil.saveDataToFile(out.toByteArray(), path);
    }
}
