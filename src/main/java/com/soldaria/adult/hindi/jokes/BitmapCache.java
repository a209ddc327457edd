package com.soldaria.adult.hindi.jokes;

import android.graphics.Bitmap;
import android.support.v4.h.g;

import com.android.volley.toolbox.h;

public class BitmapCache extends g<String, Bitmap> implements h.b {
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
    public Bitmap a(String url) {
        // The cast to Object selects the inherited two-argument-free overload instead of recursing
        // into this method.
        return a((Object) url);
    }

    @Override
    public void a(String url, Bitmap bitmap) {
        a((Object) url, (Object) bitmap);
    }

    @Override
    protected int b(String key, Bitmap value) {
        // Size is counted in kilobytes, the unit of defaultCacheSize; a 100x100 bitmap with
        // 400-byte rows counts 40000 / 1024 = 39.
        return value.getRowBytes() * value.getHeight() / 1024;
    }
}
