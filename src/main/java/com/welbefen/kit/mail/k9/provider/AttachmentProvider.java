/*
 * Serves downloaded attachment files and their metadata to other apps through content URIs,
 * read-only. Each call finds the account by the first path segment through Preferences and the
 * attachment by the numeric second segment in that account's LocalStore. openFile streams the
 * file, while getType and query read the LocalAttachmentBodyPart. Insert, delete and update all
 * throw UnsupportedOperationException.
 */
package com.welbefen.kit.mail.k9.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.mail.store.LocalStore.LocalAttachmentBodyPart;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Gives read access to downloaded attachments: content://<package>.mail.attachmentprovider/
 * <account uuid>/<attachment id>/RAW (or /VIEW for viewers). Opening an attachment not
 * downloaded yet fails with FileNotFoundException.
 */
public class AttachmentProvider extends ContentProvider {

    private static Uri.Builder base(Account account, long id) {
        // The uuid and id become path segments 0 and 1, which store and attachment read back; the
        // third segment, RAW or VIEW, is not read by any method here, so both URIs reach the same
        // file.
        return new Uri.Builder().scheme("content").authority(MXMail.app.getPackageName() + ".mail.attachmentprovider")
                .appendPath(account.getUuid()).appendPath(Long.toString(id));
    }

    public static Uri getAttachmentUri(Account account, long id) {
        return base(account, id).appendPath("RAW").build();
    }

    public static Uri getAttachmentUriForViewing(Account account, long id) {
        return base(account, id).appendPath("VIEW").build();
    }

    @Override
    public boolean onCreate() {
        // No setup is needed because every call looks up its account through Preferences.
        return true;
    }

    private LocalStore store(Uri uri) throws MessagingException {
        Account account = Preferences.getPreferences(getContext()).getAccount(uri.getPathSegments().get(0));
        if (account == null) {
            throw new MessagingException("No account " + uri.getPathSegments().get(0));
        }
        return account.getLocalStore();
    }

    private LocalAttachmentBodyPart attachment(Uri uri) {
        try {
            // A non-numeric id segment throws NumberFormatException, which this catch does not
            // handle; only a MessagingException, such as an unknown account, becomes null.
            return store(uri).getAttachment(Long.parseLong(uri.getPathSegments().get(1)));
        } catch (MessagingException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        try {
            file = store(uri).getAttachmentFile(Long.parseLong(uri.getPathSegments().get(1)));
        } catch (MessagingException e) {
            // A missing account is reported as FileNotFoundException, because openFile may only
            // throw that checked exception.
            throw new FileNotFoundException(e.getMessage());
        }
        if (!file.exists()) {
            throw new FileNotFoundException(uri + " is not downloaded");
        }
        // The requested mode is ignored; the descriptor is always read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        LocalAttachmentBodyPart part = attachment(uri);
        try {
            // Null for an unknown account or attachment, and when the MIME type cannot be read.
            return part != null ? part.getMimeType() : null;
        } catch (MessagingException e) {
            return null;
        }
    }

    /**
     * Name and size of the attachment, for apps that open it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LocalAttachmentBodyPart part = attachment(uri);
        // The projection, selection and sort arguments are ignored; the cursor always has these
        // two columns and has zero rows when the attachment is not found.
        MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
        if (part != null) {
            cursor.addRow(new Object[] { part.getName(), part.getSize() });
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
