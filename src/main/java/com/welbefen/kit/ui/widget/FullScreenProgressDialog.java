/*
 * Gives the platform progress dialog a custom layout with a progress bar, a text indicator and a
 * cancel button. The layout is inflated at construction and installed on show, and setProgress and
 * setIndicator update its views. The cancel button only forwards to an optional listener and does
 * not dismiss the dialog.
 */
package com.welbefen.kit.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;

public class FullScreenProgressDialog extends ProgressDialog {

	private Context context;
	private ProgressBar progressBar;
	private View dialogRoot;
	private TextView progressIndicator;

	private OnUploadCancelListener onUploadCancelListener;

	public FullScreenProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initDialog();
	}

	public FullScreenProgressDialog(Context context) {
		super(context);
		this.context = context;
		initDialog();
	}

	private void initDialog() {
		// The context is cast to Activity, so constructing the dialog with any other Context
		// throws ClassCastException.
		dialogRoot = ((Activity) context).getLayoutInflater().inflate(R.layout.mx_progressdialog, null);
		progressBar = (ProgressBar) dialogRoot.findViewById(R.id.progressBar);
		progressIndicator = (TextView) dialogRoot.findViewById(R.id.progressIndicator);
		Button cancelBtn = (Button) dialogRoot.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onUploadCancelListener != null) {
					onUploadCancelListener.onCancel();
				}
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// The layout is set after super.show so it replaces the stock layout that the platform
		// dialog installs when it is first shown.
		setContentView(dialogRoot);
	}

	@Override
	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public void setIndicator(String text) {
		progressIndicator.setText(text);
	}

	public void setOnUploadCancelListener(OnUploadCancelListener onUploadCancelListener) {
		this.onUploadCancelListener = onUploadCancelListener;
	}

	public interface OnUploadCancelListener {
		public void onCancel();
	}
}
