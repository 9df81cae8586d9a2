/*
 * Opens one account's SQLite file, upgrades its schema, runs callbacks against it and deletes it
 * with the account's attachment files, all through StorageManager paths built from the uuid and
 * storage provider id. open must run before execute, because execute works on the handle that open
 * stores in mDb. Every public method that touches the database is synchronized on the instance, so
 * open, execute and delete never overlap. Callbacks report checked failures by throwing
 * WrappedException, and execute turns that back into a MessagingException.
 */
package com.welbefen.kit.mail.k9.mail.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.welbefen.kit.mail.k9.mail.MessagingException;

import java.io.File;

/**
 * The SQLite database of one account's local store. Work runs one callback at a time.
 */
public class LockableDatabase {

    public interface DbCallback<T> {
        T doDbWork(SQLiteDatabase db) throws WrappedException, MessagingException;
    }

    /**
     * Carries a checked exception out of a callback; execute rethrows its cause.
     */
    public static class WrappedException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public WrappedException(Exception cause) {
            super(cause);
        }
    }

    public interface SchemaDefinition {
        int getVersion();

        /**
         * Brings the database to getVersion() and sets that version.
         */
        void doDbUpgrade(SQLiteDatabase db);
    }

    private final Context mContext;
    private final String mUuid;
    private final SchemaDefinition mSchemaDefinition;
    /**
     * Passed with the uuid to StorageManager, so it must be set before open or delete to reach the
     * right files.
     */
    private String mStorageProviderId;
    private SQLiteDatabase mDb;

    public LockableDatabase(Context context, String uuid, SchemaDefinition schemaDefinition) {
        mContext = context;
        mUuid = uuid;
        mSchemaDefinition = schemaDefinition;
    }

    public void setStorageProviderId(String storageProviderId) {
        mStorageProviderId = storageProviderId;
    }

    public String getStorageProviderId() {
        return mStorageProviderId;
    }

    public synchronized void open() throws MessagingException {
        File file = StorageManager.getInstance(mContext).getDatabase(mUuid, mStorageProviderId);
        // openOrCreateDatabase needs the parent directory to exist; the result of mkdirs is
        // ignored because it is false when the directory is already there.
        file.getParentFile().mkdirs();
        try {
            mDb = SQLiteDatabase.openOrCreateDatabase(file, null);
        } catch (SQLiteException e) {
            throw new MessagingException("Unable to open database " + file, e);
        }
        // The upgrade runs only on a mismatch, so a current database skips it; doDbUpgrade must
        // leave the version equal to getVersion(), or every open runs it again.
        if (mDb.getVersion() != mSchemaDefinition.getVersion()) {
            mSchemaDefinition.doDbUpgrade(mDb);
        }
    }

    /**
     * Runs the callback, inside a transaction when asked, and returns its result.
     */
    public synchronized <T> T execute(boolean transactional, DbCallback<T> callback) throws MessagingException {
        if (transactional) {
            mDb.beginTransaction();
        }
        try {
            T result = callback.doDbWork(mDb);
            if (transactional) {
                // Marked successful only after the callback returns normally, so any exception
                // lets endTransaction in the finally block roll the work back.
                mDb.setTransactionSuccessful();
            }
            return result;
        } catch (WrappedException e) {
            Throwable cause = e.getCause();
            // A wrapped MessagingException is rethrown as it is, and any other cause is wrapped
            // with its own message; runtime exceptions other than WrappedException pass through
            // unchanged.
            throw cause instanceof MessagingException ? (MessagingException) cause
                    : new MessagingException(cause.getMessage(), cause);
        } finally {
            if (transactional) {
                mDb.endTransaction();
            }
        }
    }

    /**
     * Closes the database and deletes it with the account's attachment files.
     */
    public synchronized void delete() {
        if (mDb != null) {
            // Closed first so the file is not held open while deleteDatabase removes it.
            mDb.close();
        }
        StorageManager storageManager = StorageManager.getInstance(mContext);
        SQLiteDatabase.deleteDatabase(storageManager.getDatabase(mUuid, mStorageProviderId));
        File[] files = storageManager.getAttachmentDirectory(mUuid, mStorageProviderId).listFiles();
        // listFiles gives null when the directory is missing, so an account with no attachments
        // skips the loop; only direct files are removed, and File.delete on the directory below
        // succeeds only once it is empty.
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        storageManager.getAttachmentDirectory(mUuid, mStorageProviderId).delete();
    }
}
