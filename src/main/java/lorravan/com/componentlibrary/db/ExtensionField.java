/*
 * Tests whether a SQLCipher table's schema text mentions a column name, using a LIKE search over
 * sqlite_master.
 */
package lorravan.com.componentlibrary.db;

import android.database.Cursor;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class ExtensionField {
    public static boolean checkColumnExist(SQLiteDatabase db, String columnName,
                                           String tableName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // This is a substring match, so a search for ab also finds a table with column abc, or
            // one whose name contains ab.
            cursor = db.rawQuery(
                    "select * from sqlite_master where name = ? and sql like ?",
                    new String[]{tableName, "%" + columnName + "%"});
            result = null != cursor && cursor.moveToFirst();
        } catch (Exception e) {
            // Query errors are logged and reported as false.
            Log.d("YZJ-checkColumnExist:", e.toString());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
