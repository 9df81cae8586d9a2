/*
 * Back-end stand-in: the data file of the office sync (syncdatacontroller) in the form the app's
 * thread.ReadFile loads into its local database: UTF-8 text, one SQL statement a line, each ending in
 * ";", the CREATE TABLE statements first. The app's DAOs create no table of their own, so every file
 * creates them all (in the columns the DAOs read); then it replaces the rows of its own tables. Rows of
 * collections named after a table are written as they are (keys = columns); users and departments are
 * mapped onto the organisation tables. The file goes into a zip with the password MD5(login name), as
 * thread.FileThread unzips it.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SyncData {
    /** Table name to column definitions. */
    private static final Map<String, String> TABLES = new LinkedHashMap<>();

    static {
        TABLES.put("emp_portal", "portal_id INTEGER PRIMARY KEY, portal_name TEXT, portal_logo TEXT, home_style INTEGER,"
                + " color_style INTEGER, apc_style INTEGER, font_style INTEGER, mx_appid INTEGER, emi_network_id INTEGER,"
                + " network_code TEXT, group_corp_id INTEGER, default_view_tab_no INTEGER, display_order INTEGER,"
                + " is_default INTEGER, status_flag INTEGER");
        TABLES.put("emp_corp_portal", "portal_id INTEGER, corp_id INTEGER");
        TABLES.put("app_info", "app_id INTEGER PRIMARY KEY, app_code TEXT, app_name TEXT, app_shortname TEXT, app_type INTEGER,"
                + " badge_type INTEGER, app_logo TEXT, app_desc TEXT, comp_id INTEGER, comp_code TEXT, plugin_id INTEGER,"
                + " plugin_code TEXT, parent_app_id, parent_appgroup_app_id INTEGER, app_usergroup_id INTEGER, type_flag INTEGER,"
                + " showinparent_flag INTEGER, default_showinparent_flag INTEGER, current_version INTEGER, status_flag INTEGER");
        TABLES.put("portal_app", "portal_id INTEGER, app_id INTEGER, status_flag INTEGER, display_title TEXT, picture_normal TEXT,"
                + " picture_selected TEXT, picture_disabled TEXT, appcenter_include INTEGER, appcenter_include_atfirst INTEGER,"
                + " appcenter_diplay_order INTEGER, appcenter_remove INTEGER, UNIQUE(portal_id, app_id)");
        String menu = "portal_id INTEGER, app_id INTEGER, display_order INTEGER, status_flag INTEGER, display_title TEXT,"
                + " picture_normal TEXT, picture_selected TEXT, picture_disabled TEXT";
        TABLES.put("portal_tab", "tab_item_id INTEGER PRIMARY KEY, " + menu);
        TABLES.put("portal_left_menu", "left_item_id INTEGER PRIMARY KEY, " + menu);
        TABLES.put("portal_righttop_menu", "righttop_item_id INTEGER PRIMARY KEY, " + menu);
        TABLES.put("portal_tab_menu", "tab_item_id INTEGER, righttop_item_id INTEGER, display INTEGER");
        TABLES.put("apc_app_appgroup", "app_id INTEGER, appgroup_app_id INTEGER, display_order INTEGER, status_flag INTEGER");
        TABLES.put("app_version", "app_version_id INTEGER PRIMARY KEY, app_id INTEGER, version_number INTEGER, version_name TEXT,"
                + " version_type INTEGER, version_desc TEXT, mustupdated INTEGER, app_filesize INTEGER, hash_code TEXT,"
                + " file_location TEXT, package_name TEXT, package_main TEXT, status_flag INTEGER");
        TABLES.put("app_version_config", "app_version_id INTEGER, app_id INTEGER, config_name TEXT, config_code TEXT,"
                + " config_value TEXT, config_remark TEXT, status_flag INTEGER");
        TABLES.put("appclient_version", "version_no INTEGER, env_type INTEGER, type INTEGER, mustupdated TEXT, reset_client INTEGER,"
                + " download_url TEXT, version_name TEXT, update_desc TEXT, status_flag INTEGER");
        TABLES.put("cm_param_groupcorp", "group_corp_id INTEGER, param_name TEXT, param_value TEXT");
        TABLES.put("fs_picture", "picture_id INTEGER PRIMARY KEY, picture_name TEXT, file_location TEXT, status_flag INTEGER");
        TABLES.put("vd_tab_define", "flow_id TEXT, tab_define_json TEXT, update_time TEXT");
        TABLES.put("org_userfield", "field_name TEXT, dis_label TEXT, dis_order INTEGER, is_active INTEGER, protect_mode TEXT,"
                + " secret_flag TEXT, action INTEGER, edit_flag INTEGER");
        TABLES.put("org_org_tree", "org_id INTEGER PRIMARY KEY, org_name TEXT, org_shortname TEXT, org_code TEXT, org_type INTEGER,"
                + " parent_org_id INTEGER, corp_id INTEGER, tree_code TEXT, tree_level TEXT, org_pinyin TEXT, org_phone TEXT,"
                + " org_fax TEXT, org_address TEXT, third_dept_id TEXT, display_order INTEGER, status_flag INTEGER, create_by TEXT,"
                + " create_time TEXT, update_by TEXT, update_time TEXT");
        TABLES.put("org_user", "user_id INTEGER PRIMARY KEY, login_name TEXT, user_name TEXT, user_pyname TEXT, user_nickname TEXT,"
                + " gender INTEGER, title TEXT, mobile_phone TEXT, office_phone TEXT, home_phone TEXT, email TEXT, pic_path TEXT,"
                + " user_type INTEGER, admin_type INTEGER, emi_type INTEGER, head_type INTEGER, group_corp_id INTEGER,"
                + " display_order INTEGER, status_flag INTEGER");
        TABLES.put("org_user_org", "user_id INTEGER, org_id INTEGER, is_default INTEGER, display_order INTEGER, fax TEXT,"
                + " office_phone TEXT, org_title TEXT, user_titlename TEXT, status_flag INTEGER");
        TABLES.put("org_user_contact", "user_id INTEGER, contact_id INTEGER, group_corp_id INTEGER, UNIQUE(user_id, contact_id)");
        String txl = "templet_id INTEGER, org_id INTEGER, group_corp_id INTEGER, status_flag INTEGER, create_by INTEGER,"
                + " create_time TEXT, update_by INTEGER, update_time TEXT";
        TABLES.put("txl_org", "to_id INTEGER PRIMARY KEY, parent_org_id INTEGER, " + txl);
        TABLES.put("txl_user", "tu_id INTEGER PRIMARY KEY, user_id INTEGER, " + txl);
        // Kept on the device (what the user sets there); the sync only creates them.
        TABLES.put("shortcutkeys", "parent_app_id, app_id INTEGER UNIQUE, status_flag INTEGER, app_status_flag INTEGER,"
                + " showinparent_flag_inserver INTEGER, default_showinparent_flag INTEGER, showinparent_flag INTEGER,"
                + " display_order INTEGER, has_my_set INTEGER");
        TABLES.put("user_apc_portal_app", "portal_id INTEGER, app_id INTEGER, user_using INTEGER, display_order INTEGER,"
                + " status_flag INTEGER, UNIQUE(portal_id, app_id)");
        TABLES.put("apc_userdefine_portal", "user_id INTEGER, portal_id INTEGER, is_using INTEGER, using_home_style INTEGER,"
                + " using_color_style INTEGER, using_layout_style INTEGER, using_apc_style INTEGER, using_font_style INTEGER,"
                + " group_corp_id INTEGER, status_flag INTEGER, UNIQUE(user_id, portal_id)");
        TABLES.put("mobile_app_info", "app_id INTEGER PRIMARY KEY, current_version INTEGER");
        TABLES.put("mobile_search", "time INTEGER, portal_id TEXT, app_id TEXT, user_id TEXT, field_name TEXT, dics_id TEXT,"
                + " dics_name TEXT, dics_value TEXT, dics_others TEXT");
        TABLES.put("form_extension_files", "ID INTEGER PRIMARY KEY AUTOINCREMENT, data_id TEXT, form_id TEXT, user_id TEXT,"
                + " app_id TEXT, subsystemid TEXT, other_id TEXT, field_id TEXT, ext_field_type TEXT, file_id TEXT,"
                + " file_path TEXT, status_flag INTEGER");
    }

    /** Tables of the base sync written from the collections of the same name. */
    private static final String[] BASE = {"emp_portal", "app_info", "portal_app", "portal_tab", "portal_left_menu",
            "portal_righttop_menu", "portal_tab_menu", "apc_app_appgroup", "app_version", "app_version_config",
            "appclient_version", "cm_param_groupcorp", "fs_picture", "vd_tab_define", "org_userfield"};

    private SyncData() {
    }

    /** The portals of the user's group company (collection emp_portal). */
    static List<JSONObject> portals(Store store, JSONObject user) {
        List<JSONObject> portals = new ArrayList<>();
        for (Object item : store.list("emp_portal")) {
            if (((JSONObject) item).getString("group_corp_id").equals(user.getString("groupCorpId"))) {
                portals.add((JSONObject) item);
            }
        }
        return portals;
    }

    /** Portal, apps and settings: rows of another portal or group company are left out. */
    static String base(Store store, JSONObject user) {
        StringBuilder sql = createAll();
        List<String> portalIds = new ArrayList<>();
        sql.append("DELETE FROM emp_corp_portal;\n");
        for (JSONObject portal : portals(store, user)) {
            portalIds.add(portal.getString("portal_id"));
            JSONObject link = new JSONObject();
            link.put("portal_id", portal.get("portal_id"));
            link.put("corp_id", portal.get("corp_id"));
            insert(sql, "emp_corp_portal", link);
        }
        for (String table : BASE) {
            sql.append("DELETE FROM ").append(table).append(";\n");
            for (Object item : store.list(table)) {
                JSONObject row = (JSONObject) item;
                if ((!row.containsKey("portal_id") || portalIds.contains(row.getString("portal_id")))
                        && (!row.containsKey("group_corp_id") || row.getString("group_corp_id").equals(user.getString("groupCorpId")))) {
                    insert(sql, table, row);
                }
            }
        }
        return sql.toString();
    }

    /** The organisation: departments, users and their departments, the user's contacts, address-book templates. */
    static String big(Store store, JSONObject user) {
        StringBuilder sql = createAll();
        for (String table : new String[]{"org_org_tree", "org_user", "org_user_org", "org_user_contact", "txl_org", "txl_user"}) {
            sql.append("DELETE FROM ").append(table).append(";\n");
        }
        String corp = user.getString("groupCorpId");
        for (Object item : store.list("departments")) {
            JSONObject dept = (JSONObject) item;
            if (!corp.equals(dept.getString("groupCorpId"))) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("org_id", dept.get("deptId"));
            row.put("org_name", dept.get("deptName"));
            row.put("org_shortname", dept.containsKey("shortName") ? dept.get("shortName") : dept.get("deptName"));
            row.put("org_code", dept.get("deptId"));
            row.put("org_type", dept.get("orgType"));
            row.put("parent_org_id", dept.get("parentId"));
            row.put("corp_id", dept.get("corpId"));
            row.put("tree_code", dept.get("treeCode"));
            row.put("tree_level", String.valueOf(dept.getString("treeCode").length() / 3));
            row.put("org_pinyin", dept.get("pinyin"));
            row.put("org_phone", dept.get("phone"));
            row.put("display_order", dept.get("displayOrder"));
            row.put("status_flag", 1);
            insert(sql, "org_org_tree", row);
        }
        for (Object item : store.list("users")) {
            JSONObject u = (JSONObject) item;
            if (!corp.equals(u.getString("groupCorpId"))) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("user_id", u.get("userId"));
            row.put("login_name", u.get("loginName"));
            row.put("user_name", u.get("userName"));
            row.put("user_pyname", u.get("pinyin"));
            row.put("user_nickname", u.get("userName"));
            row.put("gender", u.get("gender"));
            row.put("title", u.get("title"));
            row.put("mobile_phone", u.get("mobile"));
            row.put("office_phone", u.get("officePhone"));
            row.put("email", u.get("email"));
            row.put("pic_path", u.get("avatar"));
            row.put("user_type", 1);
            row.put("admin_type", 0);
            row.put("emi_type", u.get("isEMIUser"));
            row.put("head_type", 0);
            row.put("group_corp_id", u.get("groupCorpId"));
            row.put("display_order", u.get("displayOrder"));
            row.put("status_flag", 1);
            insert(sql, "org_user", row);
            JSONObject member = new JSONObject();
            member.put("user_id", u.get("userId"));
            member.put("org_id", u.get("deptId"));
            member.put("is_default", 1);
            member.put("display_order", u.get("displayOrder"));
            member.put("office_phone", u.get("officePhone"));
            member.put("org_title", u.get("title"));
            member.put("user_titlename", u.get("title"));
            member.put("status_flag", 1);
            insert(sql, "org_user_org", member);
        }
        for (Object item : store.list("org_user_contact")) {
            if (user.getString("userId").equals(((JSONObject) item).getString("user_id"))) {
                insert(sql, "org_user_contact", (JSONObject) item);
            }
        }
        for (String table : new String[]{"txl_org", "txl_user"}) {
            for (Object item : store.list(table)) {
                if (corp.equals(((JSONObject) item).getString("group_corp_id"))) {
                    insert(sql, table, (JSONObject) item);
                }
            }
        }
        return sql.toString();
    }

    private static StringBuilder createAll() {
        StringBuilder sql = new StringBuilder();
        for (Map.Entry<String, String> table : TABLES.entrySet()) {
            sql.append("CREATE TABLE IF NOT EXISTS ").append(table.getKey()).append(" (").append(table.getValue()).append(");\n");
        }
        return sql;
    }

    /** INSERT of the row's values for the table's columns that the row holds. */
    private static void insert(StringBuilder sql, String table, JSONObject row) {
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (String definition : TABLES.get(table).split(", ")) {
            String column = definition.split(" ")[0];
            if (!row.containsKey(column)) {
                continue;
            }
            Object value = row.get(column);
            columns.append(columns.length() == 0 ? "" : ", ").append(column);
            values.append(values.length() == 0 ? "" : ", ");
            if (value == null) {
                values.append("NULL");
            } else if (value instanceof Number) {
                values.append(value);
            } else {
                values.append('\'').append(String.valueOf(value).replace("'", "''").replace("\r", "")
                        .replace("\n", "' || char(10) || '")).append('\'');
            }
        }
        sql.append("INSERT INTO ").append(table).append(" (").append(columns).append(") VALUES (").append(values).append(");\n");
    }

    /** The text in a zip as one entry, encrypted (ZipCrypto) with the password MD5(login name) in lower-case hex. */
    static byte[] zip(String entryName, String text, String loginName) throws Exception {
        File dir = Files.createTempDirectory("backend-sync").toFile();
        File file = new File(dir, "sync.zip");
        try {
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(md5(loginName));
            parameters.setFileNameInZip(entryName);
            parameters.setSourceExternalStream(true);
            new ZipFile(file).addStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), parameters);
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
            dir.delete();
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
