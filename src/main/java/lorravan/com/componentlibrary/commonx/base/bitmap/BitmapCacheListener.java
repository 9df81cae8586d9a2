package lorravan.com.componentlibrary.commonx.base.bitmap;

/**
 * These callbacks are reported when cache setup, flush, close and clear operations finish.
 */
public interface BitmapCacheListener {
    /**
     * finish init memory cache
     */
    void onInitMemoryCacheFinished();

    /**
     * finish init disk cache
     */
    void onInitDiskFinished();

    /**
     * finish close cache
     */
    void onCloseCacheFinished();


    /**
     * finish flush cache
     */
    void onFlushCacheFinished();

    /**
     * finish clear cache
     */
    void onClearCacheFinished();

    /**
     * This overload names, by uniqueName, the cache whose clear has finished.
     */
    void onClearCacheFinished(String uniqueName);

    /**
     * finish clear memory cache
     */
    void onClearMemoryCacheFinished();

    void onClearMemoryCacheFinished(String uniqueName);

    /**
     * finish clear disk cache
     */
    void onClearDiskCacheFinished();

    void onClearDiskCacheFinished(String uniqueName);
}
