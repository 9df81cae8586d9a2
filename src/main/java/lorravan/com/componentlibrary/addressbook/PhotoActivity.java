/*
 * Shows one avatar full screen on black, scaled to fit, and any tap closes it. The bitmap cached
 * in BookInit is used only when isCurrent is true and the bitmap exists. Otherwise Glide loads
 * photoUrl and falls back to the default avatar on error.
 */
package lorravan.com.componentlibrary.addressbook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;

/**
 * 全屏查看人员头像：extra isCurrent 为 true 时显示当前用户缓存的头像，否则按 photoUrl 加载；点击关闭
 */
public class PhotoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
        Bitmap bitmap = BookInit.getInstance().getBitmap();
        // A missing cached bitmap falls through to the URL even when isCurrent is set.
        if (getIntent().getBooleanExtra("isCurrent", false) && bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            Glide.with(this).load(getIntent().getStringExtra("photoUrl")).error(R.drawable.default_useravatar).into(image);
        }
    }
}
