package com.welbefen.kit.internal.pan;

import android.content.Context;
import android.os.Handler;

import com.welbefen.kit.internal.pan.object.PanUploadProgressWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shows upload progress in the list row of the file being uploaded. Rows are recycled, so each
 * bar is bound to the key (the row's content URI) it shows now.
 */
public class PanUploadProgressUpdateHelper {

    private static PanUploadProgressUpdateHelper instance;

    private final Map<String, PanUploadProgressWrapper> views = new HashMap<String, PanUploadProgressWrapper>();

    public static synchronized PanUploadProgressUpdateHelper getInstance() {
        if (instance == null) {
            instance = new PanUploadProgressUpdateHelper();
        }
        return instance;
    }

    /**
     * Binds the bar to the key and drops its binding to the key it showed before.
     */
    public synchronized void initView(String key, PanUploadProgressWrapper wrapper) {
        Iterator<Map.Entry<String, PanUploadProgressWrapper>> it = views.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().getProgressBar() == wrapper.getProgressBar()) {
                it.remove();
            }
        }
        views.put(key, wrapper);
    }

    /**
     * The bar of the key follows the upload, starting from the progress reached so far.
     */
    public synchronized void start(String key) {
        PanUploadProgressWrapper wrapper = views.get(key);
        if (wrapper != null) {
            wrapper.setStarted(true);
            wrapper.getProgressBar().setProgress(Math.max(0, PanUploadQueue.getInstance().getUploadProgress(key)));
        }
    }

    public synchronized void stop(String key) {
        PanUploadProgressWrapper wrapper = views.get(key);
        if (wrapper != null) {
            wrapper.setStarted(false);
        }
    }

    /**
     * May be called from the upload thread; the bar is set on the main thread.
     */
    public void update(Context context, final String key, final int progress) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (PanUploadProgressUpdateHelper.this) {
                    PanUploadProgressWrapper wrapper = views.get(key);
                    if (wrapper != null && wrapper.isStarted()) {
                        wrapper.getProgressBar().setProgress(progress);
                    }
                }
            }
        });
    }
}
