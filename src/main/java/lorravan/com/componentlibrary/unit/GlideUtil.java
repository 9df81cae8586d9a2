/*
 * Loads a URL into an image view with Glide, showing the placeholder resource while loading and
 * the error resource if the load fails; loadGildGif decodes the image as an animated GIF.
 */
package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtil {

    public static void loadGild(Context context, String url, int placeholder, int error, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(imageView);
    }

    /**
     * Loads an animated GIF.
     */
    public static void loadGildGif(Context context, String url, int placeholder, int error, ImageView imageView) {
        Glide.with(context).asGif().load(url).placeholder(placeholder).error(error).into(imageView);
    }
}
