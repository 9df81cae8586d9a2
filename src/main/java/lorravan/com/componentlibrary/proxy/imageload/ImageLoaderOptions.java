/*
 * Carries the settings for one image load: the target view and url, fixed at construction, plus a
 * resource, two resource ids and a bitmap transformation. These are set through chained setters
 * that return this. The disk cache strategy has no setter, so it is always AUTOMATIC.
 */
package lorravan.com.componentlibrary.proxy.imageload;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 一次图片加载的参数：目标控件、地址(为空时加载 resource)、占位图、错误图、缓存策略和变换
 */
public class ImageLoaderOptions {
    private final ImageView viewContainer;
    private final String url;
    /**
     * An alternative source whose getter and setter pass it through unchanged; null until set.
     */
    private Object resource;
    /**
     * int fields default to 0 until set.
     */
    private int resourceId;
    private int errorResourceId;
    /**
     * Only a getter exists, so this default is the value every loader sees.
     */
    private DiskCacheStrategy mDiskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
    /**
     * Null unless set through setBitmapTransformations.
     */
    private Transformation<Bitmap> bitmapTransformations;

    public ImageLoaderOptions(ImageView viewContainer, String url) {
        this.viewContainer = viewContainer;
        this.url = url;
    }

    public ImageView getViewContainer() {
        return viewContainer;
    }

    public String getUrl() {
        return url;
    }

    public Object getResource() {
        return resource;
    }

    public ImageLoaderOptions setResource(Object resource) {
        this.resource = resource;
        return this;
    }

    public int getResourceId() {
        return resourceId;
    }

    public ImageLoaderOptions setResourceId(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public int getErrorResourceId() {
        return errorResourceId;
    }

    public ImageLoaderOptions setErrorResourceId(int errorResourceId) {
        this.errorResourceId = errorResourceId;
        return this;
    }

    public DiskCacheStrategy getmDiskCacheStrategy() {
        return mDiskCacheStrategy;
    }

    public Transformation<Bitmap> getBitmapTransformations() {
        return bitmapTransformations;
    }

    public ImageLoaderOptions setBitmapTransformations(Transformation<Bitmap> bitmapTransformations) {
        this.bitmapTransformations = bitmapTransformations;
        return this;
    }
}
