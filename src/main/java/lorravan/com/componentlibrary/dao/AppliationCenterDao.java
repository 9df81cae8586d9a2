package lorravan.com.componentlibrary.dao;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.entity.ApcUserdefinePortal;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.AppVersion;
import lorravan.com.componentlibrary.entity.AppVersionConfig;
import lorravan.com.componentlibrary.entity.AppclientVersion;
import lorravan.com.componentlibrary.entity.EmpPortal;
import lorravan.com.componentlibrary.entity.RequestResort;
import lorravan.com.componentlibrary.unit.DBUnitl;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Every instance reads through the database handle it captured when it was built. Only
 * getUserDefinePortal() and getPortalId() are synchronized, and they lock this instance, not the
 * shared database.
 */
public class AppliationCenterDao {
    /**
     * Taken once from the DBCipherManager singleton in the constructor. Most methods test isOpen()
     * before querying and return their empty result when it is closed. deleteUserProtal asks the
     * manager to reopen through openDB() and then tests this same reference again.
     */
    private SQLiteDatabase db;
    /**
     * Scratch value shared by every method here. getVersion(String) raises it to the largest
     * version_number it reads, and each caller sets it to 0 just before calling getVersion, then
     * compares it with the installed version. Nested calls such as selectClassify reset and fill
     * it as well, so it only describes an app right after the getVersion call for that app.
     */
    private long max_version_number;
    private  Context context;
    /**
     * Quoted, comma-separated app codes pasted verbatim inside NOT IN (...) by getLeftAppInfo and
     * getToRightInfo when ConcreteLogin reports type 1. Each entry must keep its single quotes and
     * separating comma, or those queries fail to parse and their catch blocks return empty lists.
     */
    private String emiFunction="'app_file_helper','app_messages','app_myfavorite','app_notification_setting','app_startforum','app_topic','app_worksocial','app_worksocial_createtask','app_worksocial_sendnotice','app_worksocial_startactivity','app_worksocial_startvoting'";
    /**
     * The context is kept for two later uses: the OAConText user-id fallback in getPortalId and
     * reopening the database in deleteUserProtal.
     */
    public AppliationCenterDao(Context con) {
        context=con;
        db = DBCipherManager.getInstance(con).db;
    }

    /**
     * Lists every portal whose status_flag is above 0, marks the selected one through isCheck, and
     * attaches each portal's saved user overrides. The selection follows BookInit's portal id when
     * one is set; otherwise the first portal added to the list is marked.
     */
    public ArrayList<EmpPortal> getPortalAll() {
        // The inner join with emp_corp_portal drops portals that have no corp link and repeats a
        // portal once for each matching link row.
        String sql = "select * from emp_portal JOIN emp_corp_portal p ON(emp_portal.portal_id = p.portal_id)" +
                "   where " +
                "emp_portal.status_flag > 0\n";

        // This id is compared with equals inside the row loop, so a null id throws there. The
        // exception is caught below and the method returns the portals added before that point,
        // which is none when the first row throws.
        String portalId = BookInit.getInstance().getPortalId();
        // Stays empty when the database is closed, so callers get an empty list rather than null.
        ArrayList<EmpPortal> mEmpPortals = new ArrayList<EmpPortal>();
        EmpPortal mEmpPortal = null;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);

                while (cursor.moveToNext()) {
                    mEmpPortal = new EmpPortal();
                    mEmpPortal.portal_id = cursor.getString(cursor.getColumnIndex("portal_id"));
                    mEmpPortal.home_style = cursor.getInt(cursor.getColumnIndex("home_style"));
                    mEmpPortal.portal_name = cursor.getString(cursor.getColumnIndex("portal_name"));
                    mEmpPortal.color_style = cursor.getInt(cursor.getColumnIndex("color_style"));
                    mEmpPortal.portal_logo = cursor.getString(cursor.getColumnIndex("portal_logo"));
                    mEmpPortal.apc_style = cursor.getInt(cursor.getColumnIndex("apc_style"));
                    mEmpPortal.font_style = cursor.getInt(cursor.getColumnIndex("font_style"));
                    mEmpPortal.mx_appid = cursor.getLong(cursor.getColumnIndex("mx_appid"));
                    mEmpPortal.emi_network_id = cursor.getLong(cursor.getColumnIndex("emi_network_id"));
                    mEmpPortal.network_code = cursor.getString(cursor.getColumnIndex("network_code"));
                    mEmpPortal.corp_id = cursor.getLong(cursor.getColumnIndex("corp_id")) + "";
                    mEmpPortal.group_corp_id = cursor.getLong(cursor.getColumnIndex("group_corp_id"));
                    mEmpPortal.default_view_tab_no = cursor.getInt(cursor.getColumnIndex("default_view_tab_no"));
                    mEmpPortal.display_order = cursor.getInt(cursor.getColumnIndex("display_order"));
                    // isCheck is set from the id match only when a real portal is selected,
                    // meaning the id is neither "" nor "-1". For example, a selected "12" marks
                    // portal 12 true and every other portal false. Otherwise isCheck keeps its
                    // initial value until the first-row rule below applies.
                    if (!(portalId.equals("") || portalId.equals("-1"))) {
                        if (portalId.equals(mEmpPortal.portal_id + "")) {
                            mEmpPortal.isCheck = true;
                        } else {
                            mEmpPortal.isCheck = false;
                        }
                    }
                    // Overrides are looked up per portal through the parameterised
                    // getUserDefinePortal while the outer cursor is still open. Any failure is
                    // swallowed, so the portal is still listed, only without mApcUserdefinePortal.
                    try {
                     ApcUserdefinePortal  mApcUserdefinePortal=getUserDefinePortal(mEmpPortal.portal_id);
                        mEmpPortal.mApcUserdefinePortal = mApcUserdefinePortal;
                    }catch (Exception e){

                    }


                    // The row is skipped only if EmpPortal's equals treats it as the same as a
                    // portal already collected. Whether the repeats produced by the join are
                    // filtered out therefore depends on that equals.
                    if(!mEmpPortals.contains(mEmpPortal))
                    mEmpPortals.add(mEmpPortal);
                    // With no selection, the first portal that enters the list is marked. For
                    // example, with portalId "-1" and rows A then B, A is checked when the list
                    // size reaches 1, and B is left unchecked.
                    if (portalId.equals("") || portalId.equals("-1")) {
                        if (mEmpPortals.size() == 1) {
                            mEmpPortal.isCheck = true;
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return mEmpPortals;
    }

    /**
     * Writes one override row with replace, which is SQLite INSERT OR REPLACE. A row that clashes
     * on a unique or primary key is deleted and this one is inserted, so any column not put here
     * takes its default in the new row.
     */
    public void saveUserDefinePortal(ApcUserdefinePortal mApcUserdefinePortal) {
                    System.out.print(mApcUserdefinePortal.toString());

        ContentValues value = new ContentValues();

        value.put("user_id", mApcUserdefinePortal.getUser_id());
        value.put("portal_id", mApcUserdefinePortal.getPortal_id());
        value.put("is_using", mApcUserdefinePortal.is_using);
        value.put("using_home_style", mApcUserdefinePortal.using_home_style);
        value.put("using_color_style", mApcUserdefinePortal.using_color_style);
        value.put("using_layout_style", mApcUserdefinePortal.using_layout_style);
        value.put("using_apc_style", mApcUserdefinePortal.using_apc_style);
        value.put("using_font_style", mApcUserdefinePortal.using_font_style);
        value.put("group_corp_id", mApcUserdefinePortal.group_corp_id);
        // status_flag is given the same value as is_using, so a row saved with is_using 0 also
        // carries status_flag 0 and the two columns always move together.
        value.put("status_flag", mApcUserdefinePortal.is_using);

        // There is no isOpen check and no try here, so a closed database or a constraint failure
        // reaches the caller as an exception.
        db.replace("apc_userdefine_portal", null, value);
    }

    /**
     * 获取用户是否更改过门户
     */
    public ApcUserdefinePortal getUserDefinePortal(String portalid) {
        // Looks up the override row for the given portal and the current user. The user id is
        // spliced into the text while the portal id is bound to the parameter. A null user id
        // produces "user_id = null", which no row satisfies.
        String sql = "select * from apc_userdefine_portal where user_id = " + BookInit.getInstance().getCrrentUserId() + " and portal_id = ?";

        ApcUserdefinePortal mApcUserdefinePortal = null;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(portalid)});

                // DBUnitl.getObject builds the ApcUserdefinePortal from the cursor. If it throws,
                // the exception is printed and the method goes on with null.
                mApcUserdefinePortal = (ApcUserdefinePortal) DBUnitl.getObject(ApcUserdefinePortal.class, cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (mApcUserdefinePortal != null) {
            // A stored using_apc_style of 0 is reported as 3: 0 becomes 3 while 2 stays 2. Only
            // the returned object changes; the table row keeps its 0.
            mApcUserdefinePortal.using_apc_style = mApcUserdefinePortal.using_apc_style == 0 ? 3 : mApcUserdefinePortal.using_apc_style;
        }
        return mApcUserdefinePortal;
    }


    /**
     * The same lookup as above, but for the portal currently selected in BookInit. A row that is
     * found is also cached in BookInit so that getPortalId can reuse it.
     */
    public synchronized ApcUserdefinePortal getUserDefinePortal() {
        // Both ids are spliced into the text. An empty portal id leaves nothing after "portal_id
        // =", so the query throws, the exception is printed and null comes back.
        String sql = "select * from apc_userdefine_portal where user_id = " + BookInit.getInstance().getCrrentUserId() + " and portal_id = " + BookInit.getInstance().getPortalId();

        ApcUserdefinePortal mApcUserdefinePortal = null;
        // Unlike most methods here, this one also tolerates a null handle and simply returns null.
        if (db != null && db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);

                mApcUserdefinePortal = (ApcUserdefinePortal) DBUnitl.getObject(ApcUserdefinePortal.class, cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        if (mApcUserdefinePortal != null) {
            mApcUserdefinePortal.using_apc_style = mApcUserdefinePortal.using_apc_style == 0 ? 3 : mApcUserdefinePortal.using_apc_style;
            // Only a found row replaces the cache. When nothing is found, BookInit keeps whatever
            // override object it held before.
            BookInit.getInstance().setmApcUserdefinePortal(mApcUserdefinePortal);
        }
        return mApcUserdefinePortal;
    }

    /**
     * Resolves the portal to show: the one selected in BookInit, or the default portal when
     * nothing is selected. It merges the user's overrides into the returned EmpPortal, creates
     * in-memory overrides when the user has none, and publishes apc_style, the corp id and the
     * color through BookInit and Constant.
     */
    public synchronized EmpPortal getPortalId() {
        String portalId = BookInit.getInstance().getPortalId();
        // The default query picks the portal flagged is_default > 0 among the active ones; when
        // several qualify, the first row returned is used.
        String sql = "select * from emp_portal JOIN emp_corp_portal p ON(emp_portal.portal_id = p.portal_id) where " +
                "emp_portal.is_default > 0 and emp_portal.status_flag > 0";
        // A real selection replaces the default query with a lookup by id. For example, "12"
        // queries portal 12, while null, "" and "-1" keep the default query.
        if (!(portalId == null || portalId.equals("") || portalId.equals("-1"))) {
            sql = "select * from emp_portal JOIN emp_corp_portal p ON(emp_portal.portal_id = p.portal_id)  where emp_portal.portal_id =" + portalId + " and " +
                    "emp_portal.status_flag > 0\n";
        }
        // null becomes "" so the contains test below cannot throw.
        if (TextUtils.isEmpty(portalId)) {
            portalId = "";
        }
        ApcUserdefinePortal mApcUserdefinePortal = null;
        // BookInit's cached overrides are reused when their portal_id occurs inside the current
        // id. The test is a substring match, so a cached "2" is also taken for a current "12". In
        // every other case the overrides are reloaded through getUserDefinePortal(), which also
        // refreshes the cache when a row exists.
        if (BookInit.getInstance().getmApcUserdefinePortal() != null && !TextUtils.isEmpty(BookInit.getInstance().getmApcUserdefinePortal().portal_id) && portalId.contains(BookInit.getInstance().getmApcUserdefinePortal().portal_id)) {
            mApcUserdefinePortal = BookInit.getInstance()
                    .getmApcUserdefinePortal();
        } else {
            mApcUserdefinePortal = getUserDefinePortal();
        }

        String corpid = "";
        // This portal is returned even when no row is found; its fields then keep their initial
        // values.
        EmpPortal mEmpPortal = new EmpPortal();
        if (db != null && db.isOpen()) {
            Cursor cursor = null;
            try {
                // From here on any exception is ignored without logging, and the partly filled
                // portal is still returned with whatever fields were read before the error.
                cursor = db.rawQuery(sql, null);


                // Only the first row of the result is used.
                if (cursor.moveToFirst()) {
                    mEmpPortal.portal_id = cursor.getString(cursor.getColumnIndex("portal_id"));
                    mEmpPortal.home_style = cursor.getInt(cursor.getColumnIndex("home_style"));
                    mEmpPortal.color_style = cursor.getInt(cursor.getColumnIndex("color_style"));
                    mEmpPortal.portal_name = cursor.getString(cursor.getColumnIndex("portal_name"));
                    mEmpPortal.portal_logo = cursor.getString(cursor.getColumnIndex("portal_logo"));
                    mEmpPortal.apc_style = cursor.getInt(cursor.getColumnIndex("apc_style"));
                    mEmpPortal.font_style = cursor.getInt(cursor.getColumnIndex("font_style"));
                    mEmpPortal.mx_appid = cursor.getLong(cursor.getColumnIndex("mx_appid"));
                    mEmpPortal.emi_network_id = cursor.getLong(cursor.getColumnIndex("emi_network_id"));
                    mEmpPortal.network_code = cursor.getString(cursor.getColumnIndex("network_code"));
                    mEmpPortal.group_corp_id = cursor.getLong(cursor.getColumnIndex("group_corp_id"));
                    corpid = cursor.getLong(cursor.getColumnIndex("corp_id")) + "";
                    mEmpPortal.default_view_tab_no = cursor.getInt(cursor.getColumnIndex("default_view_tab_no"));
                    mEmpPortal.corp_id = corpid;
                    // With no saved overrides, they are built from the portal's own styles and
                    // stored in BookInit only. Nothing is written to apc_userdefine_portal here;
                    // persisting them requires saveUserDefinePortal.
                    if (mApcUserdefinePortal == null) {
                        mApcUserdefinePortal = new ApcUserdefinePortal();
                        mApcUserdefinePortal.is_using = 1;
                        mApcUserdefinePortal.portal_id = mEmpPortal.portal_id;
                        mApcUserdefinePortal.using_apc_style = mEmpPortal.apc_style;
                        mApcUserdefinePortal.using_color_style = mEmpPortal.color_style;
                        mApcUserdefinePortal.using_font_style = mEmpPortal.font_style;
                        mApcUserdefinePortal.using_home_style = mEmpPortal.home_style;
                        mApcUserdefinePortal.group_corp_id = mEmpPortal.group_corp_id;
                        mApcUserdefinePortal.corp_id = mEmpPortal.corp_id;
                        mApcUserdefinePortal.default_view_tab_no = mEmpPortal.default_view_tab_no;
                        mApcUserdefinePortal.portal_name = mEmpPortal.portal_name;
                        // Falls back to OAConText's UserID when BookInit has no current user id.
                        mApcUserdefinePortal.user_id = BookInit.getInstance().getCrrentUserId() == null ? OAConText.getInstance(context).UserID : BookInit.getInstance().getCrrentUserId();
                        BookInit.getInstance().setmApcUserdefinePortal(mApcUserdefinePortal);
                    } else {
                        mEmpPortal.apc_style = mApcUserdefinePortal.using_apc_style;
                        mEmpPortal.home_style = mApcUserdefinePortal.using_home_style;
                        mEmpPortal.font_style = mApcUserdefinePortal.using_font_style;
                        BookInit.getInstance().getmApcUserdefinePortal().setGroup_corp_id(mEmpPortal.group_corp_id);
                        mApcUserdefinePortal.portal_name = mEmpPortal.portal_name;
                        mApcUserdefinePortal.default_view_tab_no = mEmpPortal.default_view_tab_no;
                        // The cast keeps only the low 32 bits of mx_appid, so a value above
                        // Integer.MAX_VALUE wraps when it is stored.
                        mApcUserdefinePortal.setMx_app_id((int) mEmpPortal.mx_appid);
                    }
                    // Published after the override step, so BookInit sees the user's apc style
                    // whenever one is saved.
                    BookInit.getInstance().setApc_style(mEmpPortal.apc_style);
                }


            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        // The corp id is published only when a row was read, so a missing portal leaves BookInit's
        // previous corp id in place.
        if (!TextUtils.isEmpty(corpid))
            BookInit.getInstance().setCorp_id(corpid);
        // Set unconditionally, so when no portal row is found Constant.color takes EmpPortal's
        // initial color_style.
        Constant.color=mEmpPortal.color_style;
        return mEmpPortal;
    }

    /**
     * Stores the chosen font and home style for one portal and copies BookInit's mx_appid into the
     * same row.
     */
    public void saveCurrentPortalMessage(String font_size, String home,
                                         String portal_id) {
        // The three ? placeholders take, in order, font_size, home and portal_id, all bound as
        // text; mx_appid is spliced in exactly as BookInit returns it.
        String sql = "update emp_portal set font_style = ?," +
                "home_style" + " = ?," +
                "mx_appid = " + BookInit.getInstance().getMx_appid() +
                " where portal_id = ?";
        if (db.isOpen()) {
            try {

                // Errors are printed and swallowed, so the caller cannot tell whether the update
                // ran.
                db.execSQL(sql, new Object[]{String.valueOf(font_size), String.valueOf(home), String.valueOf(portal_id)});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets is_default to 1 for a checked portal and to -1 for an unchecked one. Only the given
     * portal's row changes; every other portal keeps its is_default, so making one portal the only
     * default also means updating the others.
     */
    public void switchPortal(EmpPortal mEmpPortal) {
        String sql = "update emp_portal set is_default = " + ((!mEmpPortal.isCheck) ? -1 : 1) + " where portal_id = " + mEmpPortal
                .portal_id;

        if (db.isOpen()) {
            try {

                db.execSQL(sql);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取门户下面所有应用
     */
    public ArrayList<AppInfo> getPortalAppInfoAll() {
        // All apps linked to the current portal, with no status filter on either table, in the
        // order the database returns them.
        String sql = "select * from portal_app JOIN app_info ON(portal_app.app_id = app_info.app_id) where portal_app.portal_id = "
                + BookInit.getInstance().getPortalId();
        ArrayList<AppInfo> mAppInfos = new ArrayList<AppInfo>();
        AppInfo mAppInfo = null;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);

                while (cursor.moveToNext()) {
                    mAppInfo = new AppInfo();

                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    String app_code = cursor.getString(cursor.getColumnIndex("app_code"));
                    String app_name = cursor.getString(cursor
                            .getColumnIndex("app_name"));
                    String app_shortname = cursor.getString(cursor
                            .getColumnIndex("app_shortname"));
                    int app_type = cursor.getInt(cursor.getColumnIndex("app_type"));
                    int badge_type = cursor.getInt(cursor.getColumnIndex("badge_type"));
                    String app_logo = cursor.getString(cursor
                            .getColumnIndex("app_logo"));

                    String app_desc = cursor.getString(cursor.getColumnIndex("app_desc"));
                    String comp_code = cursor.getString(cursor
                            .getColumnIndex("comp_code"));
                    String plugin_code = cursor.getString(cursor
                            .getColumnIndex("plugin_code"));
                    long parent_app_id = cursor.getLong(cursor
                            .getColumnIndex("parent_app_id"));
                    // The installed version from mobile_app_info. It is -1 when the app has no row
                    // there, which sends the app down the not-installed branch of the loop below.
                    long current_version = getCurrentVersion(app_id);

                    String imgdisable = cursor.getString(cursor.getColumnIndex("picture_disabled"));    //灰色图标

                    String imgselected = cursor.getString(cursor.getColumnIndex("picture_selected"));    //选中图标

                    String imgdefault = cursor.getString(cursor.getColumnIndex("picture_normal"));  //正常图标

                    mAppInfo.setApp_id(app_id);
                    mAppInfo.setApp_code(app_code);
                    mAppInfo.setApp_name(app_name);
                    mAppInfo.setApp_shortname(app_shortname);
                    mAppInfo.setApp_type(app_type);
                    mAppInfo.setBadge_type(badge_type);
                    mAppInfo.setApp_logo(app_logo);
                    mAppInfo.setApp_desc(app_desc);
                    mAppInfo.setPlugin_code(plugin_code);
                    mAppInfo.setComp_code(comp_code);
                    mAppInfo.setParent_app_id(parent_app_id);
                    mAppInfo.setCurrent_version(current_version);
                    mAppInfo.setPicture_disabled(imgdisable);
                    mAppInfo.setPicture_normal(imgdefault);
                    mAppInfo.setPicture_selected(imgselected);


                    // Reset before getVersion so that the maximum is computed for this app only.
                    max_version_number = 0;
                    ArrayList<AppVersion> mAppVersions = getVersion("" + app_id);

                    // max_version_number no longer changes once getVersion returns, so every pass
                    // takes the same branch. The version kept is the last one, which is the
                    // highest because getVersion sorts ascending. For example, installed 5 with
                    // versions 3, 5 and 7 gives max 7 > 5, so apk_flag is 1 and version 7 is kept;
                    // installed 7 gives 3; installed 9 falls to the else branch, which also gives
                    // 3. An app with no versions keeps its initial apk_flag and gets no
                    // mAppVersion.
                    for (AppVersion mAppVersion : mAppVersions) {
                        if (current_version > 0) {
                            if (max_version_number == current_version) {  //如果当前是最新版则为3
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (max_version_number > current_version) {    //如果当前不是最新版则为1
                                mAppInfo.setApk_flag(1);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else {
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            }
                        } else {
                            // Not installed (current_version 0 or -1): in this method only type 3
                            // apps get a flag, set to 3, and the last version is still kept.
                            if (mAppInfo.getApp_type() == 3) {
                                mAppInfo.setApk_flag(3);
                            }
                            mAppInfo.setmAppVersion(mAppVersion);

                        }
                    }
                    // The maximum and the full version list are stored alongside the chosen
                    // version.
                    mAppInfo.setMax_version_number(max_version_number);
                    mAppInfo.setmAppVersionList(mAppVersions);

                    mAppInfos.add(mAppInfo);

                }

            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return mAppInfos;
    }

    /**
     * @param parentpappid 分类应用ID
     * @return 归属于某个分类的应用列表
     */
    public ArrayList<AppInfo> selectClassify(String parentpappid) {


        // Returns the children of one folder: apps whose apc_app_appgroup row names parentpappid
        // as their group. It first checks whether the user has a saved app-center layout for the
        // current portal and then picks one of two queries. Folders among the children are
        // expanded recursively and kept only when they end up with children.
        ArrayList<AppInfo> mAppInfos = new ArrayList<AppInfo>();
        AppInfo mAppInfo = null;
        if (db.isOpen()) {
            Cursor cursor = null;
            String sql;
            try {
                //判断用户是否已有自定义的应用中心数据
                String sqlpcr = "SELECT apc_app_appgroup.appgroup_app_id AS app_group_id , apc_app_appgroup.display_order AS app_group_display_order,user_apc_portal_app.*, app_info.*, mobile_app_info.current_version, portal_app.* FROM portal_app LEFT JOIN user_apc_portal_app ON( user_apc_portal_app.app_id = portal_app.app_id AND user_apc_portal_app.portal_id = portal_app.portal_id) LEFT JOIN mobile_app_info ON( user_apc_portal_app.app_id = mobile_app_info.app_id) LEFT JOIN app_info ON( user_apc_portal_app.app_id = app_info.app_id) LEFT JOIN apc_app_appgroup ON( portal_app.app_id = apc_app_appgroup.app_id AND apc_app_appgroup.status_flag > 0) LEFT JOIN portal_app gpa ON gpa.portal_id ="+BookInit.getInstance().getPortalId()+" AND gpa.app_id = apc_app_appgroup.appgroup_app_id WHERE( app_info.status_flag > 0 AND user_apc_portal_app.status_flag > 0 AND portal_app.appcenter_include = 1 AND (user_apc_portal_app.user_using = 1 OR app_info.app_type = 7)  AND portal_app.status_flag > 0 AND user_apc_portal_app.portal_id = "+BookInit.getInstance().getPortalId()+") GROUP BY user_apc_portal_app.app_id ORDER BY user_apc_portal_app.display_order;";

                // This probe query is identical to the first query of getApplicationCenterInfo. It
                // only counts rows to decide whether a saved layout exists; the cursor is closed
                // right away and reused for the real query.
                cursor = db.rawQuery(sqlpcr, null);
                int numcount = cursor.getCount();
                cursor.close();
                // With a saved layout, a child must have a user_apc_portal_app row with user_using
                // = 1 for this portal, or with no portal, and the children follow the user's
                // display_order.
                if (numcount != 0) {
                    sql = "SELECT distinct  apc_app_appgroup.appgroup_app_id AS app_group_id,app.display_title,app.app_id,app.appcenter_remove,info.app_code,info.app_name,info.app_shortname,info.app_type,info" +
                            ".app_logo,info.app_desc,info.badge_type,info.comp_code,info.plugin_code,info.parent_app_id,app.picture_disabled,app.picture_selected,app" +
                            ".picture_normal,info.parent_appgroup_app_id,user_apc_portal_app.*  FROM portal_app  app  JOIN user_apc_portal_app  ON(app.app_id = user_apc_portal_app.app_id)" +
                            " JOIN app_info info on(app.app_id = info.app_id) JOIN apc_app_appgroup ON( app.app_id = apc_app_appgroup.app_id AND apc_app_appgroup" +
                            ".status_flag > 0)" +
                            " WHERE apc_app_appgroup.appgroup_app_id = ? " +
                            "and user_apc_portal_app.user_using = 1 and" +
                            " info.status_flag = 1 and" +
                            " app.appcenter_include = 1 and" +
                            " app.status_flag= 1 and" +
                            " app.portal_id = " + BookInit.getInstance().getPortalId() +
                            " and (user_apc_portal_app.portal_id = " + BookInit.getInstance().getPortalId() + " or user_apc_portal_app.portal_id is null ) ORDER BY user_apc_portal_app.display_order";
                } else {
                    // Without a saved layout, children come from the portal defaults: only apps
                    // flagged appcenter_include_atfirst = 1, ordered by their position in the
                    // group.
                    sql = "SELECT distinct  apc_app_appgroup.appgroup_app_id AS app_group_id,app.display_title,app.app_id,app.appcenter_remove,info.app_code,info.app_name,info.app_shortname," +
                            "info" +
                            ".app_type,info.app_logo,info.app_desc,info.badge_type,info.comp_code,info.plugin_code,info.parent_app_id,app.picture_disabled,app.picture_selected,app" +
                            ".picture_normal,info.parent_appgroup_app_id  FROM portal_app  app JOIN app_info info on(app.app_id = info.app_id) " +
                            "JOIN apc_app_appgroup ON( app.app_id = apc_app_appgroup.app_id AND apc_app_appgroup.status_flag > 0)" +
                            " WHERE apc_app_appgroup.appgroup_app_id = ? and" +
                            " info.status_flag = 1 and" +
                            " app.status_flag= 1 " +
                            "and app.appcenter_include = 1 " +
                            "and app.appcenter_include_atfirst = 1 " +
                            " and" +
                            " app.portal_id = " + BookInit.getInstance().getPortalId() +
                            " ORDER BY apc_app_appgroup" +
                            ".display_order";

                }

                // parentpappid fills the single ? of whichever query was chosen; the portal id is
                // already spliced into the text.
                cursor = db.rawQuery(sql, new String[]{String.valueOf(parentpappid)});

                while (cursor.moveToNext()) {
                    mAppInfo = new AppInfo();
                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    String app_code = cursor.getString(cursor.getColumnIndex("app_code"));
                    String app_name = cursor.getString(cursor
                            .getColumnIndex("app_name"));
                    int badge_type = cursor.getInt(cursor
                            .getColumnIndex("badge_type"));
                    String app_shortname = cursor.getString(cursor
                            .getColumnIndex("app_shortname"));
                    int app_type = cursor.getInt(cursor.getColumnIndex("app_type"));
                    Log.d("789", "分类中应用----" + app_name + "------" + app_type);
                    String app_logo = cursor.getString(cursor
                            .getColumnIndex("app_logo"));
                    String app_desc = cursor.getString(cursor.getColumnIndex("app_desc"));
                    String comp_code = cursor.getString(cursor
                            .getColumnIndex("comp_code"));
                    String plugin_code = cursor.getString(cursor
                            .getColumnIndex("plugin_code"));
                    long parent_app_id = cursor.getLong(cursor
                            .getColumnIndex("parent_app_id"));
                    long current_version = getCurrentVersion(app_id);

                    String imgdisable = cursor.getString(cursor.getColumnIndex("picture_disabled"));    //灰色图标

                    String imgselected = cursor.getString(cursor.getColumnIndex("picture_selected"));    //选中图标

                    String imgdefault = cursor.getString(cursor.getColumnIndex("picture_normal"));  //正常图标
                    long apcapp_group_id = cursor.getLong(cursor
                            .getColumnIndex("app_group_id"));
                    int appcenterRemove = cursor.getInt(cursor
                            .getColumnIndex("appcenter_remove"));
                    // display_title is read defensively. getColumnIndex returns -1 for a missing
                    // column and getString then throws, which this catch absorbs.
                    try {
                        mAppInfo.setDisplay_title(cursor.getString(cursor
                                .getColumnIndex("display_title")));
                    } catch (Exception e) {
                    }

                    mAppInfo.setAppcenter_remove(appcenterRemove);

                    mAppInfo.setApp_id(app_id);
                    mAppInfo.setApp_code(app_code);
                    mAppInfo.setApp_name(app_name);
                    mAppInfo.setApp_shortname(app_shortname);
                    mAppInfo.setApp_type(app_type);
                    mAppInfo.setApp_logo(app_logo);
                    mAppInfo.setApp_desc(app_desc);
                    mAppInfo.setBadge_type(badge_type);
                    mAppInfo.setPlugin_code(plugin_code);
                    mAppInfo.setComp_code(comp_code);
                    mAppInfo.setParent_app_id(parent_app_id);
                    mAppInfo.setCurrent_version(current_version);
                    mAppInfo.setPicture_disabled(imgdisable);
                    mAppInfo.setPicture_normal(imgdefault);
                    // The group id read from apc_app_appgroup becomes parent_appgroup_app_id,
                    // which refresh later uses to tie members to their folder.
                    mAppInfo.setParent_appgroup_app_id(apcapp_group_id);
                    mAppInfo.setPicture_selected(imgselected);


                    max_version_number = 0;
                    ArrayList<AppVersion> mAppVersions = getVersion("" + app_id);
                    // 获取分类中的子分类，把信息绑定到该分类上
                    if (app_type == 7) {
                        // 应用文件夹类型，查询下级应用列表
                        mAppInfo.setClassifyAppInfo(selectClassify("" + app_id));
                    }

                    // A stricter loop that also compares each version with the installed one. For
                    // example, installed 5 with versions 3, 5 and 7 (max 7): version 5 matches the
                    // third test and sets 3, then version 7 matches the second test and sets 1, so
                    // the result is flag 1 pointing at 7. An installed version above every listed
                    // one, such as 9 with max 7, matches nothing and leaves both the flag and the
                    // version unset.
                    for (AppVersion mAppVersion : mAppVersions) {
                        if (current_version > 0) {

                            if (max_version_number == current_version && mAppVersion.getVersion_number() == current_version) {  //当前已是最新版
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (max_version_number > current_version && mAppVersion.getVersion_number() == max_version_number) {    //当前不是最新版，指向最新的
                                mAppInfo.setApk_flag(1);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (mAppVersion.getVersion_number() == current_version) {
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            }
                        } else {
                            // Here an uninstalled type 3 app gets flag 1, whereas several sibling
                            // methods set 3 in the same case.
                            if (mAppInfo.getApp_type() == 3) {
                                mAppInfo.setApk_flag(1);
                            }
                            mAppInfo.setmAppVersion(mAppVersion);

                        }

                    }

                    mAppInfo.setMax_version_number(max_version_number);
                    mAppInfo.setmAppVersionList(mAppVersions);

                    //如果是文件夹需要判断此文件夹中是否存在已添加的应用
                    if (app_type != 7 || (mAppInfo.getClassifyAppInfo() != null && mAppInfo.getClassifyAppInfo().size() != 0)) {
                            mAppInfos.add(mAppInfo);
                    }
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        // Returns an empty list when the database is closed or the probe query fails.
        return mAppInfos;
    }

    /**
     * 将所有门户置为非默认且无效
     */
    public void switchPortalAll() {
        // Marks every portal both non-default and inactive. getPortalAll and getPortalId filter on
        // status_flag > 0, so they find nothing until rows get a positive status again.
        String sql = "update emp_portal set is_default = -1,status_flag = -1";
        if (db.isOpen()) {
            try {

                db.execSQL(sql);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 获取左侧栏所有应用
     */
    public ArrayList<AppInfo> getLeftAppInfo() {
        // Returns the left-menu apps of the current portal in menu order.
        String portalId = BookInit.getInstance().getPortalId();
        // The portal and status tests sit in the LEFT JOIN's ON clause, so rows of other portals
        // get NULL app columns. The WHERE test info.status_flag > 0 then drops those rows, which
        // means the ON conditions end up filtering menu rows.
        String sql = "SELECT * FROM portal_left_menu pLeft LEFT JOIN app_info info on (pLeft.app_id = info.app_id AND pLeft.status_flag > 0) AND pLeft.portal_id = "
                + portalId + " where pLeft.status_flag > 0 AND info.status_flag > 0 ORDER BY pLeft.display_order";
        // For login type 1, the same query also excludes the app codes listed in emiFunction.
        if (ConcreteLogin.getInstance().getType() == 1) {
            sql = "SELECT * FROM portal_left_menu pLeft LEFT JOIN app_info info on (pLeft.app_id = info.app_id AND pLeft.status_flag > 0) AND pLeft.portal_id = "
                    + portalId + " where pLeft.status_flag > 0 " + " AND info.app_code not in (" + emiFunction + ") AND info.status_flag > 0 ORDER BY pLeft.display_order";
        }
        ArrayList<AppInfo> mAppInfos = new ArrayList<AppInfo>();
        AppInfo mAppInfo = null;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);

                while (cursor.moveToNext()) {
                    mAppInfo = new AppInfo();
                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    String app_code = cursor.getString(cursor.getColumnIndex("app_code"));
                    String app_name = cursor.getString(cursor
                            .getColumnIndex("app_name"));
                    String app_shortname = cursor.getString(cursor
                            .getColumnIndex("app_shortname"));
                    int app_type = cursor.getInt(cursor.getColumnIndex("app_type"));
                    String app_logo = cursor.getString(cursor
                            .getColumnIndex("app_logo"));
                    String app_desc = cursor.getString(cursor.getColumnIndex("app_desc"));
                    String comp_code = cursor.getString(cursor
                            .getColumnIndex("comp_code"));
                    String plugin_code = cursor.getString(cursor
                            .getColumnIndex("plugin_code"));
                    long parent_app_id = cursor.getLong(cursor
                            .getColumnIndex("parent_app_id"));
                    long current_version = getCurrentVersion(app_id);

                    String imgdisable = cursor.getString(cursor.getColumnIndex("picture_disabled"));    //灰色图标

                    String imgselected = cursor.getString(cursor.getColumnIndex("picture_selected"));    //选中图标

                    String imgdefault = cursor.getString(cursor.getColumnIndex("picture_normal"));  //正常图标
                    try {
                        mAppInfo.setDisplay_title(cursor.getString(cursor
                                .getColumnIndex("display_title")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mAppInfo.setApp_id(app_id);
                    mAppInfo.setApp_code(app_code);
                    mAppInfo.setApp_name(app_name);
                    mAppInfo.setApp_shortname(app_shortname);
                    mAppInfo.setApp_type(app_type);
                    mAppInfo.setApp_logo(app_logo);
                    mAppInfo.setApp_desc(app_desc);
                    mAppInfo.setPlugin_code(plugin_code);
                    mAppInfo.setComp_code(comp_code);
                    mAppInfo.setParent_app_id(parent_app_id);
                    mAppInfo.setCurrent_version(current_version);
                    mAppInfo.setPicture_disabled(imgdisable);
                    mAppInfo.setPicture_normal(imgdefault);
                    mAppInfo.setPicture_selected(imgselected);


                    max_version_number = 0;
                    ArrayList<AppVersion> mAppVersions = getVersion("" + app_id);

                    // Same lenient loop as getPortalAppInfoAll; the only difference is that
                    // uninstalled type 3 apps get flag 1 here.
                    for (AppVersion mAppVersion : mAppVersions) {
                        if (current_version > 0) {
                            if (max_version_number == current_version) {  //如果当前是最新版则为3
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (max_version_number > current_version) {    //如果当前不是最新版则为1
                                mAppInfo.setApk_flag(1);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else {
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            }
                        } else {
                            if (mAppInfo.getApp_type() == 3) {
                                mAppInfo.setApk_flag(1);
                            }
                            mAppInfo.setmAppVersion(mAppVersion);

                        }
                    }

                    mAppInfo.setMax_version_number(max_version_number);
                    mAppInfo.setmAppVersionList(mAppVersions);


                    mAppInfos.add(mAppInfo);

                }

            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        // Returns an empty list when the database is closed, and a partial list if a row throws
        // partway through, because the catch is silent.
        return mAppInfos;
    }

    /**
     * 获取底部菜单所有应用
     */
    public ArrayList<AppInfo> getButtomInfo() {

        // Returns the bottom-tab apps of the current portal in tab order. As in getLeftAppInfo,
        // the WHERE test on info.status_flag turns the ON-clause portal condition into a real
        // filter. DISTINCT compares whole rows, and those rows include the tab's own columns.
        String sql = "SELECT distinct  * FROM portal_tab tab LEFT JOIN app_info info on (tab.app_id = info.app_id AND tab.status_flag > 0)" +
                " AND tab.portal_id = " + BookInit.getInstance().getPortalId() + " Where tab.status_flag > 0 AND info.status_flag > 0 ORDER BY tab.display_order";


        ArrayList<AppInfo> mAppInfos = new ArrayList<AppInfo>();
        AppInfo mAppInfo = null;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);

                while (cursor.moveToNext()) {
                    mAppInfo = new AppInfo();

                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    String app_code = cursor.getString(cursor.getColumnIndex("app_code"));
                    String app_name = cursor.getString(cursor
                            .getColumnIndex("app_name"));
                    String app_shortname = cursor.getString(cursor
                            .getColumnIndex("app_shortname"));
                    int app_type = cursor.getInt(cursor.getColumnIndex("app_type"));
                    String app_logo = cursor.getString(cursor
                            .getColumnIndex("app_logo"));
                    String app_desc = cursor.getString(cursor.getColumnIndex("app_desc"));
                    String comp_code = cursor.getString(cursor
                            .getColumnIndex("comp_code"));
                    String plugin_code = cursor.getString(cursor
                            .getColumnIndex("plugin_code"));
                    long parent_app_id = cursor.getLong(cursor
                            .getColumnIndex("parent_app_id"));
                    long current_version = getCurrentVersion(app_id);

                    String imgdisable = cursor.getString(cursor.getColumnIndex("picture_disabled"));    //灰色图标

                    String imgselected = cursor.getString(cursor.getColumnIndex("picture_selected"));    //选中图标

                    String imgdefault = cursor.getString(cursor.getColumnIndex("picture_normal"));  //正常图标

                    // This is the same kind of id that getToRightInfo matches against
                    // portal_tab_menu.tab_item_id.
                    long tab_item_id = cursor.getLong(cursor.getColumnIndex("tab_item_id"));
                    try {
                        mAppInfo.setDisplay_title(cursor.getString(cursor
                                .getColumnIndex("display_title")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mAppInfo.setTab_item_id(tab_item_id);   // 底部菜单的ID
                    mAppInfo.setApp_id(app_id);
                    mAppInfo.setApp_code(app_code);
                    mAppInfo.setApp_name(app_name);
                    mAppInfo.setApp_shortname(app_shortname);
                    mAppInfo.setApp_type(app_type);
                    mAppInfo.setApp_logo(app_logo);
                    mAppInfo.setApp_desc(app_desc);
                    mAppInfo.setPlugin_code(plugin_code);
                    mAppInfo.setComp_code(comp_code);
                    mAppInfo.setParent_app_id(parent_app_id);
                    mAppInfo.setCurrent_version(current_version);
                    mAppInfo.setPicture_disabled(imgdisable);
                    mAppInfo.setPicture_normal(imgdefault);
                    mAppInfo.setPicture_selected(imgselected);


                    max_version_number = 0;
                    ArrayList<AppVersion> mAppVersions = getVersion("" + app_id);

                    // Same lenient loop; uninstalled type 3 apps get flag 3 here.
                    for (AppVersion mAppVersion : mAppVersions) {
                        if (current_version > 0) {
                            if (max_version_number == current_version) {  //如果当前是最新版则为3
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (max_version_number > current_version) {    //如果当前不是最新版则为1
                                mAppInfo.setApk_flag(1);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else {
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            }
                        } else {
                            if (mAppInfo.getApp_type() == 3) {
                                mAppInfo.setApk_flag(3);
                            }
                            mAppInfo.setmAppVersion(mAppVersion);

                        }
                    }

                    mAppInfo.setMax_version_number(max_version_number);
                    mAppInfo.setmAppVersionList(mAppVersions);


                    mAppInfos.add(mAppInfo);

                }

            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return mAppInfos;
    }

    /**
     * Tells whether the app is one of the current portal's active bottom tabs. The first row
     * returns true at once, with finally closing the cursor. No row, a closed database or any
     * exception gives false.
     */
    public boolean getIsButtomApp(String appid) {

        String sql = "SELECT distinct  * FROM portal_tab tab LEFT JOIN app_info info on (tab.app_id = info.app_id AND tab.status_flag > 0)" +
                " AND tab.portal_id = " + BookInit.getInstance().getPortalId() + " Where tab.status_flag > 0 AND info.status_flag > 0 " +
                " AND tab.app_id = ?";
        ArrayList<AppInfo> mAppInfos = new ArrayList<AppInfo>();

        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(appid)});

                while (cursor.moveToNext()) {

                    return true;
                }
                cursor.close();

            } catch (Exception e) {
                return false;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return false;
    }


    /**
     * 获取跳转到右侧的应用
     */
    public ArrayList<AppInfo> getToRightInfo(String tab_item_id) {
        // Returns the right-top menu apps attached to one bottom tab of the current portal.
        ArrayList<AppInfo> mAppInfos = new ArrayList<AppInfo>();

        String portalId = BookInit.getInstance().getPortalId();
        // portal_tab_menu is LEFT JOINed but tested in WHERE (tab_item_id and display > 0), so
        // menu items without a link to this tab are excluded exactly as with an inner join.
        String sql = "SELECT * FROM portal_righttop_menu LEFT JOIN app_info on (portal_righttop_menu.app_id = app_info.app_id) LEFT JOIN portal_tab_menu on (portal_righttop_menu.righttop_item_id = " +
                "portal_tab_menu.righttop_item_id) WHERE (portal_righttop_menu.status_flag > 0 AND portal_tab_menu.tab_item_id = ?  AND portal_righttop_menu.portal_id = " + portalId + " " +
                "AND portal_tab_menu.display > 0) " +
                "ORDER BY portal_righttop_menu.display_order";

        // Login type 1 also excludes the emiFunction app codes. Because app_info.app_code is
        // tested in WHERE, menu items that have no app_info row drop out in this variant only.
        if (ConcreteLogin.getInstance().getType() == 1) {
            sql = "SELECT * FROM portal_righttop_menu LEFT JOIN app_info on (portal_righttop_menu.app_id = app_info.app_id) LEFT JOIN portal_tab_menu on (portal_righttop_menu.righttop_item_id = " +
                    "portal_tab_menu.righttop_item_id) WHERE (portal_righttop_menu.status_flag > 0 AND portal_tab_menu.tab_item_id = ? AND app_info.app_code not in (" + emiFunction + ") " +
                    " AND portal_righttop_menu.portal_id = " + portalId + " " +
                    "AND portal_tab_menu.display > 0) " +
                    "ORDER BY portal_righttop_menu.display_order";
        }
        AppInfo mAppInfo = null;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(tab_item_id)});

                while (cursor.moveToNext()) {
                    mAppInfo = new AppInfo();

                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    String app_code = cursor.getString(cursor.getColumnIndex("app_code"));
                    String app_name = cursor.getString(cursor
                            .getColumnIndex("app_name"));
                    String app_shortname = cursor.getString(cursor
                            .getColumnIndex("app_shortname"));
                    int app_type = cursor.getInt(cursor.getColumnIndex("app_type"));
                    String app_logo = cursor.getString(cursor
                            .getColumnIndex("app_logo"));
                    String app_desc = cursor.getString(cursor.getColumnIndex("app_desc"));
                    String comp_code = cursor.getString(cursor
                            .getColumnIndex("comp_code"));
                    String plugin_code = cursor.getString(cursor
                            .getColumnIndex("plugin_code"));
                    long parent_app_id = cursor.getLong(cursor
                            .getColumnIndex("parent_app_id"));
                    long current_version = getCurrentVersion(app_id);

                    String imgdisable = cursor.getString(cursor.getColumnIndex("picture_disabled"));    //灰色图标

                    String imgselected = cursor.getString(cursor.getColumnIndex("picture_selected"));    //选中图标

                    String imgdefault = cursor.getString(cursor.getColumnIndex("picture_normal"));  //正常图标
                    try {
                        mAppInfo.setDisplay_title(cursor.getString(cursor
                                .getColumnIndex("display_title")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mAppInfo.setApp_id(app_id);
                    mAppInfo.setApp_code(app_code);
                    mAppInfo.setApp_name(app_name);
                    mAppInfo.setApp_shortname(app_shortname);
                    mAppInfo.setApp_type(app_type);
                    mAppInfo.setApp_logo(app_logo);
                    mAppInfo.setApp_desc(app_desc);
                    mAppInfo.setPlugin_code(plugin_code);
                    mAppInfo.setComp_code(comp_code);
                    mAppInfo.setParent_app_id(parent_app_id);
                    mAppInfo.setCurrent_version(current_version);
                    mAppInfo.setPicture_disabled(imgdisable);
                    mAppInfo.setPicture_normal(imgdefault);
                    mAppInfo.setPicture_selected(imgselected);
                    max_version_number = 0;
                    ArrayList<AppVersion> mAppVersions = getVersion("" + app_id);

                    // Same lenient loop; uninstalled type 3 apps get flag 3 here.
                    for (AppVersion mAppVersion : mAppVersions) {
                        if (current_version > 0) {
                            if (max_version_number == current_version) {  //如果当前是最新版则为3
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (max_version_number > current_version) {    //如果当前不是最新版则为1
                                mAppInfo.setApk_flag(1);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else {
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            }
                        } else {
                            if (mAppInfo.getApp_type() == 3) {
                                mAppInfo.setApk_flag(3);
                            }
                            mAppInfo.setmAppVersion(mAppVersion);

                        }
                    }

                    mAppInfo.setMax_version_number(max_version_number);
                    mAppInfo.setmAppVersionList(mAppVersions);
                    mAppInfos.add(mAppInfo);

                }

            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return mAppInfos;
    }

    /**
     * Looks up one app of the current portal. The argument is bound to app.app_id, so it carries
     * an id in text form. Only the first row is used, and no picture or title fields are read.
     */
    public AppInfo getAppInfo(String app_Code) {
        String sql = "SELECT * FROM portal_app app JOIN app_info on(app.app_id = app_info.app_id) where app.app_id = ? AND app.status_flag > 0 AND app.portal_id = " + BookInit
                .getInstance().getPortalId() + " AND app_info.status_flag > 0 AND app.status_flag > 0";

        AppInfo mAppInfo = null;

        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(app_Code)});

                if (cursor.moveToFirst()) {
                    mAppInfo = new AppInfo();

                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    String app_code = cursor.getString(cursor.getColumnIndex("app_code"));
                    String app_name = cursor.getString(cursor
                            .getColumnIndex("app_name"));
                    String app_shortname = cursor.getString(cursor
                            .getColumnIndex("app_shortname"));
                    int app_type = cursor.getInt(cursor.getColumnIndex("app_type"));
                    String app_logo = cursor.getString(cursor
                            .getColumnIndex("app_logo"));
                    String app_desc = cursor.getString(cursor.getColumnIndex("app_desc"));
                    String comp_code = cursor.getString(cursor
                            .getColumnIndex("comp_code"));
                    String plugin_code = cursor.getString(cursor
                            .getColumnIndex("plugin_code"));
                    long parent_app_id = cursor.getLong(cursor
                            .getColumnIndex("parent_app_id"));
                    long current_version = getCurrentVersion(app_id);

                    mAppInfo.setApp_id(app_id);
                    mAppInfo.setApp_code(app_code);
                    mAppInfo.setApp_name(app_name);
                    mAppInfo.setApp_shortname(app_shortname);
                    mAppInfo.setApp_type(app_type);
                    mAppInfo.setApp_logo(app_logo);
                    mAppInfo.setApp_desc(app_desc);
                    mAppInfo.setPlugin_code(plugin_code);
                    mAppInfo.setComp_code(comp_code);
                    mAppInfo.setParent_app_id(parent_app_id);
                    mAppInfo.setCurrent_version(current_version);


                    max_version_number = 0;
                    ArrayList<AppVersion> mAppVersions = getVersion("" + app_id);

                    // Same strict per-version matching as in selectClassify; uninstalled type 3
                    // apps get flag 3 here.
                    for (AppVersion mAppVersion : mAppVersions) {
                        if (current_version > 0) {
                            if (max_version_number == current_version && mAppVersion.getVersion_number() == current_version) {  //当前已是最新版
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (max_version_number > current_version && mAppVersion.getVersion_number() == max_version_number) {    //当前不是最新版，指向最新的
                                mAppInfo.setApk_flag(1);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (mAppVersion.getVersion_number() == current_version) {
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            }
                        } else {
                            if (mAppInfo.getApp_type() == 3) {
                                mAppInfo.setApk_flag(3);
                            }
                            mAppInfo.setmAppVersion(mAppVersion);

                        }
                    }

                    mAppInfo.setMax_version_number(max_version_number);
                    mAppInfo.setmAppVersionList(mAppVersions);


                }

                cursor.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        // Returns null when the database is closed, nothing matches or the query fails.
        return mAppInfo;
    }

    /**
     * Finds an active app by app_code within the current portal and fills its version data.
     */
    public AppInfo getAppInfoByAppCode(String app_Code) {
        String sql = "SELECT * FROM portal_app app JOIN app_info on(app.app_id = app_info.app_id) where app_info.app_code = ? " +
                "AND app.status_flag > 0 AND app.portal_id = " + BookInit
                .getInstance().getPortalId() + " AND app_info.status_flag > 0 AND app.status_flag > 0";
        // With no current portal (null or ""), the portal condition is dropped and the first match
        // from any portal is used.
        if (TextUtils.isEmpty(BookInit.getInstance().getPortalId())) {
            sql = "SELECT * FROM portal_app app JOIN app_info on(app.app_id = app_info.app_id) where app_info.app_code = ? " +
                    "AND app.status_flag > 0 " + " AND app_info.status_flag > 0 AND app.status_flag > 0";

        }
        AppInfo mAppInfo = null;

        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(app_Code)});

                if (cursor.moveToFirst()) {
                    mAppInfo = new AppInfo();

                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    String app_code = cursor.getString(cursor.getColumnIndex("app_code"));
                    String app_name = cursor.getString(cursor
                            .getColumnIndex("app_name"));
                    String app_shortname = cursor.getString(cursor
                            .getColumnIndex("app_shortname"));
                    int app_type = cursor.getInt(cursor.getColumnIndex("app_type"));
                    String app_logo = cursor.getString(cursor
                            .getColumnIndex("app_logo"));
                    String app_desc = cursor.getString(cursor.getColumnIndex("app_desc"));
                    String comp_code = cursor.getString(cursor
                            .getColumnIndex("comp_code"));
                    String plugin_code = cursor.getString(cursor
                            .getColumnIndex("plugin_code"));
                    long parent_app_id = cursor.getLong(cursor
                            .getColumnIndex("parent_app_id"));
                    long current_version = getCurrentVersion(app_id);

                    mAppInfo.setApp_id(app_id);
                    mAppInfo.setApp_code(app_code);
                    mAppInfo.setApp_name(app_name);
                    mAppInfo.setApp_shortname(app_shortname);
                    mAppInfo.setApp_type(app_type);
                    mAppInfo.setApp_logo(app_logo);
                    mAppInfo.setApp_desc(app_desc);
                    mAppInfo.setPlugin_code(plugin_code);
                    mAppInfo.setComp_code(comp_code);
                    mAppInfo.setParent_app_id(parent_app_id);
                    mAppInfo.setCurrent_version(current_version);


                    max_version_number = 0;
                    ArrayList<AppVersion> mAppVersions = getVersion("" + app_id);

                    // Same strict matching as getAppInfo, including flag 3 for uninstalled type 3
                    // apps.
                    for (AppVersion mAppVersion : mAppVersions) {
                        if (current_version > 0) {
                            if (max_version_number == current_version && mAppVersion.getVersion_number() == current_version) {  //当前已是最新版
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (max_version_number > current_version && mAppVersion.getVersion_number() == max_version_number) {    //当前不是最新版，指向最新的
                                mAppInfo.setApk_flag(1);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (mAppVersion.getVersion_number() == current_version) {
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            }
                        } else {
                            if (mAppInfo.getApp_type() == 3) {
                                mAppInfo.setApk_flag(3);
                            }
                            mAppInfo.setmAppVersion(mAppVersion);

                        }
                    }

                    mAppInfo.setMax_version_number(max_version_number);
                    mAppInfo.setmAppVersionList(mAppVersions);


                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return mAppInfo;
    }

    /**
     * 获取应用中心所有应用
     */
    public ArrayList<AppInfo> getApplicationCenterInfo() {

        // Builds the app-center list for the current portal. A saved user layout in
        // user_apc_portal_app decides which apps appear and in what order; without one, the portal
        // defaults apply. Rows are then filtered for empty folders and grouped apps, and refresh
        // rearranges folders and their members.
        String portal_id = BookInit.getInstance().getPortalId();

        // The user-layout query takes each app of the portal that has a user_apc_portal_app row
        // with user_using = 1, plus folders (type 7) whatever their user_using. Results are
        // grouped per app and ordered by the user's display_order. The WHERE tests on LEFT JOINed
        // tables make those joins behave like inner joins.
        String sql = "SELECT apc_app_appgroup.appgroup_app_id AS app_group_id , apc_app_appgroup.display_order AS app_group_display_order,user_apc_portal_app" +
                ".*, app_info.*, mobile_app_info.current_version, portal_app.* FROM portal_app LEFT JOIN user_apc_portal_app ON " +
                " user_apc_portal_app.app_id = portal_app.app_id AND user_apc_portal_app.portal_id = portal_app.portal_id LEFT JOIN mobile_app_info ON " +
                " user_apc_portal_app.app_id = mobile_app_info.app_id LEFT JOIN app_info ON user_apc_portal_app.app_id = app_info.app_id " +
                " LEFT JOIN apc_app_appgroup ON portal_app.app_id = apc_app_appgroup.app_id AND apc_app_appgroup.status_flag > 0" +
                " LEFT JOIN portal_app gpa ON gpa.portal_id =" + portal_id + " AND gpa.app_id = apc_app_appgroup.appgroup_app_id " +
                "WHERE app_info.status_flag > 0 AND user_apc_portal_app.status_flag " +
                "> 0 AND portal_app.appcenter_include = " +
                "1 AND (user_apc_portal_app.user_using = 1 OR app_info.app_type = 7)  " +
                "AND portal_app.status_flag > 0  " +
                "AND user_apc_portal_app.portal_id = " + portal_id + " GROUP BY user_apc_portal_app.app_id ORDER BY user_apc_portal_app.display_order;";


        ArrayList<AppInfo> mAppInfos = new ArrayList<AppInfo>();


        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                // Only the count is used here; the cursor is closed and the same query runs again
                // below when rows exist.
                int numcount = cursor.getCount();
                cursor.close();
                // With no saved layout, the method falls back to the portal defaults: apps flagged
                // appcenter_include_atfirst = 1 plus every folder, ordered by
                // portal_app.appcenter_diplay_order.
                if (numcount == 0) {
                    sql = " " +
                            "SELECT aag.appgroup_app_id AS app_group_id , aag.display_order AS app_group_display_order " +
                            ", portal_app.*, app_info.*, mobile_app_info.current_version\n" +
                            "        FROM portal_app\n" +
                            "        LEFT JOIN mobile_app_info ON( portal_app.app_id = mobile_app_info.app_id)\n" +
                            "        LEFT JOIN app_info ON( portal_app.app_id = app_info.app_id)\n" +
                            "        LEFT JOIN apc_app_appgroup aag\n" +
                            "        ON (app_info.app_id = aag.app_id AND aag.status_flag > 0)\n" +
                            "        LEFT JOIN portal_app gpa ON gpa.portal_id =" + portal_id + " AND gpa.app_id = aag.appgroup_app_id\n" +
                            "        WHERE( app_info.status_flag > 0 AND portal_app.status_flag > 0 AND portal_app.appcenter_include = 1 AND (portal_app.appcenter_include_atfirst = 1 OR  app_info.app_type=7) " +
                            "AND portal_app.portal_id = " + portal_id + " )\n" +
                            "        GROUP BY portal_app.app_id ORDER BY portal_app.appcenter_diplay_order;";

                    cursor = db.rawQuery(sql, null);
                } else {
                    cursor = db.rawQuery(sql, null);
                }


                while (cursor.moveToNext()) {
                    AppInfo mAppInfo = new AppInfo();

                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    String app_code = cursor.getString(cursor.getColumnIndex("app_code"));
                    String app_name = cursor.getString(cursor
                            .getColumnIndex("app_name"));
                    String app_shortname = cursor.getString(cursor
                            .getColumnIndex("app_shortname"));
                    int app_type = cursor.getInt(cursor.getColumnIndex("app_type"));
                    Log.e("AAASS", app_id + "---------" + app_name + "----------------" + app_type);
                    String app_logo = cursor.getString(cursor
                            .getColumnIndex("app_logo"));
                    String app_desc = cursor.getString(cursor.getColumnIndex("app_desc"));
                    String comp_code = cursor.getString(cursor
                            .getColumnIndex("comp_code"));
                    String plugin_code = cursor.getString(cursor
                            .getColumnIndex("plugin_code"));
                    long parent_app_id = cursor.getLong(cursor
                            .getColumnIndex("parent_app_id"));
                    long current_version = getCurrentVersion(app_id);

                    String imgdefault = cursor.getString(cursor.getColumnIndex("picture_normal"));  //正常图标


                    int appcenterRemove = cursor.getInt(cursor
                            .getColumnIndex("appcenter_remove"));
                    long apcapp_group_id = cursor.getLong(cursor
                            .getColumnIndex("app_group_id"));
                    int appcenter_diplay_order = cursor.getInt(cursor
                            .getColumnIndex("appcenter_diplay_order"));
                    Log.d("555", app_name + "------" + app_type + "--------------" + appcenter_diplay_order);
                    // appcenter_include_atfirst is kept on each app because refresh uses it to
                    // recognise first-level folders.
                    mAppInfo.setAppcenter_include_atfirst(cursor.getInt(cursor
                            .getColumnIndex("appcenter_include_atfirst")));
                    try {
                        mAppInfo.setDisplay_title(cursor.getString(cursor
                                .getColumnIndex("display_title")));
                    } catch (Exception e) {

                    }
                    // Rows whose app_id reads as 0 are skipped entirely, before any version
                    // lookup.
                    if (app_id != 0) {
                        mAppInfo.setAppcenter_diplay_order(appcenter_diplay_order);
                        mAppInfo.setAppcenter_remove(appcenterRemove);
                        mAppInfo.setPicture_normal(imgdefault);
                        mAppInfo.setApp_id(app_id);
                        mAppInfo.setApp_code(app_code);
                        mAppInfo.setApp_name(app_name);
                        mAppInfo.setApp_shortname(app_shortname);
                        mAppInfo.setApp_type(app_type);
                        mAppInfo.setApp_logo(app_logo);
                        mAppInfo.setApp_desc(app_desc);
                        mAppInfo.setPlugin_code(plugin_code);
                        mAppInfo.setComp_code(comp_code);
                        mAppInfo.setParent_app_id(parent_app_id);
                        mAppInfo.setParent_appgroup_app_id(apcapp_group_id);
                        mAppInfo.setCurrent_version(current_version);
                        Log.d("applicationcenterdao", "当前版本是：" + current_version);

                        max_version_number = 0;
                        ArrayList<AppVersion> mAppVersions = getVersion("" + app_id);
                        // 获取分类中的子分类，把信息绑定到该分类上
                        if (app_type == 7) {
                            // 应用文件夹类型，查询下级应用列表
                            mAppInfo.setClassifyAppInfo(selectClassify("" + app_id));
                        }
                        // Same strict matching as getAppInfo; uninstalled type 3 apps get flag 3.
                        for (AppVersion mAppVersion : mAppVersions) {
                            if (current_version > 0) {

                                if (max_version_number == current_version && mAppVersion.getVersion_number() == current_version) {  //当前已是最新版
                                    mAppInfo.setApk_flag(3);
                                    mAppInfo.setmAppVersion(mAppVersion);
                                } else if (max_version_number > current_version && mAppVersion.getVersion_number() == max_version_number) {    //当前不是最新版，指向最新的
                                    mAppInfo.setApk_flag(1);
                                    mAppInfo.setmAppVersion(mAppVersion);
                                } else if (mAppVersion.getVersion_number() == current_version) {
                                    mAppInfo.setApk_flag(3);
                                    mAppInfo.setmAppVersion(mAppVersion);
                                }
                            } else {
                                if (mAppInfo.getApp_type() == 3) {
                                    mAppInfo.setApk_flag(3);
                                }
                                mAppInfo.setmAppVersion(mAppVersion);

                            }

                        }

                        mAppInfo.setMax_version_number(max_version_number);
                        mAppInfo.setmAppVersionList(mAppVersions);
                        //如果是文件夹需要判断此文件夹中是否存在已添加的应用
                        if (mAppInfo.getApp_type() != 7 || (mAppInfo.getClassifyAppInfo() != null && mAppInfo.getClassifyAppInfo().size() != 0)) {
                            // An app that belongs to a group (non-zero parent_appgroup_app_id) and
                            // whose parent_app_id points to an app of type 77 is kept only while
                            // getAppType2 for that parent gives 0 or less. That includes -2,
                            // returned when the parent has no group row in this portal. Every
                            // other app that passed the folder test is added directly.
                            if (mAppInfo.getParent_appgroup_app_id() != 0 && getAppType(mAppInfo.getParent_app_id()) == 77) {
                                //是第三级应用，根据父应用的分组状态决定是否加入
                                if (getAppType2(mAppInfo.getParent_app_id()) <= 0) {
                                    mAppInfos.add(mAppInfo);
                                }
                            } else {
                                mAppInfos.add(mAppInfo);
                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        // The filtered list and every folder of the portal go through refresh, which places the
        // folders and takes their members off the top level.
        return refresh(mAppInfos, getAllClassifyAppInfo());
    }


    /**
     * Rearranges a flat app list around folders: folder members are taken off the top level and
     * the folder is placed where its first member stood. appInfos is modified in place and a
     * filtered copy is returned. Example: [Mail, Doc(group 50), Note(group 50)] with folder 50
     * (having children) from classifyAppInfoList. Doc and Note are removed, and since index 1 is
     * no longer inside the shortened list, folder 50 is appended, giving [Mail, folder 50].
     */
    public ArrayList<AppInfo> refresh(ArrayList<AppInfo> appInfos, ArrayList<AppInfo> classifyAppInfoList) {
        ArrayList<AppInfo> classifyAppList = new ArrayList<>();
        boolean havafirstclassify = false;
        // Collects the folders already in the list and notes whether any of them is a first-level
        // folder, meaning appcenter_include_atfirst is 1.
        for (int i = 0; i < appInfos.size(); i++) {
            if (appInfos.get(i).getApp_type() == 7) {
                classifyAppList.add(appInfos.get(i));
                //判断当前是不是一级分类
                if (appInfos.get(i).getAppcenter_include_atfirst() == 1) {
                    havafirstclassify = true;
                }

            }
        }
        if (classifyAppInfoList != null) {
            // The portal's folders from getAllClassifyAppInfo are added after the listed ones. The
            // same folder can therefore appear twice, as two separate objects, and each copy is
            // processed below.
            classifyAppList.addAll(classifyAppInfoList);
        }
        // When portal folders exist but none in the list is first-level, every collected folder is
        // removed from appInfos before being placed again below. remove(Object) matches through
        // AppInfo's equals.
        if (classifyAppInfoList != null && classifyAppInfoList.size() != 0 && !havafirstclassify) {
            for (AppInfo appInfo : classifyAppList) {
                appInfos.remove(appInfo);
            }
        }
        // Declared outside the loop and not reset per folder. A folder with no member left in the
        // list therefore reuses the position found for an earlier folder, or -1 if none has been
        // found yet.
        int classindex = -1;
        for (AppInfo appInfo : classifyAppList) {
            for (int i = 0; i < appInfos.size(); i++) {
                if (appInfo.getApp_id() == appInfos.get(i).getParent_appgroup_app_id()) {
                    classindex = i;
                    break;
                }
            }
            remove(appInfo.getApp_id(), appInfos, appInfo, classindex);
        }
        // The final pass works over a copy and drops any folder whose parent_appgroup_app_id
        // equals the id of some item still in appInfos, so a folder nested inside a listed folder
        // does not also appear at the top level. i-- keeps the index on the element that slid into
        // the removed slot.
        ArrayList<AppInfo> appInfoList = new ArrayList<>(appInfos);
        for (int i = 0; i < appInfoList.size(); i++) {
            for (AppInfo appInfo : appInfos) {
                if (appInfoList.get(i).getApp_type() == 7) {
                    if (appInfoList.get(i).getParent_appgroup_app_id() == appInfo.getApp_id()) {
                        appInfoList.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
        return appInfoList;

    }


    /**
     * Removes every item of appInfos whose parent_appgroup_app_id equals app_id, i.e. the folder's
     * members, stepping i back after each removal so no neighbour is skipped. The folder itself is
     * then inserted only if it is not already present and has at least one child: at index when
     * that is still inside the list, otherwise at the end.
     */
    public void remove(long app_id, ArrayList<AppInfo> appInfos, AppInfo appInfo, int index) {
        for (int i = 0; i < appInfos.size(); i++) {
            if (app_id == appInfos.get(i).getParent_appgroup_app_id()) {
                appInfos.remove(i);
                i--;
            }
        }
        if (!appInfos.contains(appInfo)) {
            if (appInfo.getClassifyAppInfo() != null && appInfo.getClassifyAppInfo().size() > 0) {
                if (index != -1 && appInfos.size() > index) {
                    appInfos.add(index, appInfo);
                } else {
                    appInfos.add(appInfo);
                }
            }
        }

    }


    /**
     * Returns every active folder (app_type 7) of the current portal, each with its children from
     * selectClassify and its own version data.
     */
    public ArrayList<AppInfo> getAllClassifyAppInfo() {

        ArrayList<AppInfo> mAppInfos = new ArrayList<AppInfo>();
        AppInfo mAppInfo = null;
        String portal_id = BookInit.getInstance().getPortalId();
        // portal_app and app_info are both selected with *, so column names present in both tables
        // are read from whichever one getColumnIndex resolves.
        String sql = "SELECT\n" +
                "\t* \n" +
                "FROM\n" +
                "\tportal_app\n" +
                "\tJOIN app_info ON ( portal_app.app_id = app_info.app_id ) \n" +
                "WHERE\n" +
                "\t app_info.app_type = 7 \n" +
                "\tAND app_info.status_flag > 0 \n" +
                "\tAND portal_app.status_flag > 0 \n" +
                "\tAND portal_app.portal_id = " + BookInit.getInstance().getPortalId();
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);

                while (cursor.moveToNext()) {
                    mAppInfo = new AppInfo();

                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    String app_code = cursor.getString(cursor.getColumnIndex("app_code"));
                    String app_name = cursor.getString(cursor
                            .getColumnIndex("app_name"));
                    String app_shortname = cursor.getString(cursor
                            .getColumnIndex("app_shortname"));


                    int app_type = cursor.getInt(cursor.getColumnIndex("app_type"));
                    String app_logo = cursor.getString(cursor
                            .getColumnIndex("app_logo"));
                    String app_desc = cursor.getString(cursor.getColumnIndex("app_desc"));
                    String comp_code = cursor.getString(cursor
                            .getColumnIndex("comp_code"));
                    String plugin_code = cursor.getString(cursor
                            .getColumnIndex("plugin_code"));
                    long parent_app_id = cursor.getLong(cursor
                            .getColumnIndex("parent_app_id"));
                    long current_version = getCurrentVersion(app_id);
                    long parent_appgroup_app_id = cursor.getLong(cursor
                            .getColumnIndex("parent_appgroup_app_id"));
                    String imgdefault = cursor.getString(cursor.getColumnIndex("picture_normal"));  //正常图标

                    int flagtype = cursor.getInt(cursor.getColumnIndex("type_flag"));
                    int show_flag = -1;
                    if (flagtype == -1) {
                        show_flag = cursor.getInt(cursor.getColumnIndex("default_showinparent_flag"));
                    }

                    int appcenterRemove = cursor.getInt(cursor
                            .getColumnIndex("appcenter_remove"));
                    mAppInfo.setAppcenter_remove(appcenterRemove);
                    mAppInfo.setAppcenter_include_atfirst(cursor.getInt(cursor
                            .getColumnIndex("appcenter_include_atfirst")));
                    // appcenter_diplay_order is read inside its own try, so a missing column only
                    // prints a trace and leaves the order unset.
                    try {
                        mAppInfo.setAppcenter_diplay_order(cursor.getInt(cursor
                                .getColumnIndex("appcenter_diplay_order")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAppInfo.setPicture_normal(imgdefault);
                    mAppInfo.setApp_id(app_id);
                    mAppInfo.setApp_code(app_code);
                    mAppInfo.setApp_name(app_name);
                    mAppInfo.setApp_shortname(app_shortname);
                    mAppInfo.setApp_type(app_type);
                    mAppInfo.setApp_logo(app_logo);
                    mAppInfo.setApp_desc(app_desc);
                    mAppInfo.setParent_appgroup_app_id(parent_appgroup_app_id);
                    mAppInfo.setPlugin_code(plugin_code);
                    mAppInfo.setComp_code(comp_code);
                    mAppInfo.setParent_app_id(parent_app_id);
                    mAppInfo.setCurrent_version(current_version);

                    max_version_number = 0;
                    // 获取分类中的子分类，把信息绑定到该分类上
                    if (app_type == 7) {
                        // 应用文件夹类型，查询下级应用列表
                        mAppInfo.setClassifyAppInfo(selectClassify("" + app_id));
                    }
                    ArrayList<AppVersion> mAppVersions = getVersion("" + app_id);

                    // Same lenient loop as getPortalAppInfoAll; uninstalled type 3 apps get flag
                    // 3.
                    for (AppVersion mAppVersion : mAppVersions) {
                        if (current_version > 0) {
                            if (max_version_number == current_version) {  //如果当前是最新版则为3
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (max_version_number > current_version) {    //如果当前不是最新版则为1
                                mAppInfo.setApk_flag(1);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else {
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            }
                        } else {
                            if (mAppInfo.getApp_type() == 3) {
                                mAppInfo.setApk_flag(3);
                            }
                            mAppInfo.setmAppVersion(mAppVersion);

                        }
                    }
                    Log.e("444", mAppInfo.getApp_name());
                    mAppInfos.add(mAppInfo);

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return mAppInfos;
    }


    /**
     * Saves a user-chosen order: each app gets has_my_set = 1 and display_order equal to its list
     * position plus one, so [A, B, C] stores 1, 2 and 3. The update matches on app_id alone, so
     * every shortcutkeys row of that app changes whatever its parent. There is no isOpen check or
     * try here, so failures reach the caller.
     */
    public void updateChildAppOrder(ArrayList<AppInfo> appInfos) {
        for (int i = 0; i < appInfos.size(); i++) {
            String sql = "update shortcutkeys set has_my_set = 1,display_order=" + (i + 1) + " where app_id=" + appInfos.get(i).getApp_id();
            db.execSQL(sql);
        }
    }
    /**
     * 获取某个应用下的子应用列表
     * */

    public ArrayList<AppInfo> getChildApp(String app_code) {      //快捷键列表

        // Returns the children of the app given by app_code, which is compared with
        // shortcutkeys.parent_app_id, in two passes. This query returns the children the user has
        // ordered (has_my_set = 1) by display_order, and getChildApp2 appends the rest, so
        // user-ordered children always come first.
        String sql = "select shortcutkeys.*,portal_app.*,app_info.app_code,app_info.app_name,app_info.app_shortname,app_info.app_type,app_info.app_logo,app_info.app_desc,app_info" +
                ".comp_id,app_info.comp_code,app_info.plugin_id," +
                "app_info.plugin_code,app_info.app_usergroup_id" +
                " from shortcutkeys LEFT JOIN app_info on (shortcutkeys.app_id = app_info.app_id) " +
                "LEFT JOIN portal_app ON portal_app.app_id= shortcutkeys.app_id  where  shortcutkeys.parent_app_id= ?" +
                " and shortcutkeys.status_flag > 0 and shortcutkeys" +
                ".app_status_flag > 0 AND has_my_set=1 and portal_app.portal_id = "+BookInit.getInstance().getPortalId()+" ORDER BY display_order ";


        ArrayList<AppInfo> mAppInfos = new ArrayList<AppInfo>();
        AppInfo mAppInfo = null;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                // The ? is the parent; the portal id is spliced in, and the WHERE test on
                // portal_app makes its LEFT JOIN act as an inner join.
                cursor = db.rawQuery(sql, new String[]{String.valueOf(app_code)});

                while (cursor.moveToNext()) {
                    mAppInfo = new AppInfo();
                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    String app_code1 = cursor.getString(cursor.getColumnIndex("app_code"));
                    String app_name = cursor.getString(cursor
                            .getColumnIndex("app_name"));
                    String app_shortname = cursor.getString(cursor.getColumnIndex("app_shortname"));

                    int app_type = cursor.getInt(cursor.getColumnIndex("app_type"));

                    String app_logo = cursor.getString(cursor
                            .getColumnIndex("app_logo"));
                    String app_desc = cursor.getString(cursor.getColumnIndex("app_desc"));

                    String comp_code = cursor.getString(cursor
                            .getColumnIndex("comp_code"));
                    String plugin_code = cursor.getString(cursor
                            .getColumnIndex("plugin_code"));
                    long parent_app_id = cursor.getLong(cursor
                            .getColumnIndex("parent_app_id"));
                    long current_version = getCurrentVersion(app_id);

                    String imgdefault = cursor.getString(cursor.getColumnIndex("picture_normal"));  //正常图标


                    String flagtype = cursor.getString(cursor.getColumnIndex("showinparent_flag"));
                    String flagtype_server = cursor.getString(cursor.getColumnIndex("showinparent_flag_inserver"));
                    int flagtype_default = 0;
                    // default_showinparent_flag, display_order and has_my_set are first read as
                    // text, so NULL or empty values keep 0 instead of going through getInt.
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("default_showinparent_flag")))) {
                        flagtype_default = cursor.getInt(cursor.getColumnIndex("default_showinparent_flag"));
                    }
                    int display_order = 0;
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("display_order")))) {
                        display_order = cursor.getInt(cursor.getColumnIndex("display_order"));
                    }
                    int has_my_set = 0;
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("has_my_set")))) {
                        has_my_set = cursor.getInt(cursor.getColumnIndex("has_my_set"));
                    }
                    // The default show flag is stored through setDisplay_orderInserver, next to
                    // the local and server show flags, which are kept as text.
                    mAppInfo.setDisplay_orderInserver(flagtype_default);
                    mAppInfo.setShowinparent_flag(flagtype);
                    mAppInfo.setShowinparent_flag_inserver(flagtype_server);
                    mAppInfo.setDisplay_order(display_order);
                    mAppInfo.setHas_my_set(has_my_set);
                    mAppInfo.setPicture_normal(imgdefault);
                    mAppInfo.setApp_id(app_id);
                    mAppInfo.setApp_code(app_code1);
                    mAppInfo.setApp_name(app_name);
                    mAppInfo.setApp_shortname(app_shortname);
                    mAppInfo.setApp_type(app_type);
                    mAppInfo.setApp_logo(app_logo);
                    mAppInfo.setApp_desc(app_desc);
                    mAppInfo.setPlugin_code(plugin_code);
                    mAppInfo.setComp_code(comp_code);
                    mAppInfo.setParent_app_id(parent_app_id);
                    mAppInfo.setCurrent_version(current_version);


                    max_version_number = 0;
                    ArrayList<AppVersion> mAppVersions = getVersion("" + app_id);

                    // Same lenient loop; uninstalled type 3 apps get flag 3.
                    for (AppVersion mAppVersion : mAppVersions) {
                        if (current_version > 0) {
                            if (max_version_number == current_version) {  //如果当前是最新版则为3
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (max_version_number > current_version) {    //如果当前不是最新版则为1
                                mAppInfo.setApk_flag(1);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else {
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            }
                        } else {
                            if (mAppInfo.getApp_type() == 3) {
                                mAppInfo.setApk_flag(3);
                            }
                            mAppInfo.setmAppVersion(mAppVersion);

                        }
                    }


                    mAppInfos.add(mAppInfo);

                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        // Appends the children not yet ordered to the same list. getChildApp2 returns that same
        // list, so ignoring its return value loses nothing.
        getChildApp2(app_code, mAppInfos);
        return mAppInfos;
    }

    /**
     * This is the second pass of getChildApp: children with has_my_set 0 or NULL, ordered by
     * display_order, appended to the list passed in. The caller's list is modified even when this
     * pass fails partway through.
     */
    private ArrayList<AppInfo> getChildApp2(String app_code, ArrayList<AppInfo> mAppInfos) {

        String sql = "  select shortcutkeys.*,portal_app.*,app_info.app_code,app_info.app_name,app_info.app_shortname,app_info.app_type,app_info.app_logo,app_info.app_desc," +
                "app_info.comp_id,app_info.comp_code,app_info.plugin_id," +
                "app_info.plugin_code,app_info.app_usergroup_id " +
                "from shortcutkeys LEFT JOIN app_info on (shortcutkeys" +
                ".app_id = app_info.app_id) LEFT JOIN portal_app ON portal_app.app_id= shortcutkeys.app_id  where  shortcutkeys.parent_app_id= ? and " +
                "shortcutkeys.status_flag > 0 and shortcutkeys.app_status_flag > 0 AND (has_my_set=0 or has_my_set is null )" +
                " and portal_app" +
                ".portal_id = "+BookInit.getInstance().getPortalId()+" ORDER BY " +
                "display_order;";


        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(app_code)});

                while (cursor.moveToNext()) {
                    AppInfo mAppInfo = new AppInfo();
                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    String app_code1 = cursor.getString(cursor.getColumnIndex("app_code"));
                    String app_name = cursor.getString(cursor
                            .getColumnIndex("app_name"));
                    String app_shortname = cursor.getString(cursor
                            .getColumnIndex("app_shortname"));
                    int app_type = cursor.getInt(cursor.getColumnIndex("app_type"));
                    String app_logo = cursor.getString(cursor
                            .getColumnIndex("app_logo"));
                    String app_desc = cursor.getString(cursor.getColumnIndex("app_desc"));

                    String comp_code = cursor.getString(cursor
                            .getColumnIndex("comp_code"));
                    String plugin_code = cursor.getString(cursor
                            .getColumnIndex("plugin_code"));
                    long parent_app_id = cursor.getLong(cursor
                            .getColumnIndex("parent_app_id"));
                    long current_version = getCurrentVersion(app_id);

                    String imgdefault = cursor.getString(cursor.getColumnIndex("picture_normal"));  //正常图标


                    String flagtype = cursor.getString(cursor.getColumnIndex("showinparent_flag"));
                    String flagtype_server = cursor.getString(cursor.getColumnIndex("showinparent_flag_inserver"));
                    int flagtype_default = 0;
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("default_showinparent_flag")))) {
                        flagtype_default = cursor.getInt(cursor.getColumnIndex("default_showinparent_flag"));
                    }
                    int display_order = 0;
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("display_order")))) {
                        display_order = cursor.getInt(cursor.getColumnIndex("display_order"));
                    }
                    int has_my_set = 0;
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("has_my_set")))) {
                        has_my_set = cursor.getInt(cursor.getColumnIndex("has_my_set"));
                    }

                    mAppInfo.setDisplay_orderInserver(flagtype_default);
                    mAppInfo.setShowinparent_flag(flagtype);
                    mAppInfo.setShowinparent_flag_inserver(flagtype_server);
                    mAppInfo.setDisplay_order(display_order);
                    mAppInfo.setHas_my_set(has_my_set);

                    mAppInfo.setPicture_normal(imgdefault);
                    mAppInfo.setApp_id(app_id);
                    mAppInfo.setApp_code(app_code1);
                    mAppInfo.setApp_name(app_name);
                    mAppInfo.setApp_shortname(app_shortname);
                    mAppInfo.setApp_type(app_type);
                    mAppInfo.setApp_logo(app_logo);
                    mAppInfo.setApp_desc(app_desc);
                    mAppInfo.setPlugin_code(plugin_code);
                    mAppInfo.setComp_code(comp_code);
                    mAppInfo.setParent_app_id(parent_app_id);
                    mAppInfo.setCurrent_version(current_version);


                    max_version_number = 0;
                    ArrayList<AppVersion> mAppVersions = getVersion("" + app_id);

                    for (AppVersion mAppVersion : mAppVersions) {
                        if (current_version > 0) {
                            if (max_version_number == current_version) {  //如果当前是最新版则为3
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (max_version_number > current_version) {    //如果当前不是最新版则为1
                                mAppInfo.setApk_flag(1);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else {
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            }
                        } else {
                            if (mAppInfo.getApp_type() == 3) {
                                mAppInfo.setApk_flag(3);
                            }
                            mAppInfo.setmAppVersion(mAppVersion);

                        }
                    }


                    mAppInfos.add(mAppInfo);

                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return mAppInfos;
    }

    /**
     * 更新应用当前安装的版本
     */
    public void updateCurrentVersion(long current_version, long app_id) {
        ContentValues value = new ContentValues();
        value.put("app_id", app_id);
        value.put("current_version", current_version);


        db.replace("mobile_app_info", null, value);
    }

    /**
     * Upserts one user_apc_portal_app row per request with the requested order, whether or not the
     * user already had a layout.
     */
    public void sortAppList(ArrayList<RequestResort> mRequestResortList) {
        for (RequestResort mRequestResort : mRequestResortList) {
            repliceAPC_Portal(mRequestResort.getPortalId(), mRequestResort.appId, mRequestResort.displayOrder);
        }
    }

    /**
     * Applies a new order to the user's app-center layout for the current portal, choosing between
     * updating existing rows and creating the layout.
     */
    public void sortApp(ArrayList<RequestResort> mRequestResorts) {

        String sql = "SELECT * FROM user_apc_portal_app LEFT JOIN app_info on (user_apc_portal_app.app_id = app_info.app_id) WHERE (app_info.status_flag > 0 AND user_apc_portal_app" +
                ".status_flag > 0 " +
                " AND user_apc_portal_app" +
                ".user_using = 1 AND" +
                " user_apc_portal_app.portal_id = " + BookInit.getInstance().getPortalId() + ")";
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                int numcount = cursor.getCount();
                // With a saved layout, existing rows are updated in place. The portal and app ids
                // come from each request rather than from BookInit, and only rows with user_using
                // = 1 change.
                if (numcount != 0) {
                    for (RequestResort mRequestResort : mRequestResorts) {
                        String sqlupdate = "update user_apc_portal_app set display_order = " + mRequestResort.displayOrder + " where portal_id = " + mRequestResort.portalId + " AND " +
                                "app_id = " + mRequestResort.appId + " AND user_using = 1";
                        db.execSQL(sqlupdate);
                    }
                } else {
                    // Without a layout, one row is created per request. For a folder request, its
                    // children are added too, each with its own appcenter_diplay_order, so the new
                    // layout already contains the folder members.
                    for (RequestResort mRequestResort : mRequestResorts) {
                        repliceAPC_Portal(mRequestResort.getPortalId(), mRequestResort.appId, mRequestResort.displayOrder);

                        // Each link of the chain is checked for null or emptiness first, so
                        // requests without an AppInfo or without children only create their own
                        // row.
                        if (mRequestResort.getAppInfo() != null&&mRequestResort.getAppInfo().getClassifyAppInfo()!=null && mRequestResort.getAppInfo().getClassifyAppInfo().size() != 0) {
                            for (AppInfo appInfo : mRequestResort.getAppInfo().getClassifyAppInfo()) {
                                repliceAPC_Portal(mRequestResort.getPortalId(), appInfo.getApp_id(), appInfo.getAppcenter_diplay_order());
                            }
                        }

                    }
                }


                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void repliceAPC_Portal(long portal_id, long app_id, long display_order) {
        ContentValues value = new ContentValues();
        value.put("portal_id", portal_id);
        value.put("app_id", app_id);
        value.put("user_using", "1");
        value.put("display_order", display_order);
        value.put("status_flag", 1);

        db.replace("user_apc_portal_app", null, value);
    }

    /**
     * 移除应用
     */
    public void deleteAppInfos(String app_id) {
        // Removes an app from the current portal's app center. With a saved layout, only the
        // user's row is marked user_using = -1; without one, the portal_app row itself gets
        // status_flag -1.
        String portalId = BookInit.getInstance().getPortalId();
        String sql = "SELECT * FROM user_apc_portal_app LEFT JOIN app_info on (user_apc_portal_app.app_id = app_info.app_id) WHERE (app_info.status_flag > 0 AND user_apc_portal_app" +
                ".status_flag > 0 " +
                " AND " +
                "user_apc_portal_app" +
                ".portal_id = " + portalId + ")";
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                // Only the count matters here; it decides which of the two tables receives the
                // removal.
                int numcount = cursor.getCount();
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                if (numcount != 0) {
                    sql = "update user_apc_portal_app set user_using = -1 where portal_id = " + portalId + " AND " +
                            "app_id = ?";
                } else {
                    sql = "update portal_app set status_flag = -1 where portal_id = " + portalId + " AND " +
                            "app_id = ?";
                }


                db.execSQL(sql, new Object[]{String.valueOf(app_id)});

                // The installed version is then reset to 0 in app_info for active rows.
                // mobile_app_info, which getCurrentVersion reads, is not changed by this method.
                String updateversion = "update app_info set current_version = 0 where app_id = ? AND status_flag > 0";
                db.execSQL(updateversion, new Object[]{String.valueOf(app_id)});


                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加到相应的列表
     */
    public void addRemoveApp(String app_id) {
        // Puts an app back into the current portal's app center. When the user has no saved rows
        // for this portal yet, the layout is first seeded from the portal defaults; then the app's
        // own row is upserted with user_using 1 and status_flag 1.
        String portalId = BookInit.getInstance().getPortalId();
        // An inner join here, so user rows whose app is missing or inactive do not count towards
        // the existing layout.
        String sql = "SELECT * FROM user_apc_portal_app  JOIN app_info on (user_apc_portal_app.app_id = app_info.app_id)  WHERE (app_info.status_flag > 0 AND user_apc_portal_app" +
                ".status_flag > 0 " +
                " AND " +
                "user_apc_portal_app" +
                ".portal_id = " + portalId + ")";
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                int numcount = cursor.getCount();
                ContentValues conValues = new ContentValues();
                conValues.put("portal_id", portalId);
                conValues.put("app_id", app_id);
                conValues.put("user_using", "1");
                conValues.put("status_flag", 1);
                if (numcount == 0) {
                    // The seed path first empties user_apc_portal_app for every portal, not only
                    // the current one.
                    String deletefist = "delete from user_apc_portal_app";

                    db.execSQL(deletefist);
                    // INSERT ... SELECT without a column list fills the table's columns in their
                    // declared order with portal_id, app_id, appcenter_include_atfirst (always 1
                    // here), appcenter_diplay_order and 1. Folders (type 7) are left out of the
                    // seed.
                    String sqlfist = "insert " +
                            "into user_apc_portal_app" +
                            "  select " +
                            "pa.portal_id , app.app_id,  pa.appcenter_include_atfirst, pa.appcenter_diplay_order,1 " +
                            " from portal_app pa join app_info  app on app.app_id=pa.app_id where pa.portal_id =" + portalId + " and pa" +
                            ".status_flag = 1  and pa.appcenter_include_atfirst=1 and app.status_flag = 1  and app.app_type !=7";

                    db.execSQL(sqlfist);
                    // The same four values are upserted into portal_app as well, but only in the
                    // seed path.
                    db.replace("portal_app", null, conValues);
                }


                // Runs in both paths and makes this app's layout row active and in use.
                db.replace("user_apc_portal_app", null, conValues);


                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * 获取某个应用的历史版本包
     */
    public ArrayList<AppVersion> getVersion(String app_id) {
        // Lists an app's usable versions: status_flag above 0 and version_type neither 2 nor 3,
        // sorted by version_number ascending so that the last entry is the highest. Each version
        // also loads its config rows with a separate query.
        String sql = "SELECT v.app_version_id,v.app_id,v.version_number,v.version_name,v.version_type,v.version_desc,v.mustupdated,v.app_filesize,v.hash_code,v.file_location,v" +
                ".package_name,v.package_main FROM app_version v WHERE v.app_id = ?"
                + " AND v.status_flag > 0 AND v.version_type != 2 AND v.version_type != 3 ORDER BY v.version_number";
        ArrayList<AppVersion> mAppVersions = new ArrayList<AppVersion>();
        AppVersion mAppVersion = null;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(app_id)});

                while (cursor.moveToNext()) {
                    mAppVersion = new AppVersion();
                    long app_version_id = cursor.getLong(cursor.getColumnIndex("app_version_id"));
                    long appid = cursor.getLong(cursor.getColumnIndex("app_id"));
                    long version_number = cursor.getLong(cursor.getColumnIndex("version_number"));
                    String version_name = cursor.getString(cursor.getColumnIndex("version_name"));
                    int version_type = cursor.getInt(cursor.getColumnIndex("version_type"));
                    String version_desc = cursor.getString(cursor.getColumnIndex("version_desc"));

                    int mustupdated = cursor.getInt(cursor.getColumnIndex("mustupdated"));
                    long app_filesize = cursor.getLong(cursor.getColumnIndex("app_filesize"));
                    String hash_code = cursor.getString(cursor.getColumnIndex("hash_code"));
                    String file_location = cursor.getString(cursor.getColumnIndex("file_location"));
                    String package_name = cursor.getString(cursor.getColumnIndex("package_name"));
                    String package_main = cursor.getString(cursor.getColumnIndex("package_main"));

                    // Only ever raises the shared field. Because callers zero it first, after the
                    // call it holds this app's highest version_number, or 0 when the app has none.
                    if (max_version_number < version_number) {
                        max_version_number = version_number;
                    }

                    mAppVersion.setApp_version_id(app_version_id);
                    mAppVersion.setApp_id(appid);
                    mAppVersion.setVersion_number(version_number);
                    mAppVersion.setVersion_name(version_name);
                    mAppVersion.setVersion_type(version_type);
                    mAppVersion.setVersion_desc(version_desc);
                    mAppVersion.setMustupdated(mustupdated);
                    mAppVersion.setApp_filesize(app_filesize);
                    mAppVersion.setHash_code(hash_code);
                    // trim() throws on a NULL file_location. The empty catch below then ends the
                    // scan, and the versions read so far are returned.
                    mAppVersion.setFile_location(file_location.trim());
                    mAppVersion.setPackage_name(package_name);
                    mAppVersion.setPackage_main(package_main);
                    mAppVersion.setAppVersionConfigArrayList(getVersionConfig("" + app_version_id));
                    mAppVersions.add(mAppVersion);

                }

            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return mAppVersions;
    }

    /**
     * 根据扩展字段code获取 app_id
     *
     * @param str_code  扩展字段code
     * @param str_value 扩展字段value
     * @return 应用app_id
     */
    public String getAppIdByVersionConfig(String str_code, String str_value) {
        // Finds the app whose version config has the given code and value, taking the row with the
        // highest app_version_id.
        String appid = "";
        // app and appv are LEFT JOINed with all their tests inside ON and nothing from them in
        // WHERE, so they never remove config rows, and rows of inactive apps or versions can still
        // be returned.
        String sql = "SELECT config.* FROM app_version_config config LEFT JOIN app_info app ON app.status_flag > 0 AND app.app_id=config.app_id  LEFT JOIN app_version appv " +
                "ON appv.status_flag > 0 AND appv.app_version_id = config.app_version_id AND (version_type = 0 OR version_type=1)  WHERE config_code=? AND " +
                "config_value=? order by config.app_version_id desc limit 1";
        long app_id = 0;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(str_code), String.valueOf(str_value)});

                while (cursor.moveToNext()) {

                    app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    long app_version_id = cursor.getLong(cursor.getColumnIndex("app_version_id"));
                    String configCode = cursor.getString(cursor.getColumnIndex("config_code"));
                    String configVlue = cursor.getString(cursor.getColumnIndex("config_value"));
                    Log.w("Database", " getAppIdByVersionConfig:app_id=" + app_id + ";app_version_id=" + app_version_id + "; configCode = " + configCode + "; configVlue = " + configVlue);

                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // A missing row and an app_id of 0 both give ""; otherwise the id is returned as text, so
        // 305 becomes "305".
        if (0 == app_id) {
            appid = "";
        } else {
            appid = app_id + "";
        }
        return appid;
    }

    /**
     * 获取某个一个版本包的扩展信息
     */
    public ArrayList<AppVersionConfig> getVersionConfig(String app_version_id) {
        // Returns all active config rows of one version, in database order; an empty list when
        // none exist, the database is closed or the query fails.
        String sql = "SELECT * FROM app_version_config config WHERE config.app_version_id = ?"
                + " AND config.status_flag > 0";
        ArrayList<AppVersionConfig> AppVersionConfigS = new ArrayList<AppVersionConfig>();
        AppVersionConfig mAppVersionConfigS = null;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(app_version_id)});

                while (cursor.moveToNext()) {
                    mAppVersionConfigS = new AppVersionConfig();

                    long app_version_id2 = cursor.getLong(cursor.getColumnIndex("app_version_id"));
                    long appid = cursor.getLong(cursor.getColumnIndex("app_id"));
                    String config_name = cursor.getString(cursor.getColumnIndex("config_name"));
                    String config_value = cursor.getString(cursor.getColumnIndex("config_value"));
                    String config_remark = cursor.getString(cursor.getColumnIndex("config_remark"));
                    int status_flag = cursor.getInt(cursor.getColumnIndex("status_flag"));
                    String config_code = cursor.getString(cursor.getColumnIndex("config_code"));


                    mAppVersionConfigS.setApp_version_id(app_version_id2);
                    mAppVersionConfigS.setApp_id(appid);
                    mAppVersionConfigS.setConfig_name(config_name);
                    mAppVersionConfigS.setConfig_value(config_value);
                    mAppVersionConfigS.setConfig_remark(config_remark);
                    mAppVersionConfigS.setStatus_flag(status_flag);
                    mAppVersionConfigS.setConfig_code(config_code);

                    AppVersionConfigS.add(mAppVersionConfigS);

                }

            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return AppVersionConfigS;
    }


    /**
     * 获取某个应用的某个版本包的某个扩展信息的值
     */
    public String getVersionConfigValue(String app_version_id, String extenionCode) {
        // Returns the first active value for the version and code, or "" when there is none or on
        // error. A NULL value in the row is returned as null rather than "".
        String sql = "SELECT config_value FROM app_version_config config WHERE config.app_version_id = ?"
                + " AND config.config_code = ? AND config.status_flag > 0";
        ArrayList<AppVersionConfig> AppVersionConfigS = new ArrayList<AppVersionConfig>();

        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(app_version_id), String.valueOf(extenionCode)});

                if (cursor.moveToNext()) {

                    String config_value = cursor.getString(cursor.getColumnIndex("config_value"));

                    return config_value;
                }


            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return "";
    }

    /**
     * 更新某个应用的某个版本包的某个扩展信息的值
     */
    public boolean updateVersionConfig(String app_version_id, String extenionCode, String extenionValue) {
        // Returns true when the statement ran, even if no row matched. The row's status_flag is
        // not checked here, unlike the reads above.
        String sql = "UPDATE app_version_config SET config_value = ?"
                + " WHERE app_version_id = ?"
                + " AND config_code = ?";

        if (db.isOpen()) {
            try {

                // Bind order follows the placeholders: the new value first, then the version id,
                // then the code.
                db.execSQL(sql, new Object[]{String.valueOf(extenionValue), String.valueOf(app_version_id), String.valueOf(extenionCode)});

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }


    /**
     * Seeds the user's layout for portal_id from the computed app-center list, but only when the
     * user has no active rows for that portal. The list comes from getApplicationCenterInfo, which
     * reads the portal held in BookInit, so the app ids written follow BookInit's portal while the
     * rows are tagged with portal_id.
     */
    public void replace(String portal_id) {
        String sql = "SELECT * FROM user_apc_portal_app LEFT JOIN app_info on (user_apc_portal_app.app_id = app_info.app_id) WHERE (app_info.status_flag > 0 AND user_apc_portal_app" +
                ".status_flag > 0 " +
                " AND " +
                "user_apc_portal_app" +
                ".portal_id = ?)";
        if (db.isOpen()) {
            try {
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(portal_id)});
                int numcount = cursor.getCount();

                cursor.close();

                // An existing layout ends the method. A failing check is only printed, and the
                // seeding then goes ahead.
                if (numcount != 0) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ArrayList<AppInfo> mAppInfos = getApplicationCenterInfo();
        ArrayList<String[]> contentslist = new ArrayList<String[]>();
        int length = mAppInfos.size();
        for (int i = 0; i < length; i++) {
            // Five values in the order of the columns below: the portal, the app, user_using 1,
            // the app's default center order, and status_flag 1.
            String[] contents = new String[5];
            contents[0] = portal_id;
            contents[1] = mAppInfos.get(i).getApp_id() + "";
            contents[2] = 1 + "";
            contents[3] = mAppInfos.get(i).getAppcenter_diplay_order() + "";
            contents[4] = 1 + "";

            contentslist.add(contents);
        }

        String[] columns = {"portal_id", "app_id", "user_using", "display_order", "status_flag"
        };
        for (String[] strarray : contentslist) {
            ContentValues conValues = new ContentValues();
            for (int i = 0; i < 5; i++) {
                conValues.put(columns[i], strarray[i]);
            }

            // Each row is upserted separately without a transaction, so a failure partway through
            // leaves the rows written so far.
            db.replace("user_apc_portal_app", null, conValues);
        }
    }

    /**
     * 根据app_code 获取应用ID
     **/

    public AppInfo accordCodeCheckAppId(String appCode) {

        // Returns an AppInfo carrying only the app_id of the first app_info row with this code,
        // with no status or portal filter. Returns null when nothing matches or on error.
        String sql = "select * FROM app_info where app_code = ?";
        AppInfo mAppInfo = null;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(appCode)});
                if (cursor.moveToFirst()) {
                    mAppInfo = new AppInfo();
                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    mAppInfo.setApp_id(app_id);
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }

                return mAppInfo;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return mAppInfo;
    }


    /**
     * 删除本地的门户、应用、组织等用户数据
     */
    public void deleteUserProtal() {
        // Reopens through DBCipherManager when needed, then empties the portal, app, version, org
        // and cache tables one statement at a time. There is no transaction or try here, so a
        // failing statement stops the rest and its exception reaches the caller, with the earlier
        // tables already emptied.
        if (!db.isOpen()) {
            DBCipherManager.getInstance(context).openDB();
        }

        if (db.isOpen()) {
            db.execSQL("DELETE FROM user_apc_portal_app");
            db.execSQL("DELETE FROM app_info");
            db.execSQL("DELETE FROM app_version");
            db.execSQL("DELETE FROM app_version_config");
            db.execSQL("DELETE FROM emp_portal");
            db.execSQL("DELETE FROM emp_corp_portal");
            db.execSQL("DELETE FROM fs_picture");
            db.execSQL("DELETE FROM org_org_tree");
            db.execSQL("DELETE FROM org_user");
            db.execSQL("DELETE FROM org_user_contact");
            db.execSQL("DELETE FROM org_user_org");
            db.execSQL("DELETE FROM org_userfield");
            db.execSQL("DELETE FROM fs_picture");
            db.execSQL("DELETE FROM portal_app");
            db.execSQL("DELETE FROM portal_left_menu");
            db.execSQL("DELETE FROM portal_righttop_menu");
            db.execSQL("DELETE FROM portal_tab");
            db.execSQL("DELETE FROM portal_tab_menu");
            db.execSQL("DELETE FROM user_apc_portal_app");
            db.execSQL("DELETE FROM appclient_version");
            db.execSQL("DELETE FROM form_extension_files");
            db.execSQL("DELETE FROM mobile_app_info");
            db.execSQL("DELETE FROM shortcutkeys");
            db.execSQL("DELETE FROM apc_app_appgroup");
            db.execSQL("DELETE FROM cm_param_groupcorp");
            db.execSQL("DELETE FROM txl_user");
            db.execSQL("DELETE FROM txl_org");
            db.execSQL("DELETE FROM vd_tab_define");
            db.execSQL("DELETE FROM mobile_search");
        }
    }

    /**
     * 设置子应用的显示方式(showinparent_flag)
     */
    public void updateChildTypeFlag(String app_id, String typeflag) {
        // Storing a show flag also sets has_my_set = 1, which moves the app into getChildApp's
        // first, user-ordered pass. It matches every shortcutkeys row of the app.
        String sql = "update shortcutkeys set has_my_set = 1, showinparent_flag = ? where app_id = ?";
        db.execSQL(sql, new Object[]{String.valueOf(typeflag), String.valueOf(app_id)});
    }

    /**
     * 获取最新的版本对象
     */
    public AppclientVersion getAppClientVersion(int version_number) {
        // Returns the newest client version row of env type 2. Both branches call getVersion with
        // env type 2, passing the found version_no or 0, and the resulting pair selects the row
        // loaded by the two-argument getAppClientVersion.
        String sql = "SELECT * FROM appclient_version WHERE version_no = " + version_number + " AND TYPE = 1 AND status_flag > 0\n";
        AppclientVersion appclientVersion = null;

        if (db.isOpen()) {
            Cursor cursor = null;
            long[] version = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    int env_type = cursor.getInt(cursor.getColumnIndex("version_no"));
                    version = getVersion(2, env_type);
                } else {
                    version = getVersion(2, 0);
                }

                // When getVersion finds nothing it yields {0, -1}, which matches no row, so an
                // empty AppclientVersion comes back rather than null. null is returned only when
                // the database is closed or this lookup throws.
                appclientVersion = getAppClientVersion(version[0], version[1]);

            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return appclientVersion;
    }

    /**
     * 根据环境和版本号获取版本对象
     */

    public AppclientVersion getAppClientVersion(long version_number, long env_type) {
        // Always returns an object; its fields keep their initial values when no active TYPE 1 row
        // has this version and env type.
        String sql = "SELECT * FROM appclient_version WHERE version_no = " + version_number + " AND env_type = " + env_type + "  AND TYPE = 1 AND status_flag > 0\n";
        AppclientVersion appclientVersion = new AppclientVersion();

        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    appclientVersion.envType = cursor.getInt(cursor.getColumnIndex("env_type"));
                    appclientVersion.versionNo = cursor.getInt(cursor.getColumnIndex("version_no"));
                    appclientVersion.mustupdated = cursor.getInt(cursor.getColumnIndex("mustupdated"));
                    appclientVersion.resetClient = cursor.getInt(cursor.getColumnIndex("reset_client"));
                    appclientVersion.downloadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
                    // mustupdated is read again as text and parsed. A NULL or non-numeric value
                    // throws NumberFormatException, the empty catch absorbs it, and version_name
                    // and update_desc stay unset.
                    appclientVersion.mustupdated = Integer.parseInt(cursor.getString(cursor.getColumnIndex("mustupdated")));
                    appclientVersion.setVersion_name(cursor.getString(cursor.getColumnIndex("version_name")));
                    appclientVersion.setUpdate_desc(cursor.getString(cursor.getColumnIndex("update_desc")));
                }


            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return appclientVersion;
    }

    /**
     * 根据环境类型获取这个环境类型下的最新版本的号码及环境类型
     *
     * @param env_type 1 或 2
     * @return version_no , env_type 其中version_no是指定env_type下的最新版本号
     */

    public long[] getVersion(int env_type, int version_number) {
        // Returns {version_no, env_type}. For env 1 it is the highest active version within env 1.
        // For env 2 it is the env 2 row at the highest version across all env types: rows 10 (env
        // 1) and 9 (env 2) give no row and {0, -1}, while a row 10 (env 2) gives {10, 2}. Any
        // other env type skips the query and gives {0, -1}.
        String sql = "";
        if (env_type == 1) {
            sql = "SELECT max(version_no) version_no_max, env_type env_type_max FROM appclient_version WHERE TYPE = 1 AND status_flag > 0 AND env_type=1";
        } else if (env_type == 2) {
            sql = "SELECT version_no as version_no_max,env_type as env_type_max FROM appclient_version" +
                    " WHERE version_no = (\n" +
                    "SELECT max(version_no) FROM appclient_version WHERE TYPE = 1 AND status_flag > 0 \n" +
                    ") AND TYPE = 1 AND status_flag > 0 AND env_type = 2\n";
        }
        long env_type_max = -1;
        long version_number_max = 0;
        if (db.isOpen() && !"".equals(sql)) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);

                if (cursor.moveToFirst()) {
                    version_number_max = cursor.getLong(cursor.getColumnIndex("version_no_max"));
                    env_type_max = cursor.getInt(cursor.getColumnIndex("env_type_max"));

                }


            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return new long[]{version_number_max, env_type_max};
    }

    /**
     * 根据版本号获取相应的环境类型
     */

    public int getAppClientEnvtype(long version_number) {
        // Returns the env type of the first active TYPE 1 row with this version, or 2 when there
        // is none or on error.
        String sql = "SELECT env_type FROM appclient_version WHERE version_no = " + version_number + "  AND TYPE = 1 AND status_flag > 0\n";
        int env_type = 2;

        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    env_type = cursor.getInt(cursor.getColumnIndex("env_type"));

                }


            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return env_type;
    }

    /**
     * 根据id获取用户的登录名
     */

    public String getLoginName(String user_id) {
        // Returns the login name for a user id, or "" when the user is not found, the database is
        // closed or the query fails.
        String sql = "SELECT login_name FROM org_user WHERE user_id = ?";
        String login_name = "";
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
                if (cursor.moveToFirst()) {
                    login_name = cursor.getString(cursor.getColumnIndex("login_name"));

                }


            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return login_name;
    }

    /**
     * 根据id判断用户是否是EMI用户
     */

    public boolean isEmiUser(String user_id) {
        // Returns true only when the user's emi_type is 1; a missing user, any other value or an
        // error gives false.
        String sql = "SELECT emi_type FROM org_user WHERE user_id = ?";
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
                if (cursor.moveToFirst()) {
                    int emi_type = cursor.getInt(cursor.getColumnIndex("emi_type"));
                    if (emi_type == 1) {
                        if (cursor != null)
                            cursor.close();
                        return true;
                    }

                }


            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return false;
    }

    /**
     * Returns one value per name, in the same order, with "" for a name that has no row. A name
     * whose query throws adds nothing, and a closed database adds nothing at all, so the result
     * can be shorter than names and later positions then shift.
     */
    public ArrayList<String> getParamGroupCorpValue(String... names) {
        ArrayList<String> values = new ArrayList<>();
        for (String name : names) {
            // The group corp id from BookInit is spliced into the text; only the name is bound.
            String sql = "SELECT param_value FROM cm_param_groupcorp WHERE group_corp_id =" + BookInit.getInstance().getGroup_corp_id() + " and param_name = ?";
            if (db.isOpen()) {
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
                    String value = "";
                    if (cursor.moveToFirst()) {
                        value = cursor.getString(cursor.getColumnIndex("param_value"));
                    }
                    values.add(value);


                } catch (Exception e) {
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        }


        return values;
    }

    /**
     * Returns the installed version from mobile_app_info, or -1 when the app has no row, the
     * database is closed or the query fails. The callers shown here treat values above 0 as
     * installed.
     */
    public long getCurrentVersion(long app_id) {
        String sql = "SELECT current_version FROM mobile_app_info WHERE app_id =" + app_id;
        long current_version = -1;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    current_version = cursor.getLong(cursor.getColumnIndex("current_version"));
                }


            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return current_version;
    }

    public long getAppType(long app_id) {
        // Returns the app_type as a long, or -1 when the app is missing or on error;
        // getApplicationCenterInfo compares it with 77.
        String sql = "SELECT app_type FROM app_info WHERE app_id =" + app_id;
        long current_version = -1;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    current_version = cursor.getLong(cursor.getColumnIndex("app_type"));
                }


            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return current_version;
    }

    /**
     * 查询应用在当前门户分组中的状态
     */
    public int getAppType2(long app_id) {
        // Returns the status_flag of the app's group row, limited to apps placed in the current
        // portal, or -2 when there is no row or on error. With several group rows the first one
        // returned is used, since the query has no ORDER BY.
        String sql = "SELECT ap.status_flag " +
                " FROM apc_app_appgroup ap JOIN portal_app app WHERE app.app_id=ap.app_id AND ap.app_id = " + app_id + "  AND app.portal_id=" + BookInit.getInstance().getPortalId();
        int current_version = -2;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    current_version = cursor.getInt(cursor.getColumnIndex("status_flag"));
                }


            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return current_version;
    }

    public int getBageType(String appcode) {
        // The argument is bound to app_id; returns badge_type, or -1 when the app is missing or on
        // error.
        String sql = "select badge_type from app_info where app_id = ?";
        int bage_type = -1;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(appcode)});

                if (cursor.moveToFirst()) {
                    bage_type = cursor.getInt(cursor.getColumnIndex("badge_type"));
                }


            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return bage_type;
    }

    public ArrayList<AppInfo> getSettingAppInfo(String group_app_id) {
        // Returns the members of one group in the current portal, ordered by their group
        // display_order, without regard to the user's layout. The WHERE test on
        // aag.appgroup_app_id makes that LEFT JOIN act as an inner join.
        String sql = "SELECT * FROM portal_app LEFT JOIN app_info ON( portal_app.app_id = app_info.app_id) " +
                "LEFT JOIN apc_app_appgroup aag ON (app_info.app_id = aag.app_id AND aag.status_flag > 0)" +
                " WHERE( app_info.status_flag > 0 AND portal_app.portal_id  = " + BookInit.getInstance().getPortalId() + " AND portal_app.status_flag > 0 AND aag.appgroup_app_id = ?"
                + ") GROUP BY portal_app.app_id ORDER BY aag.display_order;";
        ArrayList<AppInfo> appInfos = new ArrayList<>();
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(group_app_id)});
                while (cursor.moveToNext()) {
                    AppInfo mAppInfo = new AppInfo();

                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    String app_code = cursor.getString(cursor.getColumnIndex("app_code"));
                    String app_name = cursor.getString(cursor
                            .getColumnIndex("app_name"));
                    String app_shortname = cursor.getString(cursor
                            .getColumnIndex("app_shortname"));
                    int app_type = cursor.getInt(cursor.getColumnIndex("app_type"));
                    String app_logo = cursor.getString(cursor
                            .getColumnIndex("app_logo"));
                    String app_desc = cursor.getString(cursor.getColumnIndex("app_desc"));
                    String comp_code = cursor.getString(cursor
                            .getColumnIndex("comp_code"));
                    String plugin_code = cursor.getString(cursor
                            .getColumnIndex("plugin_code"));
                    long parent_app_id = cursor.getLong(cursor
                            .getColumnIndex("parent_app_id"));
                    long current_version = getCurrentVersion(app_id);

                    // picture_normal and display_title are each read in their own try block, so a
                    // missing column leaves just that field unset.
                    try {
                        String imgdefault = cursor.getString(cursor.getColumnIndex("picture_normal"));  //正常图标
                        mAppInfo.setPicture_normal(imgdefault);
                    } catch (Exception e) {

                    }

                    try {
                        mAppInfo.setDisplay_title(cursor.getString(cursor
                                .getColumnIndex("display_title")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    mAppInfo.setApp_id(app_id);
                    mAppInfo.setApp_code(app_code);
                    mAppInfo.setApp_name(app_name);
                    mAppInfo.setApp_shortname(app_shortname);
                    mAppInfo.setApp_type(app_type);
                    mAppInfo.setApp_logo(app_logo);
                    mAppInfo.setApp_desc(app_desc);
                    mAppInfo.setPlugin_code(plugin_code);
                    mAppInfo.setComp_code(comp_code);
                    mAppInfo.setParent_app_id(parent_app_id);
                    mAppInfo.setCurrent_version(current_version);

                    max_version_number = 0;
                    ArrayList<AppVersion> mAppVersions = getVersion("" + app_id);

                    // Same lenient loop as getPortalAppInfoAll; uninstalled type 3 apps get flag
                    // 3.
                    for (AppVersion mAppVersion : mAppVersions) {
                        if (current_version > 0) {
                            if (max_version_number == current_version) {  //如果当前是最新版则为3
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (max_version_number > current_version) {    //如果当前不是最新版则为1
                                mAppInfo.setApk_flag(1);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else {
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            }
                        } else {
                            if (mAppInfo.getApp_type() == 3) {
                                mAppInfo.setApk_flag(3);
                            }
                            mAppInfo.setmAppVersion(mAppVersion);

                        }
                    }

                    mAppInfo.setMax_version_number(max_version_number);
                    mAppInfo.setmAppVersionList(mAppVersions);
                    appInfos.add(mAppInfo);
                }
                cursor.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }


        return appInfos;
    }

    /**
     * 获取某个分组下的应用集合
     */
    public ArrayList<AppInfo> getappgroup(long pappid) {
        // Reads the app ids of one group from apc_app_appgroup, without a portal filter, and loads
        // each through getappInfoByAppID, skipping apps that yield null because they are inactive
        // or missing. The id is written as a quoted literal.
        String sql = "select * from apc_app_appgroup where status_flag >0 AND appgroup_app_id = '" + pappid + "'";
        ArrayList<AppInfo> appInfos = new ArrayList<>();

        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {

                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    long appgroup_app_id = cursor.getLong(cursor.getColumnIndex("appgroup_app_id"));

                    AppInfo ai = getappInfoByAppID(app_id);
                    if (ai != null)
                        appInfos.add(ai);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }


        return appInfos;
    }

    /**
     * 根据app_id获取应用详情
     **/
    public AppInfo getappInfoByAppID(long appcode) {
        // Loads one active app by id together with its versions and, for folders, its children.
        // The loop keeps the last row if several match. A found row whose app_id reads 0 still
        // produces an AppInfo with no fields set.
        String sql = "select * from app_info where app_id = '" + appcode + "' AND status_flag > 0 ";
        AppInfo mAppInfo = null;
        if (db != null && db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    mAppInfo = new AppInfo();

                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    String app_code = cursor.getString(cursor.getColumnIndex("app_code"));
                    String app_name = cursor.getString(cursor
                            .getColumnIndex("app_name"));
                    String app_shortname = cursor.getString(cursor
                            .getColumnIndex("app_shortname"));
                    int app_type = cursor.getInt(cursor.getColumnIndex("app_type"));
                    String app_logo = cursor.getString(cursor
                            .getColumnIndex("app_logo"));
                    String app_desc = cursor.getString(cursor.getColumnIndex("app_desc"));
                    String comp_code = cursor.getString(cursor
                            .getColumnIndex("comp_code"));
                    String plugin_code = cursor.getString(cursor
                            .getColumnIndex("plugin_code"));
                    long parent_app_id = cursor.getLong(cursor
                            .getColumnIndex("parent_app_id"));
                    long current_version = getCurrentVersion(app_id);


                    if (app_id != 0) {
                        mAppInfo.setApp_id(app_id);
                        mAppInfo.setApp_code(app_code);
                        mAppInfo.setApp_name(app_name);
                        mAppInfo.setApp_shortname(app_shortname);
                        mAppInfo.setApp_type(app_type);
                        mAppInfo.setApp_logo(app_logo);
                        mAppInfo.setApp_desc(app_desc);
                        mAppInfo.setPlugin_code(plugin_code);
                        mAppInfo.setComp_code(comp_code);
                        mAppInfo.setParent_app_id(parent_app_id);
                        mAppInfo.setCurrent_version(current_version);
                        Log.d("applicationcenterdao", "当前版本是：" + current_version);

                        max_version_number = 0;
                        ArrayList<AppVersion> mAppVersions = getVersion("" + app_id);
                        // 获取分类中的子分类，把信息绑定到该分类上
                        if (app_type == 7) {
                            // 应用文件夹类型，查询下级应用列表
                            mAppInfo.setClassifyAppInfo(selectClassify("" + app_id));
                        }
                        // Same strict matching as selectClassify, including flag 1 for uninstalled
                        // type 3 apps.
                        for (AppVersion mAppVersion : mAppVersions) {
                            if (current_version > 0) {

                                if (max_version_number == current_version && mAppVersion.getVersion_number() == current_version) {  //当前已是最新版
                                    mAppInfo.setApk_flag(3);
                                    mAppInfo.setmAppVersion(mAppVersion);
                                } else if (max_version_number > current_version && mAppVersion.getVersion_number() == max_version_number) {    //当前不是最新版，指向最新的
                                    mAppInfo.setApk_flag(1);
                                    mAppInfo.setmAppVersion(mAppVersion);
                                } else if (mAppVersion.getVersion_number() == current_version) {
                                    mAppInfo.setApk_flag(3);
                                    mAppInfo.setmAppVersion(mAppVersion);
                                }
                            } else {
                                if (mAppInfo.getApp_type() == 3) {
                                    mAppInfo.setApk_flag(1);
                                }
                                mAppInfo.setmAppVersion(mAppVersion);

                            }

                        }

                        mAppInfo.setMax_version_number(max_version_number);
                        mAppInfo.setmAppVersionList(mAppVersions);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }


        return mAppInfo;
    }

    /**
     * 根据app_code从所有门户中获取应用详情
     **/

    public AppInfo getAppInfoByAppCodeFromAll(String app_Code) {
        // Works like getAppInfoByAppCode but across all portals. With several matches the first
        // row returned is used, and no ORDER BY fixes which one that is.
        String sql = "SELECT * FROM portal_app app JOIN app_info on(app.app_id = app_info.app_id) where app_info.app_code = ? AND app.status_flag > 0  AND app_info" +
                ".status_flag > 0 AND app.status_flag > 0";

        AppInfo mAppInfo = null;

        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(app_Code)});

                if (cursor.moveToFirst()) {
                    mAppInfo = new AppInfo();

                    long app_id = cursor.getLong(cursor.getColumnIndex("app_id"));
                    String app_code = cursor.getString(cursor.getColumnIndex("app_code"));
                    String app_name = cursor.getString(cursor
                            .getColumnIndex("app_name"));
                    String app_shortname = cursor.getString(cursor
                            .getColumnIndex("app_shortname"));
                    int app_type = cursor.getInt(cursor.getColumnIndex("app_type"));
                    String app_logo = cursor.getString(cursor
                            .getColumnIndex("app_logo"));
                    String app_desc = cursor.getString(cursor.getColumnIndex("app_desc"));
                    String comp_code = cursor.getString(cursor
                            .getColumnIndex("comp_code"));
                    String plugin_code = cursor.getString(cursor
                            .getColumnIndex("plugin_code"));
                    long parent_app_id = cursor.getLong(cursor
                            .getColumnIndex("parent_app_id"));
                    long current_version = getCurrentVersion(app_id);

                    mAppInfo.setApp_id(app_id);
                    mAppInfo.setApp_code(app_code);
                    mAppInfo.setApp_name(app_name);
                    mAppInfo.setApp_shortname(app_shortname);
                    mAppInfo.setApp_type(app_type);
                    mAppInfo.setApp_logo(app_logo);
                    mAppInfo.setApp_desc(app_desc);
                    mAppInfo.setPlugin_code(plugin_code);
                    mAppInfo.setComp_code(comp_code);
                    mAppInfo.setParent_app_id(parent_app_id);
                    mAppInfo.setCurrent_version(current_version);


                    max_version_number = 0;
                    ArrayList<AppVersion> mAppVersions = getVersion("" + app_id);

                    // Same strict matching as getAppInfo; uninstalled type 3 apps get flag 3.
                    for (AppVersion mAppVersion : mAppVersions) {
                        if (current_version > 0) {
                            if (max_version_number == current_version && mAppVersion.getVersion_number() == current_version) {  //当前已是最新版
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (max_version_number > current_version && mAppVersion.getVersion_number() == max_version_number) {    //当前不是最新版，指向最新的
                                mAppInfo.setApk_flag(1);
                                mAppInfo.setmAppVersion(mAppVersion);
                            } else if (mAppVersion.getVersion_number() == current_version) {
                                mAppInfo.setApk_flag(3);
                                mAppInfo.setmAppVersion(mAppVersion);
                            }
                        } else {
                            if (mAppInfo.getApp_type() == 3) {
                                mAppInfo.setApk_flag(3);
                            }
                            mAppInfo.setmAppVersion(mAppVersion);

                        }
                    }

                    mAppInfo.setMax_version_number(max_version_number);
                    mAppInfo.setmAppVersionList(mAppVersions);


                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return mAppInfo;
    }

}
