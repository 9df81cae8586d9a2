package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import lorravan.com.componentlibrary.commonx.base.bitmap.BitmapGlobalConfig;
import lorravan.com.componentlibrary.commonx.base.bitmap.callback.BitmapLoadCallBack;

/**
 * Loads pictures from URLs into image views, with Glide's memory and disk caches. init runs once
 * when the application starts.
 */
public class BitmapUtils {

    private static BitmapUtils instance;

    private final Context context;
    private final BitmapGlobalConfig globalConfig;

    private BitmapUtils(Context context, BitmapGlobalConfig globalConfig) {
        this.context = context.getApplicationContext();
        this.globalConfig = globalConfig;
    }

    public static synchronized void init(Context context, BitmapGlobalConfig globalConfig) {
        instance = new BitmapUtils(context, globalConfig);
    }

    public static BitmapUtils instance() {
        return instance;
    }

    public void display(ImageView container, String uri) {
        Glide.with(context).load(uri).into(container);
    }

    /**
     * Loads the picture and hands it to the callback instead of showing it; the callback puts it
     * in the view (or reacts to the failure).
     */
    public void display(final ImageView container, final String uri, final BitmapLoadCallBack<ImageView> callBack) {
        Glide.with(context).asBitmap().load(uri).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                callBack.onLoadCompleted(container, uri, resource, null, null);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callBack.onLoadFailed(container, uri, errorDrawable);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
