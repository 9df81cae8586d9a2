/*
 * Shows a titled screen whose WebView loads a fixed page when it is created, with the title bar's
 * left button closing the activity.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;

public class ScanForDownLoadActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private TextView tv_title;
	private ImageView ib_back;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_for_down_load);
		tv_title = (TextView) findViewById(R.id.title_name);

		webView = (WebView) findViewById(R.id.webView);
		// ib_back and title_left_button look up the same view id, so the anonymous listener set
		// below replaces the activity listener set just before it; either way a tap calls finish.
		ib_back = (ImageView) findViewById(R.id.title_left_button);
		title_left_button = (ImageButton) findViewById(R.id.title_left_button);
		title_left_button.setOnClickListener(this);
		tv_title.setText("扫描下载");
		webView.loadUrl("http://203.0.113.10:8081/m/");
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScanForDownLoadActivity.this.finish();

			}
		});
	}

	private ImageButton title_left_button;

	/**
	 * Finishes the activity when the clicked view has the title_left_button id; clicks from any
	 * other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_button) {
			finish();
		}
	}
}
