/*
 * Asks the user for a new topic name in a single text field and opens the keyboard shortly after
 * the screen appears. The confirm button rejects an empty name with a toast. Otherwise it returns
 * the name under "topic_name" and finishes; the back button finishes without any data.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.widget.MXButton;

public class TopicCreateActivity extends BaseActivity {
	/**
	 * 0 is the value of Activity.RESULT_CANCELED, so a caller can tell a confirmed name apart only
	 * by the "topic_name" extra, not by the result code.
	 */
	private static final int RESULT_CODE = 0;
	private EditText search_name;
	private TextView title_name;
	private ImageButton leftButton;
	private MXButton title_right_btn;


	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_create_topic);
		initView();
		popSoftInputPan();
	}

	private void popSoftInputPan() {
		// 弹出键盘
		Handler handler = new Handler(getMainLooper());
		// The keyboard request is posted 200 ms after onCreate because showSoftInput usually has
		// no effect before the window has focus. The delay lets the call override the hidden state
		// set in initView.
		handler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				m.showSoftInput(search_name, InputMethodManager.SHOW_FORCED);// 强制显示键盘
			}
		}, 200);
	}

	private void initView() {
		// The window starts with the keyboard hidden and the layout not resized when it appears;
		// the delayed call in popSoftInputPan then opens the keyboard over it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		leftButton = (ImageButton) this.findViewById(R.id.title_left_button);
		title_name = (TextView) this.findViewById(R.id.title_name);

		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				finish();
			}
		});
		search_name = (EditText) this.findViewById(R.id.searchName);

		search_name.setFocusable(true);
		search_name.setFocusableInTouchMode(true);

		title_name.setText(R.string.mx_work_circle_comment_new_topic);

		title_right_btn = (MXButton) this.findViewById(R.id.title_right_button);
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText(R.string.mx_ok);
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Only an empty string is rejected; a name made only of spaces passes and is
				// returned as typed.
				if (search_name.getText().toString() == null || TextUtils.isEmpty(search_name.getText().toString())) {
					WBSysUtils.toast(TopicCreateActivity.this, "话题名称不能为空", Toast.LENGTH_SHORT);
				} else {
					Intent data = new Intent();
					data.putExtra("topic_name", search_name.getText().toString());
					setResult(RESULT_CODE, data);
					finish();
				}

			}
		});
	}
}
