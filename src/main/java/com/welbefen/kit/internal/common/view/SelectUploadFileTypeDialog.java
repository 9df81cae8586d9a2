/*
 * Shows a dialog offering three upload sources: image, audio and video. The image icon opens a
 * second chooser between taking a photo and picking from the media library, while audio and video
 * are handed to WBSysUtils. Any icon tap dismisses this dialog. Taking a photo first calls ready
 * to create an empty target file, then starts the camera with that file as its output. The hosting
 * Activity receives the results with request code 2 for the camera and 3 for the album picker, and
 * can read the file from targetFile.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.IOException;

public class SelectUploadFileTypeDialog extends Dialog {
	ImageView camera, audio, video;
	TextView dialog_title;
	Context mContext;
	String IMAGE_CAPTURE_NAME;
	/**
	 * Public so the activity handling the camera result can find the captured image; null when
	 * external storage was not mounted.
	 */
	public File targetFile;
	final int IMAGE_CAPTURE = 77777;
	final int IMAGE_PIC = 99999;
	final int IMAGE_CROP = 8888;
	final int REQUEST_CODE_TAKE_PICTURE = 12;

	public SelectUploadFileTypeDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mx_select_uploadfile_type_dialog);
		camera = (ImageView) findViewById(R.id.camera);
		audio = (ImageView) findViewById(R.id.audio);
		video = (ImageView) findViewById(R.id.video);
		camera.setOnClickListener(listener);
		audio.setOnClickListener(listener);
		video.setOnClickListener(listener);
	}

	/**
	 * Shared by all three icons and dispatches on the tapped view's id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.camera) {
				new MXDialog.Builder(mContext).setTitle(mContext.getString(R.string.mx_dialog_title_please_select_pic_src))
                                       .setItems(new String[] { mContext.getString(R.string.mx_dialog_option_from_camera),mContext.getString(R.string.mx_dialog_option_from_media_library) },
                                    new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (which == 0) {
                                                   MXKit.getInstance().refreshInitTimestamp();
                                                   selectImageFromCamera();
                                               } else {
                                                   selectImageFromAlbum();
                                               }
											}
                                       }).show();
			} else if (id == R.id.audio) {
				WBSysUtils.addAudio(mContext);
			} else if (id == R.id.video) {
				WBSysUtils.addVideo(mContext, 0);
			}
			// Runs for every icon, so the image-source chooser stays up after this dialog closes.
			SelectUploadFileTypeDialog.this.dismiss();
		}
	};

	public void ready(String type) {

		// For example, ready("jpg") yields the current milliseconds followed by TEMP.jpg.
		IMAGE_CAPTURE_NAME = System.currentTimeMillis() + "TEMP." + type;
		String state = Environment.getExternalStorageState();
		// Without mounted external storage, targetFile is cleared to null and no file is created.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			targetFile = null;
			return;
		}

		targetFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath(), IMAGE_CAPTURE_NAME);
		try {
			// A failed create is only logged; targetFile still points at the path.
			targetFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void selectImageFromAlbum() {
	    // Uses a custom pick action limited to this app's own package; mContext must be an
	    // Activity for the cast.
	    Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
        intent.setPackage(mContext.getPackageName());
        ((Activity) mContext).startActivityForResult(intent, 3);
	}

    public void selectImageFromCamera() {
        ready("jpg");
        // Without mounted storage there is no output file, so the camera is not started.
        if (targetFile == null) {
            return;
        }
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app is told to write the full image into targetFile; the result arrives at
        // the Activity with request code 2.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));
        ((Activity) mContext).startActivityForResult(intentFromCapture, 2);
    }
}
