package com.soldaria.adult.hindi.jokes;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public BitmapCache() {
        this(defaultCacheSize());
    }

    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Returns the cache size in kilobytes.
     */
    public static int defaultCacheSize() {
        //1/8th
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }

    @Override
    public Bitmap getBitmap(String url) {
        // LruCache's own get does the lookup; getBitmap and putBitmap only give it the names
        // Volley's ImageLoader calls.
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Size is counted in kilobytes, the unit of defaultCacheSize; a 100x100 bitmap with
        // 400-byte rows counts 40000 / 1024 = 39.
        return value.getRowBytes() * value.getHeight() / 1024;
    }
}
