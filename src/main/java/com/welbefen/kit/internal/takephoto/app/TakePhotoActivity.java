package com.welbefen.kit.internal.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.takephoto.model.TException;
import com.welbefen.kit.internal.takephoto.model.TResult;

/**
 * A screen that takes photos: getTakePhoto().onPickFromCapture(uri) opens the camera, and the
 * photo comes back to takeSuccess. Subclasses that handle results call super.onActivityResult.
 */
public class TakePhotoActivity extends BaseActivity {

    private static final String KEY_OUTPUT_URI = "takephoto_output_uri";

    private TakePhoto takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may outlive this screen; the file it writes to is kept across recreation.
        if (savedInstanceState != null && savedInstanceState.getParcelable(KEY_OUTPUT_URI) != null) {
            getTakePhoto().setOutputUri((Uri) savedInstanceState.getParcelable(KEY_OUTPUT_URI));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (takePhoto != null && takePhoto.getOutputUri() != null) {
            outState.putParcelable(KEY_OUTPUT_URI, takePhoto.getOutputUri());
        }
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhoto(this);
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TakePhoto.REQUEST_CAPTURE || resultCode != RESULT_OK) {
            return;
        }
        try {
            takeSuccess(getTakePhoto().onCaptureResult());
        } catch (TException e) {
            WBSysUtils.toast(this, e.getDetailMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * The photo was taken; subclasses use it.
     */
    public void takeSuccess(TResult result) {
    }
}
