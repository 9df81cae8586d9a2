/*
 * Answers every query by URI. The Contacts URI gets the two people. Any other URI gets a cursor
 * holding one number column, filled only for the selection that names contact 1. Inserts to the
 * Data URI are appended to the static list, and every insert gets back a made-up row URI.
 */
package com.welbefen.kit.internal.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import testsupport.QueryProvider;

/** The phone's address book, as its contacts provider answers: two people, one with a number; it keeps the rows written to it. */
public class PhoneBook extends QueryProvider {
    /** The data rows (name, number…) written since install(). */
    public static final List<ContentValues> written = new ArrayList<>();

    public static void install() {
        // The list is static, so clearing it keeps rows from an earlier test out.
        written.clear();
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            people.addRow(new Object[]{"1", "王五", 1});
            people.addRow(new Object[]{"2", "赵六", 0});
            return people;
        }
        // Any URI other than Contacts, the phone URI included, gets this one-column cursor.
        MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
        // The selection is compared as an exact string, "contact_id=1" in form; a placeholder
        // selection such as "contact_id=?" with args gets an empty cursor.
        if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=1").equals(selection)) {
            phones.addRow(new Object[]{"138 0000 1111"});
        }
        return phones;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
            written.add(values);
        }
        // The id is the list size plus 10: the first Data insert returns the URI with /11. An
        // insert to any other URI gets the same kind of URI but does not grow the list.
        return ContentUris.withAppendedId(uri, written.size() + 10);
    }
}
