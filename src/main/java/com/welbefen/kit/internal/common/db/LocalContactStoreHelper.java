/*
 * Looks up a caller's name, department and title in a per-identity local contacts SQLite database.
 * One shared instance caches a readable database per current identity id, opening it through
 * LocalContactDbAccess the first time that identity is seen. Every getInstance call also makes
 * sure the current identity's database is cached. queryLocalContact picks one of three lookups by
 * which number parts are given and maps the first row into a CallRemindContact. close releases the
 * last-opened access object and drops the shared instance.
 */
package com.welbefen.kit.internal.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welbefen.kit.internal.common.bean.CallRemindContact;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import java.util.HashMap;

public class LocalContactStoreHelper {

    /**
     *    本地联系人
     */
    private static final String TABLE_LOCAL_CONTACT_LIST = "contacts";
    private static final String TABLE_LOCAL_DEPT_LIST = "departments";

    /**
     * Holds only the access object opened most recently; opening another identity's database
     * replaces it.
     */
    private static LocalContactDbAccess db;

    private static LocalContactStoreHelper uniqueInstance = null;

    // Readable databases keyed by identity id
    private HashMap<String, SQLiteDatabase> sqLiteDatabaseMap = new HashMap<>();

    private LocalContactStoreHelper() {

    }

    public static LocalContactStoreHelper getInstance(Context context) {
        synchronized (LocalContactStoreHelper.class) {
            if (uniqueInstance == null) {
                synchronized (LocalContactStoreHelper.class) {
                    uniqueInstance = new LocalContactStoreHelper();
                }
            }
            // Runs on every call, not just on creation, so a later query for the current identity
            // finds its database already cached.
            uniqueInstance.getReadDatabase(context);
            return uniqueInstance;
        }
    }

    private SQLiteDatabase getReadDatabase(Context context) {
        int identityID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        // The key is the id as text, e.g. id 42 gives "42"; a hit reuses the open database without
        // building another access object.
        SQLiteDatabase sqLiteDatabase = sqLiteDatabaseMap.get(String.valueOf(identityID));
        if (sqLiteDatabase == null) {
            db = new LocalContactDbAccess(context, identityID);
            sqLiteDatabase = db.getReadableDatabase();
            sqLiteDatabaseMap.put(String.valueOf(identityID), sqLiteDatabase);
        }
        return sqLiteDatabase;
    }

    public void close() {
        synchronized (uniqueInstance) {
            if (db != null) {
                db.close();
                db = null;
            }
            // The next getInstance builds a fresh instance with an empty cache.
            uniqueInstance = null;
        }
    }


    /**
     * The column names match the SELECT aliases; dept_name comes from departments.name and is null
     * when the LEFT JOIN finds no department.
     */
    private void getLocalContactValues(CallRemindContact contact, Cursor cursor) {
        contact.setName(cursor.getString(cursor.getColumnIndex("name")));
        contact.setDept_id(cursor.getInt(cursor.getColumnIndex("dept_id")));
        contact.setDept_name(cursor.getString(cursor.getColumnIndex("dept_name")));
        contact.setTitle(cursor.getString(cursor.getColumnIndex("title")));
    }

    public CallRemindContact queryLocalContact(Context context, String cellVoice, String areaCode, String phoneNumber) {
        SQLiteDatabase db = this.getReadDatabase(context);

        if (db == null) {
            return null;
        }

        CallRemindContact contact = null;
        Cursor cursor = null;

        // A non-empty cellVoice wins; otherwise a non-empty areaCode is matched with phoneNumber
        // against workvoice or preferred_mobile; otherwise phoneNumber alone. E.g. cellVoice ""
        // and areaCode "010" take the second query. Each query skips contacts whose dept_id is
        // empty and returns at most one row.
        if (cellVoice != null && !"".equals(cellVoice)){
            cursor = db.rawQuery("SELECT contacts.name, contacts.dept_id, departments.name AS dept_name, contacts.title FROM contacts LEFT JOIN departments ON contacts.dept_id = departments.id WHERE contacts.dept_id <> '' AND contacts.cellvoice = ? LIMIT 1", new String[]{cellVoice});
        } else if (areaCode != null && !"".equals(areaCode)){
            cursor = db.rawQuery("SELECT contacts.name, contacts.dept_id, departments.name AS dept_name, contacts.title FROM contacts LEFT JOIN departments ON contacts.dept_id = departments.id WHERE contacts.dept_id <> '' AND contacts.area_code = ? AND ( contacts.workvoice = ? OR contacts.preferred_mobile = ? ) LIMIT 1", new String[]{areaCode,  phoneNumber, phoneNumber});
        } else {
            cursor = db.rawQuery("SELECT contacts.name, contacts.dept_id, departments.name AS dept_name, contacts.title FROM contacts LEFT JOIN departments ON contacts.dept_id = departments.id WHERE contacts.dept_id <> '' AND ( contacts.workvoice = ? OR contacts.preferred_mobile = ? ) LIMIT 1", new String[]{phoneNumber, phoneNumber});

        }

        // With no matching row the result stays null; the cursor is closed in both cases.
        if (cursor.moveToFirst()) {
            contact = new CallRemindContact();
            getLocalContactValues(contact, cursor);
        }

        cursor.close();

        return contact;
    }

}
