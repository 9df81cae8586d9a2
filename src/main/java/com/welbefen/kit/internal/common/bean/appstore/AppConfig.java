/*
 * Groups what is known of one installed app: its store info, detail config, plugin config, plugin
 * properties and a scheme url. The app id is not stored on its own but read through appInfo.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;

/**
 * An installed app with its config files, built by AppConfigParser.
 */
public class AppConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * There is no getter; the info is reached only through getAppID.
     */
    private AppInfo appInfo;
    private AppDetailConfig appDetailConfig;
    private AppPluginConfig appPluginConfig;
    /**
     * Set only; no getter reads it back here.
     */
    private PluginInfo pluginInfo;
    /**
     * Kept separately from PluginInfo's own scheme_url; setting one does not change the other.
     */
    private String scheme_url;

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public AppDetailConfig getAppDetailConfig() {
        return appDetailConfig;
    }

    public void setAppDetailConfig(AppDetailConfig appDetailConfig) {
        this.appDetailConfig = appDetailConfig;
    }

    public AppPluginConfig getAppPluginConfig() {
        return appPluginConfig;
    }

    public void setAppPluginConfig(AppPluginConfig appPluginConfig) {
        this.appPluginConfig = appPluginConfig;
    }

    public void setPluginInfo(PluginInfo pluginInfo) {
        this.pluginInfo = pluginInfo;
    }

    public String getScheme_url() {
        return scheme_url;
    }

    public void setScheme_url(String scheme_url) {
        this.scheme_url = scheme_url;
    }

    public String getAppID() {
        // Returns null while no AppInfo has been set, rather than throwing.
        return appInfo == null ? null : appInfo.getApp_id();
    }

}
