/*
 * Stores author records in the author_info table of the plain SQLite database that DBHelper opens,
 * and reads them back as arrays. Each method gets a database from the shared helper, works on it
 * and closes it before returning, so no connection is held between calls. The two read methods run
 * the same full-table query and differ only in how each row is mapped onto an AuthorInfo.
 */
package lorravan.com.componentlibrary.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lorravan.com.componentlibrary.entity.AuthorInfo;

import java.util.ArrayList;
import java.util.List;

public class AuthorInfoDAOImpl implements AuthorInfoDAO {

    /**
     * The id column is not bound here, so SQLite assigns it; replace overwrites a row only when it
     * conflicts on a key or unique constraint.
     */
    private static final String SQL_INSERT = "replace into author_info(user_id,user_name,thrid_third_user_id)" +
            " values(?,?,?)";

    private static final String SQL_SELECT = "select * from author_info";

    private DBHelper mHelper = null;

    public AuthorInfoDAOImpl(Context context) {
        mHelper = new DBHelper(context);
    }
    @Override
    public boolean insertAllAuthor(AuthorInfo[] authorInfos) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // A null array throws NullPointerException here, and an empty array writes nothing. Each
        // row runs as its own statement, with no surrounding transaction.
        for(int i = 0; i<authorInfos.length; i++){
            db.execSQL(SQL_INSERT,new Object[]{authorInfos[i].getUserId(),authorInfos[i].getUserName(),authorInfos[i].getThridThirdUserId()});
        }
        db.close();
        return false;
    }

    @Override
    public AuthorInfo[] getAuthorForOaSelect() {
        SQLiteDatabase mDatabase = mHelper.getReadableDatabase();
        List<AuthorInfo> authorInfos = new ArrayList<>();
        AuthorInfo authorInfo = null;
        Cursor cursor = mDatabase.rawQuery(SQL_SELECT, null);
        while (cursor.moveToNext()) {
            authorInfo = new AuthorInfo();
            // The selection id is built from the third-party id with a U_ prefix, so a stored "42"
            // becomes "U_42". A null column becomes "U_null" through string concatenation.
            authorInfo.setUserId("U_"+cursor.getString(cursor.getColumnIndex("thrid_third_user_id"))+"");
            authorInfo.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            authorInfos.add(authorInfo);
        }
        cursor.close();
        mDatabase.close();
        // An empty table gives an empty array, never null.
        return authorInfos.toArray(new AuthorInfo[authorInfos.size()]);
    }

    @Override
    public AuthorInfo[] getAllAuthor() {
        SQLiteDatabase mDatabase = mHelper.getReadableDatabase();
        List<AuthorInfo> authorInfos = new ArrayList<>();
        AuthorInfo authorInfo = null;
        Cursor cursor = mDatabase.rawQuery(SQL_SELECT, null);
        while (cursor.moveToNext()) {
            authorInfo = new AuthorInfo();
            authorInfo.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            authorInfo.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            authorInfo.setThridThirdUserId(cursor.getString(cursor.getColumnIndex("thrid_third_user_id")));
            authorInfos.add(authorInfo);
        }
        cursor.close();
        mDatabase.close();
        return authorInfos.toArray(new AuthorInfo[authorInfos.size()]);
    }
}
