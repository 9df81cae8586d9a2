/*
 * Loads images with Glide through one shared loader. Callers chain
 * get().with(context).showImage(options), and the stored Context is used for each request. The
 * request takes its source, placeholder, error image, disk cache strategy and target view from the
 * options.
 */
package lorravan.com.componentlibrary.proxy.imageload;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class GlideImageLoader implements IGlide {

    // 单例模式
    private static GlideImageLoader INSTACES = new GlideImageLoader();

    public static GlideImageLoader get() {
        return INSTACES;
    }
    private Context context;

    @Override
    public void showImage(ImageLoaderOptions options) {
        // Both branches build the same request, and the second only adds transform, so a null
        // transformation never reaches Glide.
        if (options.getBitmapTransformations() == null){
            // A non-empty URL is loaded first; with an empty or null URL, getResource() is loaded
            // instead.
            Glide.with(context)
                    .load(TextUtils.isEmpty(options.getUrl()) ? (Object) options.getResource() : (Object) options.getUrl())
                    .placeholder(options.getResourceId())
                    .error(options.getErrorResourceId())
                    .diskCacheStrategy(options.getmDiskCacheStrategy())
                    .into(options.getViewContainer());
        } else {
            Glide.with(context)
                    .load(TextUtils.isEmpty(options.getUrl()) ? (Object) options.getResource() : (Object) options.getUrl())
                    .placeholder(options.getResourceId())
                    .error(options.getErrorResourceId())
                    .diskCacheStrategy(options.getmDiskCacheStrategy())
                    .transform(options.getBitmapTransformations())  //图片处理
                    .into(options.getViewContainer());
        }
    }

    @Override
    public void cleanMemory(Context context) {
    }

    @Override
    public GlideImageLoader with(Context context){
        // The context stays on the shared instance, so the latest with call applies to every later
        // showImage.
        this.context = context;
        return this;
    }
}
