/*
 * Loads address-book people as SYS_User beans. Each query is USER_SELECT followed by a WHERE,
 * GROUP BY and ORDER BY, and readUsers runs it, maps every row with CursorBean and marks whether
 * the row came from a search. Lookup by department, by id or login name, and by search key all
 * share that path.
 */
package lorravan.com.componentlibrary.dao;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import lorravan.com.componentlibrary.base.BaseApplication;
import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;

import java.text.ParseException;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 通讯录人员：org_user 与 org_user_org(人员所在部门)、org_org_tree 连查，按模板时再经 txl_user。
 */
public class SYS_UserDAO {

    /** org_user 的列及按 SYS_User 字段名起的别名 */
    static final String USER_SELECT = "SELECT u.*, u.user_id AS UserId, u.user_name AS FullName,"
            + " u.user_pyname AS suoxie, upper(substr(u.user_pyname, 1, 1)) AS header,"
            + " IFNULL(u.home_phone, '') AS home_phone, IFNULL(u.mobile_phone, '') AS mobile,"
            + " IFNULL(u.office_phone, '') AS office, IFNULL(u.office_phone, '') AS telephone,"
            + " u.pic_path AS photosurl, u.user_nickname AS userNickname, u.user_type AS userType,"
            + " u.admin_type AS adminType, u.emi_type AS emiType, u.head_type AS headType, o.org_name AS org_name,"
            + " uo.fax AS org_user_org_fax, uo.office_phone AS org_user_org_office_phone,"
            + " uo.org_title AS org_user_org_org_title, uo.user_titlename AS org_user_org_user_titlename"
            + " FROM org_user u LEFT JOIN org_user_org uo ON uo.user_id = u.user_id"
            + " LEFT JOIN org_org_tree o ON o.org_id = uo.org_id";

    private SQLiteDatabase db;

    public SYS_UserDAO(Context context) {
        db = DBCipherManager.getInstance(context).db;
    }

    public SYS_UserDAO(Context context, BaseApplication application) {
        this(context);
    }

    /**
     * 部门下的人员；templetId 不为空时取该通讯录模板里挂在此部门下的人员
     */
    public ArrayList<SYS_User> getSYSUer(String departmentCode, SYS_Department department, String templetId) throws ParseException {
        if (TextUtils.isEmpty(templetId)) {
            // GROUP BY u.user_id folds the several rows a person gets from the joins into one, and
            // status_flag > 0 leaves out inactive people.
            return readUsers(db, USER_SELECT + " WHERE uo.org_id = ? AND u.status_flag > 0"
                    + " GROUP BY u.user_id ORDER BY uo.display_order, u.display_order", false, departmentCode);
        }
        // With a template, department membership comes from txl_user.org_id rather than
        // org_user_org, and both the template row and the person must be active.
        return readUsers(db, USER_SELECT + " JOIN txl_user t ON t.user_id = u.user_id"
                + " WHERE t.org_id = ? AND t.templet_id = ? AND t.status_flag > 0 AND u.status_flag > 0"
                + " GROUP BY u.user_id ORDER BY u.display_order", false, departmentCode, templetId);
    }

    /**
     * 按人员 id 或登录名找人，找不到时为 null
     */
    public SYS_User findLoginNameSYS_User(String idOrLoginName) throws ParseException {
        // The same value is bound to both placeholders and no status filter applies. LIMIT 1 has
        // no ORDER BY, so if the value is one person's id and another person's login name, either
        // may come back.
        ArrayList<SYS_User> users = readUsers(db, USER_SELECT + " WHERE u.user_id = ? OR u.login_name = ?"
                + " GROUP BY u.user_id LIMIT 1", false, idOrLoginName, idOrLoginName);
        // Also null when the query failed, since readUsers prints the error and returns what it
        // read.
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * 按姓名、拼音、登录名或手机号搜索全部人员
     */
    public ArrayList<SYS_User> findIdByUser(String key) {
        // The key is not escaped, so % and _ inside it act as wildcards, and a null key becomes
        // the text "null".
        String like = "%" + key + "%";
        return readUsers(db, USER_SELECT + " WHERE u.status_flag > 0 AND (u.user_name LIKE ? OR u.user_pyname LIKE ?"
                + " OR u.login_name LIKE ? OR u.mobile_phone LIKE ?) GROUP BY u.user_id ORDER BY u.display_order",
                true, like, like, like, like);
    }

    /**
     * 执行人员查询；soso 标出这是搜索结果
     */
    static ArrayList<SYS_User> readUsers(SQLiteDatabase db, String sql, boolean soso, String... args) {
        ArrayList<SYS_User> users = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = db.rawQuery(sql, args);
            while (cur.moveToNext()) {
                // CursorBean.row skips NULL columns and, when two columns share a name, keeps the
                // later one. For a NULL u.home_phone, u.* adds nothing and IFNULL(..., '') AS
                // home_phone then adds "".
                JsonObject row = CursorBean.row(cur);
                row.addProperty("soso", soso);
                users.add(CursorBean.read(row, SYS_User.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return users;
    }
}
