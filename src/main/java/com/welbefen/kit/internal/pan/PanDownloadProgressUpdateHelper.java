package com.welbefen.kit.internal.pan;

import com.welbefen.kit.internal.pan.object.PanDownLoadProgressWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shows download progress in the list row of the file being downloaded. Rows are recycled, so
 * each ring is bound to the key (the row's content URI) it shows now. Used on the main thread.
 */
public class PanDownloadProgressUpdateHelper {

    private static PanDownloadProgressUpdateHelper instance;

    private final Map<String, PanDownLoadProgressWrapper> views = new HashMap<String, PanDownLoadProgressWrapper>();

    public static synchronized PanDownloadProgressUpdateHelper getInstance() {
        if (instance == null) {
            instance = new PanDownloadProgressUpdateHelper();
        }
        return instance;
    }

    /**
     * Binds the ring to the key and drops its binding to the key it showed before.
     */
    public void initView(String key, PanDownLoadProgressWrapper wrapper) {
        Iterator<Map.Entry<String, PanDownLoadProgressWrapper>> it = views.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().getProgressView() == wrapper.getProgressView()) {
                it.remove();
            }
        }
        views.put(key, wrapper);
    }

    /**
     * The ring of the key follows the download, starting from the progress reached so far.
     */
    public void start(String key) {
        PanDownLoadProgressWrapper wrapper = views.get(key);
        if (wrapper != null) {
            wrapper.setStarted(true);
            wrapper.getProgressView().setProgress(PanDownloadQueue.getInstance().getDownloadProgress(key));
        }
    }

    public void stop(String key) {
        PanDownLoadProgressWrapper wrapper = views.get(key);
        if (wrapper != null) {
            wrapper.setStarted(false);
        }
    }

    public void update(String key, int progress) {
        PanDownLoadProgressWrapper wrapper = views.get(key);
        if (wrapper != null && wrapper.isStarted()) {
            wrapper.getProgressView().setProgress(progress);
        }
    }
}
