/*
 * Freehand drawing screen for a photo being edited. The photo named by the photoedit_path extra is
 * loaded in compressed form by OperateUtils, and the drawing board is sized to that bitmap. A
 * ScrawlTools instance paints on the board with a pen built from the point drawable; the pen is
 * red at first and is rebuilt in a new colour whenever the colour seek bar reports one. Tapping
 * the board toggles the bottom controls. Save writes the drawn bitmap back and returns its path
 * under the same extra key, while cancel returns RESULT_CANCELED.
 */
package com.welbefen.kit.internal.im;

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
import cn.jarlen.photoedit.scrawl.DrawAttribute;
import cn.jarlen.photoedit.scrawl.DrawingBoardView;
import cn.jarlen.photoedit.scrawl.ScrawlTools;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.view.CustomSeekBar;

public class ConversationDrawBaseActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout drawLayout;
    private TextView btn_cancel;
    private TextView btn_save;

    private CustomSeekBar color_seekbar;
    private LinearLayout bottom_linear;
    private DrawingBoardView drawView;
    private String photo_path;

    /**
     * Created in compressed(); both the colour listener and save use it, so compressed() must run
     * before either can fire.
     */
    private ScrawlTools casualWaterUtil = null;

    /**
     * True while the bottom bar is hidden; each tap on the board flips it.
     */
    private boolean hideBottomLiner = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws; together
        // with the fullscreen flag this hides the title and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_drawbase);
        handleIntent();
        initView();
    }

    private void handleIntent() {
        photo_path = getIntent().getStringExtra("photoedit_path");
    }

    private void initView() {
        bottom_linear = (LinearLayout) findViewById(R.id.bottom_linear);
        drawLayout = (LinearLayout) findViewById(R.id.draw_layout);
        drawView = (DrawingBoardView) findViewById(R.id.drawview);
        btn_cancel = (TextView) findViewById(R.id.btn_edit_cancel);
        btn_cancel.setOnClickListener(this);
        btn_save = (TextView) findViewById(R.id.btn_edit_save);
        btn_save.setOnClickListener(this);

        color_seekbar = (CustomSeekBar) findViewById(R.id.color_seekbar);

        // Builds the drawing tools before the colour listener that relies on them is attached.
        compressed();
        color_seekbar.setOnColorSeekListener(new CustomSeekBar.OnColorSeekListener() {
            @Override
            public void onColorSeek(int color) {
                // Each colour change builds a new pen with the same point shape and the chosen
                // colour.
                Bitmap shapeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point);
                casualWaterUtil.creatDrawPainter(
                        DrawAttribute.DrawStatus.PEN_WATER, shapeBitmap,
                        color);
            }
        });


        drawView.setOnDrawingBordViewClickListener(new DrawingBoardView.OnDrawingBordViewClickListener() {
            @Override
            public void onDrawBordClick() {
                hideBottomLiner = !hideBottomLiner;
                showDrawControl(hideBottomLiner);
            }
        });

    }

    private void showDrawControl(boolean isHiden) {
        if (isHiden) {
            bottom_linear.setVisibility(View.GONE);
        } else {
            bottom_linear.setVisibility(View.VISIBLE);
        }
    }

    private void compressed() {
        final OperateUtils operateUtils = new OperateUtils(this);
        Bitmap mFillerBitmap = operateUtils.compressionFiller(photo_path);
        // The board takes the compressed bitmap's pixel width and height, so board and image have
        // the same size.
        LinearLayout.LayoutParams paraDrawingView = new LinearLayout.LayoutParams(mFillerBitmap.getWidth(), mFillerBitmap
                .getHeight());
        drawView.setLayoutParams(paraDrawingView);
        casualWaterUtil = new ScrawlTools(this, drawView,
                mFillerBitmap);

        Bitmap shapeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point);
        // The starting pen colour is red until the seek bar reports a colour.
        casualWaterUtil.creatDrawPainter(
                DrawAttribute.DrawStatus.PEN_WATER, shapeBitmap,
                getResources().getColor(R.color.colorpicker_red));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_edit_cancel) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else if (id == R.id.btn_edit_save) {
            // Only a non-null bitmap is saved; otherwise the screen stays open.
            Bitmap bmp = casualWaterUtil.getBitmap();
            if (bmp != null) {
                photo_path = WBSysUtils.SaveBitmapToPath(bmp, photo_path);
                Intent intent = new Intent();
                intent.putExtra("photoedit_path", photo_path);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

}
