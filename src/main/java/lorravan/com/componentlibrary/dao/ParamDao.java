/*
 * Reads every row of cm_param_groupcorp into a map from param_name to param_value, closing the
 * cursor when done.
 */
package lorravan.com.componentlibrary.dao;

import android.content.Context;

import lorravan.com.componentlibrary.db.DBCipherManager;

import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 集团企业参数表 cm_param_groupcorp。
 */
public class ParamDao {

    private SQLiteDatabase db;

    public ParamDao(Context context) {
        db = DBCipherManager.getInstance(context).db;
    }

    /**
     * 参数名到参数值；表还没同步下来时抛出 SQLiteException
     */
    public HashMap<String, String> getParamHashMap() {
        HashMap<String, String> params = new HashMap<>();
        // The query runs before the try, so when it throws there is no cursor to close and the
        // exception goes straight to the caller.
        Cursor cur = db.rawQuery("SELECT param_name, param_value FROM cm_param_groupcorp", null);
        try {
            while (cur.moveToNext()) {
                // If a param_name appears in more than one row, the row read last wins.
                params.put(cur.getString(0), cur.getString(1));
            }
        } finally {
            cur.close();
        }
        return params;
    }
}
