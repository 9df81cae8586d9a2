/*
 * Holds how a plugin app is launched and shown: where it lives, what it launches, the colors of
 * its bars and menus, and a set of on/off display flags. Every value is a plain field with
 * accessors, and each boolean starts false.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;

/**
 * How a plugin app is launched and shown, read from its config (AppcenterUtils).
 */
public class AppPluginConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appID;
    /**
     * The base path and the launch url are separate strings; nothing here joins them.
     */
    private String appBasePath;
    private String launchUrl;
    /**
     * The launcher and its parameters are both kept as plain strings and are not parsed here.
     */
    private String launcher;
    private String launcher_params;
    /**
     * Colors are kept as text in whatever form the config gave; nothing here parses them.
     */
    private String navBarColor;
    private String popUpMenuBgColor;
    /**
     * All the flags default to false. A config that omits one therefore leaves auto orientation
     * and zoom off, and the option menu, progress bar, toolbar and web view title shown.
     */
    private boolean autoScreenOrientation;
    private boolean enableZoom;
    /**
     * The hide flags are negative: true hides the element, and false, the default, shows it.
     */
    private boolean hideOptionMenu;
    private boolean hideProgressbar;
    private boolean hideToolbar;
    private boolean hideWebViewTitle;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppBasePath() {
        return appBasePath;
    }

    public void setAppBasePath(String appBasePath) {
        this.appBasePath = appBasePath;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public void setLaunchUrl(String launchUrl) {
        this.launchUrl = launchUrl;
    }

    public String getLauncher() {
        return launcher;
    }

    public void setLauncher(String launcher) {
        this.launcher = launcher;
    }

    public String getLauncher_params() {
        return launcher_params;
    }

    public void setLauncher_params(String launcher_params) {
        this.launcher_params = launcher_params;
    }

    public String getNavBarColor() {
        return navBarColor;
    }

    public void setNavBarColor(String navBarColor) {
        this.navBarColor = navBarColor;
    }

    public String getPopUpMenuBgColor() {
        return popUpMenuBgColor;
    }

    public void setPopUpMenuBgColor(String popUpMenuBgColor) {
        this.popUpMenuBgColor = popUpMenuBgColor;
    }

    public boolean isAutoScreenOrientation() {
        return autoScreenOrientation;
    }

    public void setAutoScreenOrientation(boolean autoScreenOrientation) {
        this.autoScreenOrientation = autoScreenOrientation;
    }

    public boolean isEnableZoom() {
        return enableZoom;
    }

    public void setEnableZoom(boolean enableZoom) {
        this.enableZoom = enableZoom;
    }

    public boolean isHideOptionMenu() {
        return hideOptionMenu;
    }

    public void setHideOptionMenu(boolean hideOptionMenu) {
        this.hideOptionMenu = hideOptionMenu;
    }

    public boolean isHideProgressbar() {
        return hideProgressbar;
    }

    public void setHideProgressbar(boolean hideProgressbar) {
        this.hideProgressbar = hideProgressbar;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    public boolean isHideWebViewTitle() {
        return hideWebViewTitle;
    }

    public void setHideWebViewTitle(boolean hideWebViewTitle) {
        this.hideWebViewTitle = hideWebViewTitle;
    }

}
