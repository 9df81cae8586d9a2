/*
 * Shows a dialog that lists text options as tappable rows with a thin divider line under each,
 * inside a ScrollView. A tapped row passes its text, together with the dialog, to an
 * OptionClickListener. onCreate builds the rows first and then attaches the click handlers,
 * because the handlers are set by walking the children that the build step added. The dialog never
 * dismisses itself, so the listener must do that.
 */
package com.welbefen.kit.internal.circle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

@SuppressLint("NewApi")
public class SelectOptionNumDialog extends Dialog {
	
	private static String OPTION_LINE_CORLOR = "#e6e6e6";

	/**
	 * Heights and padding are given to layout params and setPadding as raw pixels. Only
	 * OPTION_TEXT_SIZA, passed to setTextSize, is in scaled points.
	 */
	private static int OPTION_HEIGHT = 100;
	
	private static int OPTION_LINE_HEIGHT = 2;
	
	private static int OPTION_TEXT_PADDING_LEFT = 40;
	
	/**
	 * With more than this many options, the scroll area is capped at OPTION_PARENT_MAX_HEIGHT;
	 * with 5 or fewer it keeps the height from the layout.
	 */
	private static int OPTION_SHOW_MAX_NUM = 5;
	
	private static int OPTION_PARENT_MAX_HEIGHT = 500;
	
	private static int OPTION_TEXT_SIZA = 20;
	
	private Context mContext;
	
	private String title;
	
	private List<String> options;
	
	private OptionClickListener listener;
	
	private LinearLayout optionParent;

	public SelectOptionNumDialog(Context context, String title, List<String> options, OptionClickListener listener) {
		super(context);
		this.mContext = context;
		this.title = title;
		this.options = options;
		this.listener = listener;
	}

	public SelectOptionNumDialog(Context context, int theme, String title, List<String> options,
			OptionClickListener listener) {
		super(context, theme);
		this.mContext = context;
		this.title = title;
		this.options = options;
		this.listener = listener;
	}

	protected SelectOptionNumDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
			String title, List<String> options, OptionClickListener listener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
		this.title = title;
		this.options = options;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDialog();
		// This must run after initDialog, since it reads optionParent and its children, which
		// initDialog creates.
		setOptionClick();
	}
	
	
	
	private void initDialog(){
		setContentView(R.layout.mx_circle_new_poll_select_num);
		setTitle(title);
		ScrollView optionScroll = (ScrollView) findViewById(R.id.mx_dialog_options);
		// A ScrollView holds only one direct child, so anything from the layout is cleared before
		// the new vertical LinearLayout goes in.
		optionScroll.removeAllViews();
		optionScroll.addView(optionParent = new LinearLayout(mContext));
		optionParent.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = optionScroll.getLayoutParams();
		if(options.size()>OPTION_SHOW_MAX_NUM){
			params.height = OPTION_PARENT_MAX_HEIGHT;
			optionScroll.setLayoutParams(params);
		}
		for(String item:options){
			MXVariableTextView textView = new MXVariableTextView(mContext);
			View lineView = new View(mContext);
			lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,OPTION_LINE_HEIGHT));
			lineView.setBackgroundColor(Color.parseColor(OPTION_LINE_CORLOR));
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,OPTION_HEIGHT));
			// The tag carries the option text that the click handler reads back, so the click
			// result does not depend on the displayed text.
			textView.setTag(item);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setText(item);
			textView.setTextSize(OPTION_TEXT_SIZA);
			textView.setPadding(OPTION_TEXT_PADDING_LEFT, 0, 0, 0);
			optionParent.addView(textView);
			optionParent.addView(lineView);
			
		}
		
	}
	
	private void setOptionClick(){
		int count = optionParent.getChildCount();
		for(int i=0;i<count;i++){
			// Each option adds two children, a row and a divider, so 3 options give 6 children and
			// 6 listeners.
			optionParent.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String option = (String) v.getTag();
					// Divider views have no tag, so taps on them are ignored here.
					if(option!=null){
						listener.selectOption(SelectOptionNumDialog.this, option);
					}
					
				}
			});
		}
	}
	
	
	
	public interface OptionClickListener{
		void selectOption(SelectOptionNumDialog dailog,String value);
	}
	
	
}
