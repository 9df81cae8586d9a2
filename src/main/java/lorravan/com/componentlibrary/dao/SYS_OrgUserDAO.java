/*
 * Finds a person's default department by joining org_user_org with org_org_tree, then maps the
 * single resulting row into SYS_OrgUser through CursorBean.
 */
package lorravan.com.componentlibrary.dao;

import android.content.Context;

import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.entity.SYS_OrgUser;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 人员与部门的关系表 org_user_org。
 */
public class SYS_OrgUserDAO {

    private SQLiteDatabase db;

    public SYS_OrgUserDAO(Context context) {
        db = DBCipherManager.getInstance(context).db;
    }

    /**
     * 人员的默认部门(is_default > 0 的优先，否则取排序最前的)；没有时各字段为空
     */
    public SYS_OrgUser getDefaultOrgInfo(String userId) {
        // The aliases match SYS_OrgUser field names for the Gson mapping. The ordering prefers the
        // highest is_default, then the smallest display_order, so rows (is_default 0, order 1) and
        // (1, 5) give the second.
        String sql = "SELECT o.org_id AS defaultOrgId, o.org_name AS defaultOrgName, o.org_shortname AS defaultOrgShortName"
                + " FROM org_user_org uo JOIN org_org_tree o ON o.org_id = uo.org_id"
                + " WHERE uo.user_id = ? ORDER BY uo.is_default DESC, uo.display_order LIMIT 1";
        Cursor cur = null;
        try {
            cur = db.rawQuery(sql, new String[]{userId});
            if (cur.moveToFirst()) {
                return CursorBean.read(cur, SYS_OrgUser.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // Reached both when no row matches and after a printed exception, so callers get an empty
        // bean in either case.
        return new SYS_OrgUser();
    }
}
