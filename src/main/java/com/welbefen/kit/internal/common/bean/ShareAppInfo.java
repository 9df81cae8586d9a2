/*
 * Holds a share target's type, icon, name and key with plain getters and setters, plus two
 * constructors.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.Constant.ShareAppInfo_Type;
import java.io.Serializable;

public class ShareAppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private ShareAppInfo_Type appType;
    private String appicon;
    private String appName;
    private String key;

    public ShareAppInfo_Type getAppType() {
        return appType;
    }

    public void setAppType(ShareAppInfo_Type appType) {
        this.appType = appType;
    }

    public String getAppicon() {
        return appicon;
    }

    public void setAppicon(String appicon) {
        this.appicon = appicon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Leaves every field null, for code that fills the object through its setters.
     */
    public ShareAppInfo() {
    }

    /**
     * Sets type, icon and name but not key, which stays null until setKey is called.
     */
    public ShareAppInfo(ShareAppInfo_Type appType, String appicon, String appName) {
        this.appType = appType;
        this.appicon = appicon;
        this.appName = appName;
    }

}
