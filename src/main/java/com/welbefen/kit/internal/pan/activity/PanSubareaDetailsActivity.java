/*
 * Read-only screen showing a group's name and member count, which arrive as the intent extras
 * "group_name" and "group_member". It reuses the pan details layout with its sort, add and search
 * buttons hidden; the left title button closes the screen.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.ui.widget.MXVariableTextView;

public class PanSubareaDetailsActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton pan_title_left_button;

	private ImageButton sort_btn;

	private ImageButton add_btn;

	private ImageButton search_btn;

	private MXVariableTextView title;
	
	private TextView group_name_tv;
	
	private TextView group_member_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pan_details_layout);
		initView();
	}

	private void initView() {
		title = (MXVariableTextView) findViewById(R.id.title);
		pan_title_left_button = (ImageButton) findViewById(R.id.pan_title_left_button);
		sort_btn = (ImageButton) findViewById(R.id.sort_btn);
		add_btn = (ImageButton) findViewById(R.id.add_btn);
		// Both text fields are cast to MXVariableTextView even though the fields are declared as
		// TextView.
		group_name_tv = (MXVariableTextView) findViewById(R.id.group_name_tv);
		group_member_tv = (MXVariableTextView) findViewById(R.id.group_member);
		search_btn = (ImageButton) findViewById(R.id.search_btn);

		sort_btn.setVisibility(View.GONE);
		add_btn.setVisibility(View.GONE);
		search_btn.setVisibility(View.GONE);

		title.setText(getResources().getString(R.string.mx_pan_subarea_info));

		pan_title_left_button.setOnClickListener(this);
		Intent intent = getIntent();
		String group_name = intent.getStringExtra("group_name");
		String group_member = intent.getStringExtra("group_member");
		group_name_tv.setText(group_name);
		// A missing member extra is concatenated as the text "null" before the unit suffix.
		group_member_tv.setText(group_member + " 人");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pan_title_left_button) {
			this.finish();
		}
	}

}
