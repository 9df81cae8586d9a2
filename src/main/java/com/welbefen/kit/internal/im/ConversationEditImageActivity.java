/*
 * Hosts the editor for a chat image. It shows a compressed working copy of the file passed in
 * "image_edit" and hands that copy's path to one of four editing screens: brush, text, mosaic and
 * crop. Each editor that returns RESULT_OK sends back a new path in "photoedit_path", which
 * becomes the working path and is shown again, so edits stack on the latest file. Save wraps the
 * current path, the id from "image_edit_id" and the file size in a GalleryItem returned as
 * "recent_image". The status bar is translucent, and a placeholder sized to its height keeps the
 * title bar below it.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jarlen.photoedit.operate.OperateUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.PhotoViewAttacher;

import java.io.File;

public class ConversationEditImageActivity extends BaseActivity implements View.OnClickListener {

    // 画笔编辑 编辑文字 编辑马赛克 裁剪
    private static final int REQUEST_DRAWBASE = 0;
    /**
     * These codes only tell which editor answered; onActivityResult handles all four in the same
     * way.
     */
    private static final int REQUEST_DRAWTEXT = 1;
    private static final int REQUEST_DRAWMOSASIC = 2;
    private static final int REQUEST_CROP = 3;

    /**
     * The path from the intent: editImagePath starts from it and then moves on with each edit,
     * while this field keeps the value passed in.
     */
    private String originPath;//原始照片地址
    /**
     * handleIntentData replaces this initial value with the intent extra, which getStringExtra
     * returns as null if it is absent.
     */
    private String editImageId = "9999";
    /**
     * The working file: first the input, then the compressed copy, then each editor's output.
     * Every editor launch and the save read it.
     */
    private String editImagePath;//编辑照片地址
    private PhotoViewAttacher photoViewAttacher;
    private ImageView showimageView;
    private Button title_cancel_button;
    private Button title_save_button;
    private ImageButton edit_pic_drawbase;
    private ImageButton edit_pic_drawtext;
    private ImageButton edit_pic_drawmosiac;
    private ImageButton edit_pic_crop;
    private LinearLayout contentLayout;

    private OperateUtils operateUtils;
    private View statusbar_holder;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature and the translucent status flag must be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //透明状态栏 标题栏预留 状态栏高度
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_editpicture);

        handleIntentData();
        // Runs after setContentView because it looks up the placeholder view, and before initView.
        handleStatusBar();
        initView();
    }

    private void initView() {

        title_cancel_button = (Button) findViewById(R.id.title_cancel_button);
        title_cancel_button.setOnClickListener(this);
        title_save_button = (Button) findViewById(R.id.title_save_button);
        title_save_button.setOnClickListener(this);

        edit_pic_drawbase = (ImageButton) findViewById(R.id.edit_pic_drawbase);
        edit_pic_drawbase.setOnClickListener(this);
        edit_pic_drawtext = (ImageButton) findViewById(R.id.edit_pic_drawtext);
        edit_pic_drawtext.setOnClickListener(this);
        edit_pic_drawmosiac = (ImageButton) findViewById(R.id.edit_pic_drawmosaic);
        edit_pic_drawmosiac.setOnClickListener(this);
        edit_pic_crop = (ImageButton) findViewById(R.id.edit_pic_crop);
        edit_pic_crop.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);

        showimageView = (ImageView) findViewById(R.id.showview);
        operateUtils = new OperateUtils(this);

        //照片压缩

        compressed();

        photoViewAttacher = new PhotoViewAttacher(showimageView);
    }

    private void handleIntentData() {
        originPath = getIntent().getStringExtra("image_edit");
        editImagePath = originPath;
        editImageId = getIntent().getStringExtra("image_edit_id");
    }

    private void handleStatusBar() {
        statusbar_holder = findViewById(R.id.statusbar_holder);

        // This is 0 if the platform dimen is not found, which gives the placeholder zero height.
        int statusBarHeight = getStatusBarHeight(getWindow().getContext());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusbar_holder.setLayoutParams(lp);
    }

    //照片压缩
    private void compressed() {
        // Shows the compressed bitmap, then saves it under a name built from
        // System.currentTimeMillis() and keeps the returned path, so every editor works on that
        // copy.
        Bitmap bitmap_src = operateUtils.compressionFiller(editImagePath);

        showimageView.setImageBitmap(bitmap_src);

        editImagePath = WBSysUtils.SaveBitmap(bitmap_src, String.valueOf(System.currentTimeMillis()));
    }

    private static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        // Finds the platform's status_bar_height dimen by name; getIdentifier returns 0 when there
        // is no match, hence the check for a value above 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override public void onClick(View v) {

        if (v.getId() == R.id.title_cancel_button) {

            // finish() without setResult, so the caller receives RESULT_CANCELED by default.
            finish();

        } else if (v.getId() == R.id.title_save_button) {

            Intent restore_data = new Intent();
            File file = new File(editImagePath);
            // Save only goes ahead when the working file exists; otherwise nothing happens and the
            // screen stays open.
            if (file.exists()) {
                GalleryItem item = new GalleryItem();
                item.setSdcardPath(editImagePath);
                item.setId(editImageId);
                // The size in bytes at save time; for example, a 240,000-byte compressed file
                // gives 240000.
                item.setLength(file.length());
                restore_data.putExtra("recent_image", item);
                setResult(Activity.RESULT_OK, restore_data);
                finish();
            }
        } else if (v.getId() == R.id.edit_pic_drawbase) {

            // Every editor gets the current working path under "photoedit_path" and sends its
            // output back under the same key.
            Intent drawbaseIntent = new Intent(this, ConversationDrawBaseActivity.class);
            drawbaseIntent.putExtra("photoedit_path", editImagePath);
            startActivityForResult(drawbaseIntent, REQUEST_DRAWBASE);

        } else if (v.getId() == R.id.edit_pic_drawtext) {

            Intent drawtextIntent = new Intent(this, ConversationDrawTextActivity.class);
            drawtextIntent.putExtra("photoedit_path", editImagePath);
            startActivityForResult(drawtextIntent, REQUEST_DRAWTEXT);

        } else if (v.getId() == R.id.edit_pic_drawmosaic) {

            Intent drawmosasicIntent = new Intent(this, ConversationDrawMosaicActivity.class);
            drawmosasicIntent.putExtra("photoedit_path", editImagePath);
            startActivityForResult(drawmosasicIntent, REQUEST_DRAWMOSASIC);

        } else if (v.getId() == R.id.edit_pic_crop) {

            Intent cropIntent = new Intent(this, ConversationCropActivity.class);
            cropIntent.putExtra("photoedit_path", editImagePath);
            startActivityForResult(cropIntent, REQUEST_CROP);

        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled editor leaves editImagePath and the shown image as they were.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (requestCode == REQUEST_DRAWBASE
                || requestCode == REQUEST_DRAWTEXT
                || requestCode == REQUEST_DRAWMOSASIC
                || requestCode == REQUEST_CROP) {

            String photoedit_path = data.getStringExtra("photoedit_path");
            editImagePath = photoedit_path;

            // The returned file is decoded again and displayed, and the next editor or the save
            // will use this path.
            Bitmap draw_bitmap = BitmapFactory.decodeFile(editImagePath);

            showimageView.setImageBitmap(draw_bitmap);
        }
    }
}
