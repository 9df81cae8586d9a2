/*
 * Shows one person's messages in the personal circle list. onCreate reads the person id from the
 * intent and then builds the view. The view sets the title and back button, then embeds a
 * DetailMessageScreen initialised for that person with the user-message-list query type. The
 * activity's loading and no-data views are handed to that screen.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;

public class ContactPersonalCircleActivity extends BaseActivity {
	private LinearLayout root;
	private ProgressBar firstloading;
	private LinearLayout nodata;
	private ImageButton titleLeftButton;
	private TextView titleName;

	/**
	 * -999 marks a missing person_id extra; it is passed on to the list screen unchanged.
	 */
	private int personID = -999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_contact_personal_circle);
		// The intent must be read first, because initView passes personID to the list screen.
		initIntentData();

		initView();
	}

	private void initIntentData() {
		personID = getIntent().getIntExtra("person_id", -999);
	}

	private void initView() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		titleName = (TextView) findViewById(R.id.title_name);
		titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleName.setText(R.string.mx_personal_circle);
		nodata = (LinearLayout) findViewById(R.id.nodata);
		firstloading = (ProgressBar) findViewById(R.id.firstloading);
		root = (LinearLayout) findViewById(R.id.root);

		// The list screen receives the activity's own loading and no-data views rather than
		// creating its own.
		DetailMessageScreen listScreen = new DetailMessageScreen(this, firstloading, nodata);

		listScreen.init(personID, MessageQueryType.MESSAGE_QUERY_TYPE_USER_MESSAGE_LIST);
		// The list screen is added after init, filling the root in both directions.
		root.addView(listScreen, layoutParams);
	}
}
