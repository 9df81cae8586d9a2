/*
 * Lists the people in a department subtree by prefix-matching org_org_tree.tree_code, optionally
 * narrowed by a search key and an address-book template. It builds on SYS_UserDAO.USER_SELECT and
 * reads rows with SYS_UserDAO.readUsers.
 */
package lorravan.com.componentlibrary.dao;

import android.content.Context;
import android.text.TextUtils;

import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.entity.SYS_User;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 人员与所在部门的连查视图：按部门树编码取一棵子树下的全部人员。
 */
public class ViewSYS_OrgUserDAO {

    private SQLiteDatabase db;

    public ViewSYS_OrgUserDAO(Context context) {
        db = DBCipherManager.getInstance(context).db;
    }

    /**
     * tree_code 以 treeCode 开头的部门下的人员；isSearch 时只取姓名、拼音、登录名或手机号含 key 的；
     * templetId 不为空时只取该通讯录模板里的人员
     */
    public ArrayList<SYS_User> findIdByUser(String treeCode, String key, boolean isSearch, String templetId) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder(SYS_UserDAO.USER_SELECT)
                .append(" WHERE o.tree_code LIKE ? AND u.status_flag > 0");
        // This is a prefix match, so "001" also matches "001002". A null treeCode becomes "%",
        // which matches any department that has a tree_code.
        args.add((treeCode == null ? "" : treeCode) + "%");
        if (isSearch) {
            sql.append(" AND (u.user_name LIKE ? OR u.user_pyname LIKE ? OR u.login_name LIKE ? OR u.mobile_phone LIKE ?)");
            // Adds one copy of the key for each LIKE placeholder. args must stay in the order the
            // placeholders appear: tree code, the four keys, then the template.
            for (int i = 0; i < 4; i++) {
                args.add("%" + key + "%");
            }
        }
        if (!TextUtils.isEmpty(templetId)) {
            // Here the template filters people only, not the department they sit in.
            sql.append(" AND u.user_id IN (SELECT user_id FROM txl_user WHERE templet_id = ? AND status_flag > 0)");
            args.add(templetId);
        }
        sql.append(" GROUP BY u.user_id ORDER BY u.display_order");
        return SYS_UserDAO.readUsers(db, sql.toString(), isSearch, args.toArray(new String[0]));
    }
}
