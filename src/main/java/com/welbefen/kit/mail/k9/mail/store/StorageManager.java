package com.welbefen.kit.mail.k9.mail.store;

import android.content.Context;

import java.io.File;

/**
 * Where the accounts' databases and attachment files are kept. The app's internal storage is
 * the one storage provider ("InternalStorage").
 */
public class StorageManager {
    public static final String INTERNAL_STORAGE = "InternalStorage";
    private static StorageManager sInstance;
    private final Context mContext;

    private StorageManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized StorageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StorageManager(context);
        }
        return sInstance;
    }

    private File getRoot(String providerId) {
        return mContext.getDatabasePath(INTERNAL_STORAGE).getParentFile();
    }

    public File getDatabase(String accountUuid, String providerId) {
        return new File(getRoot(providerId), accountUuid + ".db");
    }

    public File getAttachmentDirectory(String accountUuid, String providerId) {
        return new File(getRoot(providerId), accountUuid + ".db_att");
    }

    /**
     * True when the storage directory exists or can be made.
     */
    public boolean isReady(String providerId) {
        File root = getRoot(providerId);
        return root.isDirectory() || root.mkdirs();
    }
}
