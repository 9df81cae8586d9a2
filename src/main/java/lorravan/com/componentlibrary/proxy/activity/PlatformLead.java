/*
 * Builds a lead screen from the activity_lead layout, attaches click listeners to four text
 * entries and the title bar's left button, and closes with a slide animation when that button is
 * tapped. Going back runs through finishWithAnimation, so the custom exit transition follows the
 * finish call.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.feng.skin.manager.base.BaseActivity;

import lorravan.com.componentlibrary.R;

public class PlatformLead extends BaseActivity {
	/**
	 * This field and title_left_button are both bound to the same title_left_button view; only
	 * this one gets a listener.
	 */
	private ImageButton leftButton;//返回头
    private ImageButton title_left_button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lead);
		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		title_left_button = (ImageButton) findViewById(R.id.title_left_button);
		TextView tvLead = (TextView) findViewById(R.id.tv_lead);
		// 应用中心
		TextView tvAppCenter = (TextView) findViewById(R.id.tv_appcenter);
		TextView tvCall = (TextView) findViewById(R.id.tv_call);
		TextView tvWork = (TextView) findViewById(R.id.tv_work);
		
		tvWork.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
			}
			
		});

		tvCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		tvAppCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		tvLead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishWithAnimation();
			}
		});
	}

	/**
	 * Calls finish before overridePendingTransition so the slide animations take the place of the
	 * default exit transition for this close.
	 */
	protected void finishWithAnimation() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

}
