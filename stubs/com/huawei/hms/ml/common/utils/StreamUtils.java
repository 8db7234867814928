package com.huawei.hms.ml.common.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the HMS ML stream helper.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /** Closes each stream, going on past any that fails to close. */
    public static void closeStreams(Closeable... streams) {
        for (Closeable stream : streams) {
            if (stream == null) {
                continue;
            }
            try {
                stream.close();
            } catch (IOException e) {
                SmartLog.w("StreamUtils", "close failed: " + e.getMessage());
            }
        }
    }
}
