/*
 * Mosaic screen for a photo being edited. The photo named by the photoedit_path extra is the
 * background of a DrawMosaicView, and a pixelated copy made by MosaicUtil is set as its mosaic
 * layer, painted with a brush of width 30. Save writes the view's mosaic bitmap back and returns
 * its path with RESULT_OK. Cancel recycles the decoded source bitmap and returns RESULT_CANCELED.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jarlen.photoedit.mosaic.DrawMosaicView;
import cn.jarlen.photoedit.mosaic.MosaicUtil;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;

public class ConversationDrawMosaicActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout drawLayout;
    private TextView btn_cancel;
    private TextView btn_save;
    private LinearLayout bottom_linear;
    private String photo_path;
    private int mWidth, mHeight;

    private DrawMosaicView mosaic;

    private boolean isBottomHidden;
    /**
     * Full-size decoded source, used to build the mosaic layer and to fill mWidth and mHeight;
     * cancel recycles it.
     */
    private Bitmap srcBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawmosaic);
        handleIntent();
        initView();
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
        mosaic = (DrawMosaicView) findViewById(R.id.mosaic);
        bottom_linear = (LinearLayout) findViewById(R.id.bottom_linear);
        // The view loads its background from the path itself, while the file is decoded again here
        // to derive the mosaic layer.
        mosaic.setMosaicBackgroundResource(photo_path);
        srcBitmap = BitmapFactory.decodeFile(photo_path);
        mWidth = srcBitmap.getWidth();
        mHeight = srcBitmap.getHeight();
        Bitmap bgBitmap = MosaicUtil.getMosaic(srcBitmap);
        mosaic.setMosaicResource(bgBitmap);
        mosaic.setMosaicBrushWidth(30);
    }

    private void showBottomControl(boolean isHiden) {
        if (isHiden) {
            bottom_linear.setVisibility(View.GONE);

        } else {
            bottom_linear.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_edit_cancel) {
            setResult(RESULT_CANCELED, new Intent());
            // Releases the decoded source bitmap before the screen closes.
            recycle();
            finish();
            finish();
        } else if (id == R.id.btn_edit_save) {
            Bitmap  bitmap = mosaic.getMosaicBitmap();
            // A null mosaic bitmap leaves the screen open with no result set.
            if (bitmap != null) {
                photo_path = WBSysUtils.SaveBitmapToPath(bitmap, photo_path);
                Intent intent = new Intent();
                intent.putExtra("photoedit_path", photo_path);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Recycles at most once: the field is set to null afterwards, so a second call does nothing.
     */
    private void recycle() {
        if (srcBitmap != null) {
            srcBitmap.recycle();
            srcBitmap = null;
        }
    }

}
