/*
 * Keeps bitmaps in one shared map keyed by string, reached through get(), so any caller can store
 * a bitmap and later fetch it, wrap it as a Drawable, or recycle it. Recycling by key frees that
 * bitmap and drops its entry, while recycleAll frees every non-null bitmap and then empties the
 * map.
 */
package lorravan.com.componentlibrary.unit;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Describe  : Bitmap缓存池
 */
public class BitmapFactoryUtil {
    private HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();

    private BitmapFactoryUtil() {
    }

    private static BitmapFactoryUtil instance;

    /**
     * Creates the instance lazily on the first call; later calls return the same object, so every
     * caller works on one map.
     */
    public static BitmapFactoryUtil get() {
        if (instance == null) {
            instance = new BitmapFactoryUtil();
        }
        return instance;
    }

    //增加bitmap
    public void addBitmap(String key, Bitmap mBitmap) {
        bitmapHashMap.put(key, mBitmap);
    }

    //通过key获取bitmap
    public Bitmap getBitmap(String key) {
        return bitmapHashMap.get(key);
    }

    public Drawable getDrawable(String key) {
        // Wraps the cached bitmap in a new BitmapDrawable on each call.
        return new BitmapDrawable(bitmapHashMap.get(key));
    }


    //通过key 回收对应的键值对
    public void recycleKey(String key) {
        // Recycles before removing so the bitmap's pixel memory is released, not only
        // unreferenced.
        bitmapHashMap.get(key).recycle();
        bitmapHashMap.remove(key);
    }

    //回收bitmap
    public void recycleAll() {
        if (bitmapHashMap != null) {
            for (String key : bitmapHashMap.keySet()) {
                if (bitmapHashMap.get(key) != null) {
                    bitmapHashMap.get(key).recycle();
                }
            }
            // Clears after the loop, since removing entries while iterating the key set would
            // throw ConcurrentModificationException.
            bitmapHashMap.clear();
        }
    }
}
