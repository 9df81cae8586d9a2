/*
 * Names the source an image was read from; the value is passed to onLoadCompleted.
 */
package lorravan.com.componentlibrary.commonx.base.bitmap.callback;

/**
 * 图片取自哪里
 */
public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
