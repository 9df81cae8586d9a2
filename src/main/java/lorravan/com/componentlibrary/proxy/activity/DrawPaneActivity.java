/*
 * Opens an image from a file path for drawing, offers undo, redo and clear on the painting view,
 * and hands the saved image path back to the caller. The path and the user, portal and app ids
 * come from intent extras. Leaving by either title button saves on a worker thread and then
 * returns the new path as the result.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import lorravan.com.componentlibrary.MyView.PaintView;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;

import java.io.File;

public class DrawPaneActivity extends BaseFragmentActivity implements View.OnClickListener {

	private PaintView paintView;
	private Button chexiao;
	private Button huifu;
	private Button qingkong;
	private ImageButton title_left_button;
	private TextView title_name;
	public  TextView title_right_text_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_draw_pane);

		initView();
		initData();
	}

	private void initView() {
		paintView = (PaintView) findViewById(R.id.paint_layout);
		chexiao = (Button) findViewById(R.id.chexiao);
		huifu = (Button) findViewById(R.id.huifu);
		qingkong = (Button) findViewById(R.id.qingkong);
		title_left_button = (ImageButton) findViewById(R.id.title_left_button);
		title_name = (TextView) findViewById(R.id.title_name);
		title_right_text_button = (TextView) findViewById(R.id.title_right_text_button);
		title_left_button.setOnClickListener(this);
		chexiao.setOnClickListener(this);
		huifu.setOnClickListener(this);
		qingkong.setOnClickListener(this);
		title_right_text_button.setOnClickListener(this);
	}

	private void initData() {
		title_name.setText("编辑图片");
		Intent intent = getIntent();
		final String filePath = intent.getStringExtra("filePath");
		String userId = intent.getStringExtra("userId");
		String portal_id = intent.getStringExtra("portal_id");
		String app_id = intent.getStringExtra("app_id");

		// The bitmap is loaded only if the file exists. decodeFile gives an immutable bitmap, so a
		// mutable ARGB_8888 copy is made for the view to draw on. A null filePath extra makes the
		// File constructor throw.
		File file = new File(filePath);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			paintView.initBitmap(bitmap, userId, portal_id, app_id);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.chexiao) {
			paintView.undo();
		} else if (id == R.id.huifu) {
			paintView.redo();
		} else if (id == R.id.qingkong) {
			paintView.removeAllPaint();
		} else if (id == R.id.title_left_button) {
			// Both title buttons save and return the same way. saveBitmap runs off the main thread
			// behind a progress dialog. Setting the result path and result code 102, dismissing
			// the dialog and finishing are posted back to the UI thread, since they touch the
			// activity and its views.
			showDialog();
			setDialogValue("图片保存中...");
			new Thread() {
				@Override
				public void run() {
					final String filePath = paintView.saveBitmap();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							// The caller reads the saved path from the "result" extra.
							intent.putExtra("result", filePath);
							setResult(102, intent);
							dismissDialog();
							finish();
						}
					});
				}
			}.start();
		} else if (id == R.id.title_right_text_button) {
			showDialog();
			setDialogValue("图片保存中...");
			new Thread() {
				@Override
				public void run() {
					final String filePath = paintView.saveBitmap();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.putExtra("result", filePath);
							setResult(102, intent);
							dismissDialog();
							finish();
						}
					});
				}
			}.start();
		}
	}
}
