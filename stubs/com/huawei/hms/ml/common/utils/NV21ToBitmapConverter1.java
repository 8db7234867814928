package com.huawei.hms.ml.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Stand-in for the HMS ML NV21 converter: decodes an NV21 frame into a bitmap, turned and
 * mirrored as asked.
 */
public class NV21ToBitmapConverter1 {

    public NV21ToBitmapConverter1(Context context) {
    }

    /**
     * @param targetWidth  width of the result, after it is turned; the picture is scaled to it
     * @param targetHeight height of the result, after it is turned
     * @param rotation     degrees to turn, clockwise
     * @param mirror       flip left to right, as a front camera's picture is
     * @param flipVertical flip top to bottom
     * @param grayscale    keep the brightness plane only
     */
    public Bitmap convert(byte[] nv21, int width, int height, int targetWidth, int targetHeight, int rotation,
            boolean mirror, boolean flipVertical, boolean grayscale) {
        int[] argb = new int[width * height];
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = Math.max(0, (nv21[y * width + x] & 0xff) - 16);
                int uvIndex = frame + (y >> 1) * width + (x & ~1);
                int v = grayscale || uvIndex + 1 >= nv21.length ? 0 : (nv21[uvIndex] & 0xff) - 128;
                int u = grayscale || uvIndex + 1 >= nv21.length ? 0 : (nv21[uvIndex + 1] & 0xff) - 128;
                int r = ImageConvertUtils.clamp((298 * luma + 409 * v + 128) >> 8);
                int g = ImageConvertUtils.clamp((298 * luma - 100 * u - 208 * v + 128) >> 8);
                int b = ImageConvertUtils.clamp((298 * luma + 516 * u + 128) >> 8);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postScale(mirror ? -1f : 1f, flipVertical ? -1f : 1f);
        matrix.postRotate(rotation);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return turned.getWidth() == targetWidth && turned.getHeight() == targetHeight
                ? turned : Bitmap.createScaledBitmap(turned, targetWidth, targetHeight, true);
    }
}
