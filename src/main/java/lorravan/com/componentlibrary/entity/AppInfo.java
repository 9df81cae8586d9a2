/*
 * Holds one app of the app centre: identity and names, logo and icon pictures, parent, group and
 * tab links, version numbers, display order and flags. It also carries its current AppVersion, a
 * list of versions and a list of child AppInfo entries. Equality and hashing depend only on
 * app_id, so lists and sets treat objects read by different queries as one app. The on-screen View
 * sits in a transient field, so it is dropped when the object is serialized.
 */
package lorravan.com.componentlibrary.entity;

import android.view.View;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * An app of the app centre (tables app_info / portal_app): what it is, how it is shown and its
 * current version and configuration.
 */
public class AppInfo implements Serializable {

    /**
     * Sole input of equals and hashCode. As a primitive long it is 0 on any object never given an
     * id, so all such objects count as the same app.
     */
    private long app_id;
    private String app_code;
    private String app_name;
    private String app_shortname;
    private String app_shortnames;
    private String app_desc;
    private String app_logo;
    private int app_type;
    private String comp_code;
    private String plugin_code;
    /**
     * Parent links are stored by id only, not as objects; 0 means never set, since these are
     * primitive longs.
     */
    private long parent_app_id;
    private long parent_appgroup_app_id;
    private long tab_item_id;
    /**
     * The plain version numbers live here, while the detailed version objects are kept separately
     * in mAppVersion and mAppVersionList.
     */
    private long current_version;
    private long max_version_number;
    private int apk_flag;
    private int badge_type;
    private int status_flag;
    private int display_order;
    private int display_orderInserver;
    private int has_my_set;
    private int appcenter_diplay_order;
    private int appcenter_include_atfirst;
    private int appcenter_remove;
    private String display_title;
    private String picture_normal;
    private String picture_disabled;
    private String picture_selected;
    private String showinparent_flag;
    private String showinparent_flag_inserver;
    private String strParam;
    private boolean isUpdate;
    private AppVersion mAppVersion;
    private ArrayList<AppVersion> mAppVersionList;
    /**
     * Child apps of this entry, so an entry can carry a whole group of apps. ArrayList and AppInfo
     * are both Serializable, so these nested children are written out with their parent.
     */
    private ArrayList<AppInfo> classifyAppInfo;

    public long getApp_id() {
        return app_id;
    }

    public void setApp_id(long app_id) {
        this.app_id = app_id;
    }

    public String getApp_code() {
        return app_code;
    }

    public void setApp_code(String app_code) {
        this.app_code = app_code;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_shortname() {
        return app_shortname;
    }

    public void setApp_shortname(String app_shortname) {
        this.app_shortname = app_shortname;
    }

    public String getApp_shortnames() {
        return app_shortnames;
    }

    public void setApp_desc(String app_desc) {
        this.app_desc = app_desc;
    }

    public String getApp_logo() {
        return app_logo;
    }

    public void setApp_logo(String app_logo) {
        this.app_logo = app_logo;
    }

    public int getApp_type() {
        return app_type;
    }

    public void setApp_type(int app_type) {
        this.app_type = app_type;
    }

    public String getComp_code() {
        return comp_code;
    }

    public void setComp_code(String comp_code) {
        this.comp_code = comp_code;
    }

    public String getPlugin_code() {
        return plugin_code;
    }

    public void setPlugin_code(String plugin_code) {
        this.plugin_code = plugin_code;
    }

    public long getParent_app_id() {
        return parent_app_id;
    }

    public void setParent_app_id(long parent_app_id) {
        this.parent_app_id = parent_app_id;
    }

    public long getParent_appgroup_app_id() {
        return parent_appgroup_app_id;
    }

    public void setParent_appgroup_app_id(long parent_appgroup_app_id) {
        this.parent_appgroup_app_id = parent_appgroup_app_id;
    }

    public long getTab_item_id() {
        return tab_item_id;
    }

    public void setTab_item_id(long tab_item_id) {
        this.tab_item_id = tab_item_id;
    }

    public void setCurrent_version(long current_version) {
        this.current_version = current_version;
    }

    public void setMax_version_number(long max_version_number) {
        this.max_version_number = max_version_number;
    }

    public int getApk_flag() {
        return apk_flag;
    }

    public void setApk_flag(int apk_flag) {
        this.apk_flag = apk_flag;
    }

    public void setBadge_type(int badge_type) {
        this.badge_type = badge_type;
    }

    public int getStatus_flag() {
        return status_flag;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public void setDisplay_orderInserver(int display_orderInserver) {
        this.display_orderInserver = display_orderInserver;
    }

    public void setHas_my_set(int has_my_set) {
        this.has_my_set = has_my_set;
    }

    public int getAppcenter_diplay_order() {
        return appcenter_diplay_order;
    }

    public void setAppcenter_diplay_order(int appcenter_diplay_order) {
        this.appcenter_diplay_order = appcenter_diplay_order;
    }

    public int getAppcenter_include_atfirst() {
        return appcenter_include_atfirst;
    }

    public void setAppcenter_include_atfirst(int appcenter_include_atfirst) {
        this.appcenter_include_atfirst = appcenter_include_atfirst;
    }

    public void setAppcenter_remove(int appcenter_remove) {
        this.appcenter_remove = appcenter_remove;
    }

    public String getDisplay_title() {
        return display_title;
    }

    public void setDisplay_title(String display_title) {
        this.display_title = display_title;
    }

    public String getPicture_normal() {
        return picture_normal;
    }

    public void setPicture_normal(String picture_normal) {
        this.picture_normal = picture_normal;
    }

    public String getPicture_disabled() {
        return picture_disabled;
    }

    public void setPicture_disabled(String picture_disabled) {
        this.picture_disabled = picture_disabled;
    }

    public String getPicture_selected() {
        return picture_selected;
    }

    public void setPicture_selected(String picture_selected) {
        this.picture_selected = picture_selected;
    }

    public void setShowinparent_flag(String showinparent_flag) {
        this.showinparent_flag = showinparent_flag;
    }

    public void setShowinparent_flag_inserver(String showinparent_flag_inserver) {
        this.showinparent_flag_inserver = showinparent_flag_inserver;
    }

    public void setStrParam(String strParam) {
        this.strParam = strParam;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public AppVersion getmAppVersion() {
        return mAppVersion;
    }

    public void setmAppVersion(AppVersion mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public ArrayList<AppVersion> getmAppVersionList() {
        return mAppVersionList;
    }

    /**
     * The list is stored as given, not copied, so changes the caller makes to it later are seen
     * through getmAppVersionList.
     */
    public void setmAppVersionList(ArrayList<AppVersion> mAppVersionList) {
        this.mAppVersionList = mAppVersionList;
    }

    /**
     * Returns the stored list itself, or null until setClassifyAppInfo has been called.
     */
    public ArrayList<AppInfo> getClassifyAppInfo() {
        return classifyAppInfo;
    }

    public void setClassifyAppInfo(ArrayList<AppInfo> classifyAppInfo) {
        this.classifyAppInfo = classifyAppInfo;
    }

    /** The view the app is shown in, kept for the advert pop-up. */
    private transient View view;

    /**
     * Because the field is transient, an AppInfo restored from serialization returns null here
     * until setView is called again.
     */
    public View getView() {
        return view;
    }

    /**
     * The view takes no part in equals or hashCode, so setting it never changes how the object
     * behaves in sets or maps.
     */
    public void setView(View view) {
        this.view = view;
    }

    /** The same app (read by different queries) when the app ids are equal. */
    @Override
    public boolean equals(Object o) {
        // Example: two objects with app_id 12 but different names or versions are equal. The
        // instanceof test gives false for null, and it lets an instance of a subclass equal an
        // AppInfo with the same id.
        return this == o || (o instanceof AppInfo && ((AppInfo) o).app_id == app_id);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, consistent with
        // equals. Example: app_id 5 gives 5, and app_id 1L<<32 gives 1.
        return (int) (app_id ^ (app_id >>> 32));
    }
}
