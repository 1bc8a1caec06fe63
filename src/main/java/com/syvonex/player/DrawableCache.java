/*
 * LRU cache of VectorDrawableCompat keyed by string, whose capacity is counted in intrinsic pixel
 * area rather than in entries. sizeOf and entryRemoved delegate to protected hooks so a subclass
 * can change the sizing or the removal handling. The factory sets the capacity from the app's
 * memory class.
 */
package com.syvonex.player;

import android.app.ActivityManager;
import android.util.LruCache;

import com.syvonex.player.core.util.ByteUnit;
import com.syvonex.player.core.util.DimensionHelper;

/**
 * <em>Simple in-memory LRU cache for drawables.</em>
 */

public class DrawableCache extends LruCache<String, android.support.graphics.drawable.VectorDrawableCompat> {

    protected void notifyEntryRemoved(boolean evicted, String key,
                                      android.support.graphics.drawable.VectorDrawableCompat oldValue, android.support.graphics.drawable.VectorDrawableCompat newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    /**
     * Width times height; for example a 24 by 24 drawable counts as 576 units against maxSize.
     */
    protected int drawableSize(String key, android.support.graphics.drawable.VectorDrawableCompat bitmap) {
        return  bitmap.getIntrinsicWidth() * bitmap.getIntrinsicHeight();
    }

    @Override
    protected int sizeOf(String key, android.support.graphics.drawable.VectorDrawableCompat value) {
        return drawableSize(key, value);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, android.support.graphics.drawable.VectorDrawableCompat oldValue, android.support.graphics.drawable.VectorDrawableCompat newValue) {
        notifyEntryRemoved(evicted, key, oldValue, newValue);
    }

    public DrawableCache(int maxSize) {
        super(maxSize);
    }

    public static DrawableCache createForMemoryClass(ActivityManager activityManager) {
        // getMemoryClass gives the per-app heap limit in megabytes; the next line converts it to
        // bytes, clamps it to int and takes an eighth as maxSize.
        int memoryClass = activityManager.getMemoryClass();

        // Use 1/8th of the available memory for this memory cache.
        int maxSize = DimensionHelper.INSTANCE.clampToInt(ByteUnit.MEGABYTES.toBytes(memoryClass)) / 8;

        return new DrawableCache(maxSize);
    }

}
