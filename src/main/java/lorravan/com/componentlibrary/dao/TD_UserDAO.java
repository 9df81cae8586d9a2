/*
 * Reads one field's display settings from org_userfield into a TD_User bean. Columns are aliased
 * to the bean's field names, and a boolean enabledEdit is added, derived from edit_flag.
 */
package lorravan.com.componentlibrary.dao;

import android.content.Context;

import com.google.gson.JsonObject;

import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.entity.TD_User;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 通讯录名片字段的配置表 org_userfield(显示名、顺序、是否显示、保密方式、可否编辑)。
 */
public class TD_UserDAO {

    private SQLiteDatabase db;

    public TD_UserDAO(Context context) {
        db = DBCipherManager.getInstance(context).db;
    }

    /**
     * 字段 fieldName 的配置；activeOnly 时只取启用(is_active > 0)的；没有时为 null
     */
    public TD_User getTD_User(String fieldName, boolean activeOnly) {
        // activeOnly only appends a fixed clause, and fieldName stays a bound parameter.
        // protect_mode, action and edit_flag keep their column names in the bean mapping.
        String sql = "SELECT field_name AS fieldName, dis_label AS disLabel, dis_order AS disOrder, is_active AS isActive,"
                + " protect_mode, secret_flag AS secretFlag, action, edit_flag FROM org_userfield"
                + " WHERE field_name = ?" + (activeOnly ? " AND is_active > 0" : "") + " LIMIT 1";
        Cursor cur = null;
        try {
            cur = db.rawQuery(sql, new String[]{fieldName});
            if (cur.moveToFirst()) {
                JsonObject row = CursorBean.row(cur);
                // Any edit_flag above zero means editable, so 2 maps to true and 0 maps to false.
                row.addProperty("enabledEdit", cur.getInt(cur.getColumnIndex("edit_flag")) > 0);
                return CursorBean.read(row, TD_User.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // Reached both when no row matches and after a printed exception.
        return null;
    }
}
