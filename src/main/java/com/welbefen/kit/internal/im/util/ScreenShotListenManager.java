/*
 * Detects screenshots by observing the internal and external image stores of the media provider.
 * startListen registers one observer per store, and both deliver changes on the main thread. Each
 * change queries that store for its newest row and passes the row's path to the listener if the
 * row was added within ten seconds and the path holds a screenshot keyword. lastPath is shared by
 * both observers and keeps the same file from being reported twice. stopListen unregisters both
 * observers and clears lastPath.
 */
package com.welbefen.kit.internal.im.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store while a chat screen is open and reports each new screenshot: an image
 * added in the last few seconds whose path names a screenshot folder or file.
 */
public class ScreenShotListenManager {

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    /**
     * Matched against the lower-cased path, so "/DCIM/Screenshots/a.png" hits "screenshot".
     */
    private static final String[] KEYWORDS = { "screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture",
            "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap", "截屏" };
    /**
     * Older newest rows are ignored, so a store change that adds no fresh image reports nothing.
     */
    private static final long MAX_AGE_MS = 10 * 1000;

    private final Context context;
    private OnScreenShotListener listener;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private String tagActivtiy;
    private ContentObserver internalObserver;
    private ContentObserver externalObserver;
    private String lastPath;

    private ScreenShotListenManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public String getTagActivtiy() {
        return tagActivtiy;
    }

    public void setTagActivtiy(String tagActivtiy) {
        this.tagActivtiy = tagActivtiy;
    }

    /**
     * Each call registers two new observers and overwrites the fields, so stopListen can only
     * unregister the latest pair; pair every start with a stop.
     */
    public void startListen() {
        // The observers' onChange runs on the main looper, so each provider query in
        // handleMediaChange runs on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        internalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        externalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver);
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver);
    }

    public void stopListen() {
        if (internalObserver != null) {
            context.getContentResolver().unregisterContentObserver(internalObserver);
            internalObserver = null;
        }
        if (externalObserver != null) {
            context.getContentResolver().unregisterContentObserver(externalObserver);
            externalObserver = null;
        }
        // Clearing lastPath lets the same file be reported again after listening restarts.
        lastPath = null;
    }

    /**
     * Reads the newest image of the changed store and reports it once if it is a fresh screenshot.
     */
    private void handleMediaChange(Uri contentUri) {
        String[] projection = { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED };
        Cursor cursor = null;
        try {
            // Sorted by DATE_ADDED descending, so the first row is the newest image in this store.
            cursor = context.getContentResolver().query(contentUri, projection, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            // DATE_ADDED is in seconds. A row added 12 s ago gives a gap of 12000 ms, which is
            // over MAX_AGE_MS, so it is skipped.
            long addedMs = cursor.getLong(1) * 1000;
            // One shot can trigger both observers or several changes; the lastPath check reports
            // it only once.
            if (path == null || path.equals(lastPath) || System.currentTimeMillis() - addedMs > MAX_AGE_MS) {
                return;
            }
            String lower = path.toLowerCase();
            for (String keyword : KEYWORDS) {
                if (lower.contains(keyword)) {
                    // Recorded before the listener call, so the path stays reported even when no
                    // listener is set.
                    lastPath = path;
                    if (listener != null) {
                        listener.onShot(path);
                    }
                    return;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Keeps the store it watches, so the change handler queries that same store.
     */
    private class MediaObserver extends ContentObserver {
        private final Uri contentUri;

        MediaObserver(Uri contentUri, Handler handler) {
            super(handler);
            this.contentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            handleMediaChange(contentUri);
        }
    }
}
