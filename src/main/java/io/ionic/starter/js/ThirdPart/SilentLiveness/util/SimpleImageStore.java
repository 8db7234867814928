/*
 * Holds bitmaps in one process-wide LRU cache keyed by a string id, so one screen can put an image
 * and another can fetch it by the same id.
 */
package io.ionic.starter.js.ThirdPart.SilentLiveness.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 处理图片存储的工具类
 *
 */
public final class SimpleImageStore {

    private static final int CACHE_SIZE = 1024 * 1024 * 1000 * 2;

    private final static SimpleImageStore INSTANCE = new SimpleImageStore();

    /**
     * Because sizeOf returns each bitmap's byte count, capacity is counted in bytes, and the least
     * recently used bitmaps are evicted once the total passes it.
     */
    private final LruCache<String, Bitmap> mBitmapCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };


    private SimpleImageStore() {
        //留空
    }


    public static SimpleImageStore getInstance() {
        return INSTANCE;
    }


    public void put(String id, Bitmap image) {
        mBitmapCache.put(id, image);
    }


    /**
     * Returns null when the id was never stored or has been evicted.
     */
    public Bitmap get(String id) {
        return mBitmapCache.get(id);
    }

}
