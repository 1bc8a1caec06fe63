/*
 * Caches decoded bitmaps in an LRU cache whose capacity is counted in bytes and recycles each
 * bitmap that leaves the cache unless the same instance replaces it. The untyped overrides cast
 * keys to String and values to Bitmap, then hand off to the typed hooks sizeOfBitmap and
 * recycleEvicted. A separate string map, unrelated to the LRU store and never evicted, backs
 * lookup and store.
 */
package com.syvonex.player.core;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.syvonex.player.core.util.ByteUnit;
import com.syvonex.player.core.util.DimensionHelper;

import java.util.HashMap;

public class BitmapCache extends LruCache {

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        // LruCache calls this on eviction, on explicit removal and when put replaces a key, so a
        // bitmap can be recycled in all three cases; code still holding it afterwards must not
        // draw it.
        recycleEvicted(evicted, (String) key, (Bitmap) oldValue, (Bitmap) newValue);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        // Returning byte counts keeps entry sizes in the same unit as the byte capacity passed to
        // the constructor.
        return sizeOfBitmap((String) key, (Bitmap) value);
    }

    /**
     * Plain HashMap with no locking, unlike LruCache's own synchronized methods, so lookup and
     * store should come from one thread.
     */
    private final HashMap<String, String> entries = new HashMap<>();

    public BitmapCache(int size) {
        super(size);
    }

    public static BitmapCache fromActivityManager(ActivityManager activityManager) {

        int memClass = activityManager.getMemoryClass();
        // The memory class is clamped to the int range and divided by 8; for example, a value of
        // 67,108,864 bytes gives a capacity of 8,388,608.
        long maxMemory = ByteUnit.MEGABYTES.toBytes(memClass);

        //Use 1/8th
        long cacheSize = DimensionHelper.INSTANCE.clampToInt(maxMemory) / 8;

        return new BitmapCache((int) cacheSize);
    }

    protected int sizeOfBitmap(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    protected void recycleEvicted(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);

        // Skips recycling when put stores the very same Bitmap instance again, which would
        // otherwise recycle the value that is now cached.
        if (oldValue != newValue) {
            if (oldValue != null) {
                oldValue.recycle();
            }
        }
    }

    public String lookup(String key) {
        return entries.get(key);
    }

    public void store(String key, String value) {
        entries.put(key, value);
    }
}
