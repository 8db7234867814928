package io.ionic.starter.js.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns pictures into the Base64 text the web page and the upload API take, and bitmaps into
 * files for the compressor.
 */
public class ImageUtil {

    /** JPEG at full quality; null for a null bitmap. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps full detail. Base64 text is about 4/3 of the JPEG size, e.g. 300 KB
        // becomes 400 KB.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // NO_WRAP leaves out line breaks, so the text fits in a JavaScript string or JSON field as
        // one line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The bytes behind the Uri as they are; null when they cannot be read. */
    public static String uriToBase64(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A content provider can return null instead of throwing.
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the bitmap as a JPEG file in the cache folder; null when it cannot be written. */
    public static File bitmapToFile(Context context, Bitmap bitmap) {
        try {
            // createTempFile picks a unique name on each call, so earlier files are not
            // overwritten.
            File file = File.createTempFile("image_", ".jpg", context.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
