/*
 * Small working replacement of tus-android-client (io.tus.android.client), written from the project's
 * callers: an upload of a file (tus-java-client's TusUpload of the file, whose fingerprint is its path
 * and size, so the same file resumes) with the file's name as metadata.
 */
package io.tus.android.client;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import io.tus.java.client.TusUpload;

public class TusAndroidUpload extends TusUpload {

    public TusAndroidUpload(File file, Context context) throws FileNotFoundException {
        super(file);
        Map<String, String> metadata = new HashMap<>();
        metadata.put("filename", file.getName());
        setMetadata(metadata);
    }
}
