/*
 * Starts the camera app with an output URI and keeps that URI. After the result, it turns the URI
 * into a readable file path wrapped in a TResult. The URI has to survive between onPickFromCapture
 * and onCaptureResult, which is why getOutputUri and setOutputUri let the hosting screen save and
 * restore it.
 */
package com.welbefen.kit.internal.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import android.widget.Toast;

import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.takephoto.model.TException;
import com.welbefen.kit.internal.takephoto.model.TExceptionType;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.internal.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Takes a photo with the camera app into a given file (a file: URI, or a content: URI such as a
 * FileProvider's) and hands back the path of the photo.
 */
public class TakePhoto {

    /**
     * Request code the host matches in onActivityResult to route the camera's result here.
     */
    static final int REQUEST_CAPTURE = 0x5a01;

    private final Activity activity;

    /**
     * Where the camera was told to write; null until onPickFromCapture or a restore, and
     * onCaptureResult fails while it is null.
     */
    private Uri outputUri;

    TakePhoto(Activity activity) {
        this.activity = activity;
    }

    public void onPickFromCapture(Uri outputUri) {
        this.outputUri = outputUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Lets the camera app read and write a content: URI owned by this app; without the grant
        // it could not write there.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // With no camera app, the user gets a toast instead of an exception, and outputUri is
            // still kept.
            WBSysUtils.toast(activity, TExceptionType.TYPE_NO_CAMERA.getStringValue(), Toast.LENGTH_SHORT);
        }
    }

    Uri getOutputUri() {
        return outputUri;
    }

    void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    /**
     * The photo the camera wrote: a file: URI gives its own path; other URIs are copied into the
     * app's cache.
     */
    TResult onCaptureResult() throws TException {
        if (outputUri == null) {
            throw new TException(TExceptionType.TYPE_WRITE_FAIL);
        }
        String path;
        if ("file".equals(outputUri.getScheme())) {
            path = outputUri.getPath();
        } else {
            // The millisecond timestamp keeps copies of successive photos apart in the cache
            // directory.
            File copy = new File(activity.getCacheDir(), "takephoto_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = activity.getContentResolver().openInputStream(outputUri);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int len;
                // Copies in 8 KB chunks until read returns -1 at end of stream; any failure,
                // including a null stream, becomes TYPE_WRITE_FAIL.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (Exception e) {
                throw new TException(TExceptionType.TYPE_WRITE_FAIL);
            }
            path = copy.getAbsolutePath();
        }
        // Catches a camera that returned OK without writing the file behind a file: URI.
        if (!new File(path).exists()) {
            throw new TException(TExceptionType.TYPE_WRITE_FAIL);
        }
        ArrayList<TImage> images = new ArrayList<TImage>();
        images.add(new TImage(path));
        return new TResult(images);
    }
}
