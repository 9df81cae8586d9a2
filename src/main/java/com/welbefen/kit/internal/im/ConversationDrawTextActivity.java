/*
 * Lets the user place text items over the photo named in "photoedit_path", then writes the
 * composed image back and returns its path. On create it decodes the file into an OperateView
 * sized to the bitmap and at once opens the text-entry screen. Each OK result from that screen
 * becomes a new TextObject in the view. Save flattens the view into a bitmap, stores it and
 * returns the stored path under the same extra with RESULT_OK, while cancel returns
 * RESULT_CANCELED.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jarlen.photoedit.operate.OperateUtils;
import cn.jarlen.photoedit.operate.OperateView;
import cn.jarlen.photoedit.operate.TextObject;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;

public class ConversationDrawTextActivity extends BaseActivity implements View.OnClickListener {

    // 添加文字
    private static final int REQUEST_ADDTEXT_ITEM = 1;

    /**
     * Starts as the input path; after a successful save it holds the path SaveBitmapToPath
     * returned, and that is the path sent back to the caller.
     */
    private String photo_path;
    /**
     * Built in initView from the decoded photo; every text item is added to it, and the whole view
     * is what gets captured on save.
     */
    private OperateView operateView;
    private OperateUtils operateUtils;
    private LinearLayout drawLayout;
    private TextView btn_cancel;
    private TextView btn_save;
    private TextView btn_edit_addtext;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window calls come before setContentView, because requestWindowFeature must run
        // before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_drawtext);

        // handleIntent has to run first, because initView decodes photo_path.
        handleIntent();
        initView();

        // The text editor opens straight away, so entering this screen begins with adding a first
        // text; its answer arrives in onActivityResult.
        Intent selectTextItemIntent = new Intent(this, ConversationDrawTextItemActivity.class);
        startActivityForResult(selectTextItemIntent, REQUEST_ADDTEXT_ITEM);
    }

    private void handleIntent() {
        photo_path = getIntent().getStringExtra("photoedit_path");
    }

    private void initView() {
        drawLayout = (LinearLayout) findViewById(R.id.draw_layout);

        btn_cancel = (TextView) findViewById(R.id.btn_edit_cancel);
        btn_cancel.setOnClickListener(this);
        btn_save = (TextView) findViewById(R.id.btn_edit_save);
        btn_save.setOnClickListener(this);
        btn_edit_addtext = (TextView) findViewById(R.id.btn_edit_addtext);
        btn_edit_addtext.setOnClickListener(this);

        operateUtils = new OperateUtils(this);

        // The view is laid out at exactly the bitmap's pixel size, for example 1080 by 1920 for a
        // 1080x1920 file.
        Bitmap bitmap = BitmapFactory.decodeFile(photo_path);
        operateView = new OperateView(this, bitmap);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        operateView.setLayoutParams(layoutParams);
        drawLayout.addView(operateView);

        operateView.setMultiAdd(true);
    }

    /**
     * Calls operateView.save() before capturing the view with getBitmapByView, so the capture
     * reflects whatever save does to the items. If the capture is null, the screen stays open and
     * no result is set.
     */
    private void btnSave() {

        //将操作的view合成保存为bitmap
        operateView.save();

        //截屏获取view
        Bitmap resultBitmap = WBSysUtils.getBitmapByView(operateView);

        if (resultBitmap != null) {

            // The bitmap is written using the current photo_path, and the returned path replaces
            // it, so the caller gets the path SaveBitmapToPath reports.
            photo_path = WBSysUtils.SaveBitmapToPath(resultBitmap, photo_path);

            Intent resultIntent = new Intent();
            resultIntent.putExtra("photoedit_path", photo_path);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override public void onClick(View v) {

        if (v.getId() == R.id.btn_edit_cancel) {

            // The caller in this package ignores any result that is not RESULT_OK, so the photo
            // stays as it was.
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();

        } else if (v.getId() == R.id.btn_edit_save) {

            btnSave();

        } else if (v.getId() == R.id.btn_edit_addtext) {

            // Uses the same request code as the first launch, so every text addition goes through
            // the one branch in onActivityResult.
            Intent selectTextItemIntent = new Intent(this, ConversationDrawTextItemActivity.class);
            startActivityForResult(selectTextItemIntent, REQUEST_ADDTEXT_ITEM);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled text screen sends an empty Intent, so non-OK results are dropped before any
        // extras are read.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (requestCode == REQUEST_ADDTEXT_ITEM) {

            String etTextStr = data.getStringExtra("edit_text_str");
            // Falls back to 0xff2b2b2b only if no color extra came back; the item editor in this
            // package puts one on every OK.
            int selectcolor = data.getIntExtra("edit_text_color", 0xff2b2b2b);

            // The item is built from the returned string, then colored and committed before it is
            // added to the view.
            TextObject textObj = operateUtils.getTextObject(etTextStr, operateView, 5, 150, 100);
            textObj.setColor(selectcolor);
            textObj.commit();

            operateView.addItem(textObj);

            // The listener is replaced on each added text. A tap opens the editor prefilled with
            // the tapped item's text and color, and confirming adds another item.
            operateView.setOnListener(new OperateView.MyListener() {

                @Override public void onClick(TextObject item) {

                    Intent selectTextItemIntent = new Intent(ConversationDrawTextActivity.this, ConversationDrawTextItemActivity.class);
                    selectTextItemIntent.putExtra("edit_text_str", item.getText());
                    selectTextItemIntent.putExtra("edit_text_color", item.getColor());
                    startActivityForResult(selectTextItemIntent, REQUEST_ADDTEXT_ITEM);

                }
            });

        }
    }
}
