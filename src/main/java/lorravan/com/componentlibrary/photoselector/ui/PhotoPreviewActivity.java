/*
 * Full-screen pager over the PhotoModel list in the "photos" extra, opening at the "position"
 * extra. Each page is a new ImageView, created when the pager asks for it and removed when the
 * pager drops it. The page view itself is the key object, which is why isViewFromObject compares
 * by identity.
 */
package lorravan.com.componentlibrary.photoselector.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import lorravan.com.componentlibrary.entity.PhotoModel;
import lorravan.com.componentlibrary.photo.ImageLoader;

import java.util.List;

/**
 * Shows the pictures of a form field one by one, swiping between them. Extras: "photos" (the
 * PhotoModel list) and "position" (the one to show first).
 */
public class PhotoPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<?> photos = (List<?>) getIntent().getSerializableExtra("photos");
        final ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing "photos" extra gives zero pages instead of failing.
                return photos == null ? 0 : photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PhotoPreviewActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Each element is cast to PhotoModel here, so the list must hold only PhotoModel
                // objects.
                ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(((PhotoModel) photos.get(position)).getOriginalPath(), image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Called after setAdapter so the pager has pages to move to. Without the extra it opens at
        // index 0.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
        setContentView(pager);
    }
}
