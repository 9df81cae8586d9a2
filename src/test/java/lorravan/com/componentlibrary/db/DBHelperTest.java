/*
 * Opens DBHelper's writable database on a plain Application and round-trips one row, so
 * author_info with user_id and user_name columns must exist after the first open.
 */
package lorravan.com.componentlibrary.db;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelperTest {

    @Test
    public void createsTheAuthorTableOnFirstOpen() {
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", 7);
        values.put("user_name", "wang");
        db.insert("author_info", null, values);
        Cursor c = db.rawQuery("select user_name from author_info where user_id = ?", new String[]{"7"});
        // The row id from insert is not checked; if the insert failed, moveToFirst finds no row
        // and getString throws.
        c.moveToFirst();
        assertEquals("wang", c.getString(0));
        c.close();
        helper.close();
    }
}
