package com.welbefen.kit.mail.k9.mail.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.mail.k9.mail.Folder;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LockableDatabase.WrappedException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The account's messages kept on the device: folders, message envelopes, flags and text, and
 * attachment descriptions. Attachment contents are files in the attachment directory, named by
 * attachment id, written when an attachment is downloaded.
 */
public class LocalStore {
    private static final int DB_VERSION = 1;
    private static final String MESSAGE_COLS = "id, uid, subject, sender_list, to_list, cc_list, date, read, "
            + "attachment_count, preview, text_content";

    private final Account mAccount;
    private final Context mContext;
    private final LockableDatabase database;

    public LocalStore(Account account, Context context) throws MessagingException {
        mAccount = account;
        mContext = context.getApplicationContext();
        database = new LockableDatabase(mContext, account.getUuid(), new StoreSchemaDefinition());
        database.setStorageProviderId(account.getLocalStorageProviderId());
        database.open();
    }

    public LockableDatabase getDatabase() {
        return database;
    }

    public File getAttachmentFile(long attachmentId) {
        File dir = StorageManager.getInstance(mContext).getAttachmentDirectory(mAccount.getUuid(),
                database.getStorageProviderId());
        dir.mkdirs();
        return new File(dir, Long.toString(attachmentId));
    }

    public void delete() {
        database.delete();
    }

    public LocalFolder getFolder(String name) {
        return new LocalFolder(name);
    }

    public LocalFolder getFolderById(long id) throws MessagingException {
        LocalFolder folder = new LocalFolder(id);
        folder.open(Folder.OPEN_MODE_RO);
        return folder;
    }

    /**
     * All folders by name.
     */
    public List<LocalFolder> getFolders() throws MessagingException {
        return database.execute(false, db -> {
            List<LocalFolder> folders = new ArrayList<LocalFolder>();
            Cursor c = db.rawQuery("SELECT id, name FROM folders ORDER BY name", null);
            while (c.moveToNext()) {
                LocalFolder folder = new LocalFolder(c.getString(1));
                folder.mId = c.getLong(0);
                folders.add(folder);
            }
            c.close();
            return folders;
        });
    }

    /**
     * The attachment with this id, or null.
     */
    public LocalAttachmentBodyPart getAttachment(long attachmentId) throws MessagingException {
        List<LocalAttachmentBodyPart> parts = queryAttachments("id = ?", attachmentId);
        return parts.isEmpty() ? null : parts.get(0);
    }

    private List<LocalAttachmentBodyPart> queryAttachments(final String where, final long arg) throws MessagingException {
        return database.execute(false, db -> {
            List<LocalAttachmentBodyPart> parts = new ArrayList<LocalAttachmentBodyPart>();
            Cursor c = db.rawQuery("SELECT id, name, mime_type, size, content_id, part_index FROM attachments WHERE "
                    + where + " ORDER BY part_index", new String[] { Long.toString(arg) });
            while (c.moveToNext()) {
                parts.add(new LocalAttachmentBodyPart(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3),
                        c.getString(4), c.getInt(5)));
            }
            c.close();
            return parts;
        });
    }

    public class StoreSchemaDefinition implements LockableDatabase.SchemaDefinition {
        @Override
        public int getVersion() {
            return DB_VERSION;
        }

        @Override
        public void doDbUpgrade(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS folders");
            db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY, name TEXT UNIQUE, last_updated INTEGER)");
            db.execSQL("DROP TABLE IF EXISTS messages");
            db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY, folder_id INTEGER, uid TEXT, subject TEXT, "
                    + "date INTEGER, flags TEXT, sender_list TEXT, to_list TEXT, cc_list TEXT, bcc_list TEXT, "
                    + "reply_to_list TEXT, attachment_count INTEGER, internal_date INTEGER, message_id TEXT, "
                    + "preview TEXT, text_content TEXT, deleted INTEGER DEFAULT 0, read INTEGER DEFAULT 0, "
                    + "flagged INTEGER DEFAULT 0, answered INTEGER DEFAULT 0, forwarded INTEGER DEFAULT 0, "
                    + "empty INTEGER DEFAULT 0, UNIQUE (folder_id, uid))");
            db.execSQL("DROP TABLE IF EXISTS threads");
            db.execSQL("CREATE TABLE threads (id INTEGER PRIMARY KEY, message_id INTEGER, root INTEGER, parent INTEGER)");
            db.execSQL("DROP TABLE IF EXISTS attachments");
            db.execSQL("CREATE TABLE attachments (id INTEGER PRIMARY KEY, message_id INTEGER, name TEXT, "
                    + "mime_type TEXT, size INTEGER, content_id TEXT, part_index INTEGER)");
            db.setVersion(DB_VERSION);
        }
    }

    public class LocalFolder extends Folder {
        private long mId = -1;
        private String mName;

        public LocalFolder(String name) {
            mName = name;
        }

        public LocalFolder(long id) {
            mId = id;
        }

        /**
         * Reads the folder's id and name; throws when the folder is not in the store.
         */
        public void open(int mode) throws MessagingException {
            database.execute(false, db -> {
                Cursor c = mId != -1
                        ? db.rawQuery("SELECT id, name FROM folders WHERE id = ?", new String[] { Long.toString(mId) })
                        : db.rawQuery("SELECT id, name FROM folders WHERE name = ?", new String[] { mName });
                try {
                    if (!c.moveToFirst()) {
                        throw new WrappedException(new MessagingException("Folder not found: " + (mName != null ? mName : mId)));
                    }
                    mId = c.getLong(0);
                    mName = c.getString(1);
                } finally {
                    c.close();
                }
                return null;
            });
        }

        /**
         * Adds the folder to the store if it is not there, then opens it.
         */
        public void create() throws MessagingException {
            database.execute(false, db -> {
                ContentValues cv = new ContentValues();
                cv.put("name", mName);
                db.insertWithOnConflict("folders", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                return null;
            });
            open(OPEN_MODE_RW);
        }

        public long getId() {
            return mId;
        }

        @Override
        public String getName() {
            return mName;
        }

        public Account getAccount() {
            return mAccount;
        }

        @Override
        public Message getMessage(String uid) throws MessagingException {
            List<Message> messages = queryMessages("uid = ?", uid);
            return messages.isEmpty() ? null : messages.get(0);
        }

        /**
         * The folder's messages, newest first.
         */
        public List<Message> getMessages() throws MessagingException {
            return queryMessages(null, null);
        }

        private List<Message> queryMessages(final String where, final String arg) throws MessagingException {
            return database.execute(false, db -> {
                List<Message> messages = new ArrayList<Message>();
                Cursor c = db.rawQuery("SELECT " + MESSAGE_COLS + " FROM messages WHERE folder_id = ? AND deleted = 0"
                        + (where != null ? " AND " + where : "") + " ORDER BY date DESC",
                        where != null ? new String[] { Long.toString(mId), arg } : new String[] { Long.toString(mId) });
                while (c.moveToNext()) {
                    messages.add(new Message(c.getLong(0), c.getString(1), this, c.getString(2),
                            Address.unpack(c.getString(3)), Address.unpack(c.getString(4)), Address.unpack(c.getString(5)),
                            new Date(c.getLong(6)), c.getInt(7) == 1, c.getInt(8), c.getString(9), c.getString(10)));
                }
                c.close();
                return messages;
            });
        }

        public List<String> getUids() throws MessagingException {
            return database.execute(false, db -> {
                List<String> uids = new ArrayList<String>();
                Cursor c = db.rawQuery("SELECT uid FROM messages WHERE folder_id = ?", new String[] { Long.toString(mId) });
                while (c.moveToNext()) {
                    uids.add(c.getString(0));
                }
                c.close();
                return uids;
            });
        }

        public int getUnreadMessageCount() throws MessagingException {
            return database.execute(false, db -> {
                Cursor c = db.rawQuery("SELECT COUNT(*) FROM messages WHERE folder_id = ? AND deleted = 0 AND read = 0",
                        new String[] { Long.toString(mId) });
                try {
                    return c.moveToFirst() ? c.getInt(0) : 0;
                } finally {
                    c.close();
                }
            });
        }

        /**
         * Stores a message (values of the messages table without folder_id) and its attachment
         * descriptions (name, mime_type, size, content_id, part_index); returns its id.
         */
        public long storeMessage(final ContentValues message, final List<ContentValues> attachments)
                throws MessagingException {
            return database.execute(true, db -> {
                message.put("folder_id", mId);
                long id = db.insertOrThrow("messages", null, message);
                for (ContentValues attachment : attachments) {
                    attachment.put("message_id", id);
                    db.insert("attachments", null, attachment);
                }
                return id;
            });
        }

        /**
         * Sets a flag column ("read", "flagged", "answered", "forwarded", "deleted") of a message.
         */
        public void setFlag(final String uid, final String flagColumn, final boolean value) throws MessagingException {
            database.execute(false, db -> {
                ContentValues cv = new ContentValues();
                cv.put(flagColumn, value ? 1 : 0);
                db.update("messages", cv, "folder_id = ? AND uid = ?", new String[] { Long.toString(mId), uid });
                return null;
            });
        }

        /**
         * Removes messages and their attachments from the store.
         */
        public void destroyMessages(final List<String> uids) throws MessagingException {
            database.execute(true, db -> {
                for (String uid : uids) {
                    Cursor c = db.rawQuery("SELECT a.id FROM attachments a JOIN messages m ON a.message_id = m.id "
                            + "WHERE m.folder_id = ? AND m.uid = ?", new String[] { Long.toString(mId), uid });
                    while (c.moveToNext()) {
                        getAttachmentFile(c.getLong(0)).delete();
                        db.delete("attachments", "id = ?", new String[] { Long.toString(c.getLong(0)) });
                    }
                    c.close();
                    db.delete("messages", "folder_id = ? AND uid = ?", new String[] { Long.toString(mId), uid });
                }
                return null;
            });
        }

        public List<LocalAttachmentBodyPart> getAttachments(Message message) throws MessagingException {
            return queryAttachments("message_id = ?", message.getId());
        }
    }

    /**
     * One attachment of a stored message. Its headers are given back as stored: content type with
     * name, disposition with file name and size.
     */
    public static class LocalAttachmentBodyPart {
        private final long mAttachmentId;
        private final String mName;
        private final String mMimeType;
        private final long mSize;
        private final String mContentId;
        private final int mPartIndex;

        LocalAttachmentBodyPart(long attachmentId, String name, String mimeType, long size, String contentId,
                int partIndex) {
            mAttachmentId = attachmentId;
            mName = name;
            mMimeType = mimeType;
            mSize = size;
            mContentId = contentId;
            mPartIndex = partIndex;
        }

        public long getAttachmentId() {
            return mAttachmentId;
        }

        public String getName() {
            return mName;
        }

        public long getSize() {
            return mSize;
        }

        public String getMimeType() throws MessagingException {
            return mMimeType;
        }

        public String getContentType() throws MessagingException {
            return mMimeType + "; name=\"" + mName + "\"";
        }

        public String getDisposition() throws MessagingException {
            return "attachment; filename=\"" + mName + "\"; size=" + mSize;
        }

        /**
         * Only "Content-ID" is kept.
         */
        public String getHeader(String name) throws MessagingException {
            return "Content-ID".equalsIgnoreCase(name) ? mContentId : null;
        }

        /**
         * The position of the attachment among the message's attachments, as found on the server.
         */
        public int getPartIndex() {
            return mPartIndex;
        }
    }
}
