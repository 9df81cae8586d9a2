/*
 * Plugs Glide into the banner library: displayImage loads any path object Glide accepts into the
 * given ImageView.
 */
package lorravan.com.componentlibrary.homepage;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mireto.qimofang.LorravanApplication;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Passes the application context rather than the one supplied, so the load follows the
        // application's lifecycle instead of the caller's.
        Glide.with(LorravanApplication.getApplication()).load(path).into(imageView);
    }
}
