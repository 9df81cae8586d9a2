/*
 * Small working replacement of the youth banner's image loader, written from the project's callers:
 * the app's subclass fills each page's ImageView from the page's path.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view that each page shows; the loader then fills it. */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
