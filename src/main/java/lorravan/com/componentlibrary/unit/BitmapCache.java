/*
 * The limit and each entry's size are both counted in kilobytes, so the least recently used
 * bitmaps are evicted once the total passes the limit; null keys and bitmaps are ignored before
 * they reach LruCache, which rejects them.
 */
package lorravan.com.componentlibrary.unit;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of bitmaps by key, limited to an eighth of the heap.
 */
public class BitmapCache {

    private final LruCache<String, Bitmap> cache;

    public BitmapCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Example: a 100x100 ARGB_8888 bitmap is 40000 bytes, counted as 39 KB because the
                // division rounds down.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap getBitmap(String key) {
        return key == null ? null : cache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clean(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }
}
