package com.sensetime.senseid.sdk.liveness.silent.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the SenseTime silent liveness SDK's file helper: copies an asset out of the app and
 * writes bytes to a file.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** False when the asset is missing or the file cannot be written. */
    public static boolean copyAssetsToFile(Context context, String assetName, String targetPath) {
        try (InputStream in = context.getAssets().open(assetName)) {
            File target = new File(targetPath);
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveDataToFile(byte[] data, String path) {
        File target = new File(path);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
