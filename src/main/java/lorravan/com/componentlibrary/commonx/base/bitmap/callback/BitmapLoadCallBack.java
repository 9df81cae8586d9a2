/*
 * A loader calls this with the result of loading one image for a view of type T. The subclass puts
 * the bitmap, or the failure drawable, into the container.
 */
package lorravan.com.componentlibrary.commonx.base.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import lorravan.com.componentlibrary.commonx.base.bitmap.BitmapDisplayConfig;

/**
 * 图片加载结果，由调用方把图片放进控件
 */
public abstract class BitmapLoadCallBack<T extends View> {

    /**
     * from tells whether the bitmap came from the memory cache, the disk cache or the URI itself.
     */
    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
