/*
 * Keeps one config per disk cache path in a static map. Each config is created on the first
 * request for its path and returned for every later request with the same path. The context
 * argument is not used.
 */
package lorravan.com.componentlibrary.commonx.base.bitmap;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片加载的全局设置：每个磁盘缓存目录一份
 */
public class BitmapGlobalConfig {
    /**
     * Accessed only inside the synchronized getInstance. Entries are never removed, so each path
     * keeps its config for the life of the process.
     */
    private static final Map<String, BitmapGlobalConfig> CONFIGS = new HashMap<>();
    private final String diskCachePath;

    private BitmapGlobalConfig(String diskCachePath) {
        this.diskCachePath = diskCachePath;
    }

    public static synchronized BitmapGlobalConfig getInstance(Context context, String diskCachePath) {
        BitmapGlobalConfig config = CONFIGS.get(diskCachePath);
        if (config == null) {
            config = new BitmapGlobalConfig(diskCachePath);
            CONFIGS.put(diskCachePath, config);
        }
        return config;
    }

    public String getDiskCachePath() {
        return diskCachePath;
    }
}
