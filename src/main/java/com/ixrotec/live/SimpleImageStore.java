/*
 * Process-wide singleton bitmap cache keyed by string, evicting least-recently-used entries.
 */
package com.ixrotec.live;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class SimpleImageStore{

    /**
     * The limit is 2 MiB, counted in bitmap bytes. One 640x480 ARGB_8888 bitmap uses 1,228,800
     * bytes, so adding a second evicts the older one.
     */
    private static final int CACHE_SIZE = 1024 * 1024 * 2;

    private static final SimpleImageStore INSTANCE = new SimpleImageStore();

    private final LruCache<String, Bitmap> mBitmapCache = new LruCache<String, Bitmap>(CACHE_SIZE){

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private SimpleImageStore() {
    }

    public static SimpleImageStore getInstance() {
        return INSTANCE;
    }

    public void put(String key, Bitmap bitmap) {
        mBitmapCache.put(key, bitmap);
    }

    public Bitmap get(String key) {
        return mBitmapCache.get(key);
    }

}
