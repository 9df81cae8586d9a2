/*
 * Crop screen for a photo being edited: the image file named by the photoedit_path extra is shown
 * in a crop view with a free aspect ratio and can be rotated. On save, the cropped bitmap is
 * written back through WBSysUtils.SaveBitmapToPath and the resulting path is returned under the
 * same extra key with RESULT_OK; cancel returns RESULT_CANCELED.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jarlen.photoedit.crop.CropImageView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;

public class ConversationCropActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout drawLayout;
    private TextView btn_cancel;
    private TextView btn_save;
    private CropImageView cropImage;
    private TextView btn_edit_rotate;
    private String photo_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // The path must be read before initView, which decodes that file.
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
        btn_edit_rotate = (TextView) findViewById(R.id.btn_edit_rotate);
        btn_edit_rotate.setOnClickListener(this);
        cropImage = (CropImageView) findViewById(R.id.cropmageView);
        Bitmap srcBitmap = BitmapFactory.decodeFile(photo_path);
        Bitmap lockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.crop_button);
        // The crop overlay's corner marker is taken from the crop_button drawable.
        cropImage.setCropOverlayCornerBitmap(lockBitmap);
        cropImage.setImageBitmap(srcBitmap);
        cropImage.setGuidelines(1);
        cropImage.setFixedAspectRatio(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_edit_cancel) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            finish();
        } else if (id == R.id.btn_edit_save) {
            Bitmap bmp = cropImage.getCroppedImage();
            // If the view yields no cropped bitmap, the click is ignored and the screen stays
            // open.
            if (bmp != null) {
                // The path returned by SaveBitmapToPath replaces photo_path and is the value the
                // caller receives.
                photo_path = WBSysUtils.SaveBitmapToPath(bmp, photo_path);
                Intent intent = new Intent();
                intent.putExtra("photoedit_path", photo_path);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (id == R.id.btn_edit_rotate) {
            // Each tap rotates the image by a further 90 degrees.
            cropImage.rotateImage(90);
        }
    }
}
