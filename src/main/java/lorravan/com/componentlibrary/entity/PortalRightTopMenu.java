/*
 * Describes one entry of the portal's top-right menu: the ids and codes of its app, a title, three
 * picture states, and the AppInfo and ApplicationAllEnum tied to it. Most fields are written
 * through setters, and only the title, normal picture, AppInfo and enum can be read back through
 * getters.
 */
package lorravan.com.componentlibrary.entity;

import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;

/**
 * An entry of the portal's top-right menu.
 */
public class PortalRightTopMenu {

    /**
     * app_id, appCode, comp_code and app_loge have setters but no getters here.
     */
    private long app_id;
    private String appCode;
    private String comp_code;
    private String app_loge;
    private String display_title;
    /**
     * Only the normal picture has a getter; the disabled and selected pictures are set-only here.
     */
    private String picture_normal;
    private String picture_disabled;
    private String picture_selected;
    private AppInfo mAppInfo;
    /**
     * Public with a getter but no setter, so it is assigned directly and stays null until then.
     */
    public ApplicationAllEnum mApplicationAllEnum;

    public void setApp_id(long app_id) {
        this.app_id = app_id;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setComp_code(String comp_code) {
        this.comp_code = comp_code;
    }

    public void setApp_loge(String app_loge) {
        this.app_loge = app_loge;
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

    public void setPicture_disabled(String picture_disabled) {
        this.picture_disabled = picture_disabled;
    }

    public void setPicture_selected(String picture_selected) {
        this.picture_selected = picture_selected;
    }

    public AppInfo getmAppInfo() {
        return mAppInfo;
    }

    public void setmAppInfo(AppInfo mAppInfo) {
        this.mAppInfo = mAppInfo;
    }

    public ApplicationAllEnum getmApplicationAllEnum() {
        return mApplicationAllEnum;
    }
}
