/*
 * Holds an installed plugin's type, version name, version code and scheme url, each as a plain
 * value with accessors.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;

/**
 * The plugin.properties of an installed app.
 */
public class PluginInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    /**
     * The version name is free text, while versionCode is an int; the two are stored separately
     * and never checked against each other.
     */
    private String versionName;
    private int versionCode;
    /**
     * Separate from AppConfig's scheme_url; nothing here copies one into the other.
     */
    private String scheme_url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getScheme_url() {
        return scheme_url;
    }

    public void setScheme_url(String scheme_url) {
        this.scheme_url = scheme_url;
    }

}
