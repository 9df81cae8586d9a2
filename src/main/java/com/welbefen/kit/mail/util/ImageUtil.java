/*
 * Sets up the shared image loader once with a five-thread pool, a frequency-limited memory cache
 * and default display options that cache in memory and on disk. initImageEngine must run before
 * any image loader request, because the static DEFAULT_IMAGE_OPTIONS are built into this
 * configuration.
 */
package com.welbefen.kit.mail.util;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageUtil {

	public static final int IMAGE_ENGINE_CORETHREAD = 5;

	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes caps the memory cache; past that, the frequency-limited
	 * cache evicts its least used bitmaps.
	 */
	public static final int IMAGE_ENGINE_FREQ_LIMITED_MEMECACHE = 2 * 1024 * 1024; //2MB
	public final static String IMAGE_ENGINE_CACHE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/welbefen/image";
	public static DisplayImageOptions DEFAULT_IMAGE_OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

	public static void initImageEngine(Context context) {
		// Switching to the application context keeps the process-wide loader from holding on to a
		// short-lived Activity passed in as context.
		context = context.getApplicationContext();
		// NORM_PRIORITY - 1 is 4, so loader threads run just below normal priority and yield to
		// the UI thread.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).threadPoolSize(IMAGE_ENGINE_CORETHREAD).threadPriority(Thread.NORM_PRIORITY - 1)

				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(IMAGE_ENGINE_FREQ_LIMITED_MEMECACHE))
				.diskCache(null).diskCacheFileNameGenerator(new HashCodeFileNameGenerator())

				.defaultDisplayImageOptions(DEFAULT_IMAGE_OPTIONS).imageDownloader(null).build());
	}
}
