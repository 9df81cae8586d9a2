/*
 * Full-screen image viewer built in code: a black, fit-to-screen ImageView that Glide fills from
 * the info extra, with any tap closing the activity.
 */
package lorravan.com.componentlibrary.addressbook;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import lorravan.com.componentlibrary.R;

/**
 * 全屏查看一张网络图片(extra info 为图片地址)，点击关闭
 */
public class ShowImgActivity extends Activity {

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
        // If info is missing or fails to load, the pictures_no drawable is shown instead.
        Glide.with(this).load(getIntent().getStringExtra("info")).error(R.drawable.pictures_no).into(image);
    }
}
