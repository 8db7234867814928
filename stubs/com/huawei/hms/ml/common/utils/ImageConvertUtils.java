package com.huawei.hms.ml.common.utils;

import android.graphics.Bitmap;

/**
 * Stand-in for the HMS ML image converter: bitmap to NV21.
 */
public final class ImageConvertUtils {

    private ImageConvertUtils() {
    }

    /** Scales the bitmap to width x height (even sizes) and returns its NV21 bytes. */
    public static byte[] bitmapToNv21(Bitmap bitmap, int width, int height) {
        Bitmap scaled = bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] argb = new int[width * height];
        scaled.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                nv21[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0 && uv + 1 < nv21.length) {
                    nv21[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    static int clamp(int value) {
        return value < 0 ? 0 : Math.min(255, value);
    }
}
