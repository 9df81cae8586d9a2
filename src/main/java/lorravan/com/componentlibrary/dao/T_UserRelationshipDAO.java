/*
 * Writes and reads org_user_contact, the people a user keeps as contacts. insert takes column
 * names plus rows of values, and getContacts returns one T_UserRelationship for each contact_id of
 * a user.
 */
package lorravan.com.componentlibrary.dao;

import android.content.ContentValues;
import android.content.Context;

import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.entity.T_UserRelationship;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 常用联系人表 org_user_contact(user_id 的联系人 contact_id)。
 */
public class T_UserRelationshipDAO {

    private static final String TABLE_NAME = "org_user_contact";

    private SQLiteDatabase db;

    public T_UserRelationshipDAO(Context context) {
        db = DBCipherManager.getInstance(context).db;
    }

    /**
     * 按列名 culumn 写入每一行 culumnValueArray(同一主键已有时替换)
     */
    public void insert(String[] culumn, ArrayList<String[]> culumnValueArray) {
        // Each array is one row whose values pair with culumn by index, so every array must be at
        // least culumn.length long.
        for (String[] str : culumnValueArray) {
            ContentValues value = new ContentValues();
            for (int row = 0; row < culumn.length; row++) {
                value.put(culumn[row], str[row]);
            }
            // replace deletes any row that conflicts on a unique key before inserting. Each row is
            // its own write, with no transaction around the loop.
            db.replace(TABLE_NAME, null, value);
        }
    }

    /**
     * userId 的常用联系人(人员详情据此判断是否已是联系人)
     */
    public ArrayList<T_UserRelationship> getContacts(String userId) {
        ArrayList<T_UserRelationship> contacts = new ArrayList<>();
        Cursor cur = db.rawQuery("SELECT contact_id FROM " + TABLE_NAME + " WHERE user_id = ?", new String[]{userId});
        while (cur.moveToNext()) {
            T_UserRelationship contact = new T_UserRelationship();
            contact.setUserId(userId);
            // CUserId holds the contact's id, and userId holds the owner that was passed in.
            contact.setCUserId(cur.getString(0));
            contacts.add(contact);
        }
        cur.close();
        return contacts;
    }
}
