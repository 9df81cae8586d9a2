/*
 * Holds three booleans, pc_online, web_online and mute_if_desktop_login, each read through an
 * is-prefixed getter and set through a plain setter.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class PCOnlineStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive booleans, so each reads false until set and a missing value cannot be told from an
     * explicit false.
     */
    private boolean pc_online;
    private boolean web_online;
    private boolean mute_if_desktop_login;

    public boolean isPc_online() {
        return pc_online;
    }

    public void setPc_online(boolean pc_online) {
        this.pc_online = pc_online;
    }

    public boolean isWeb_online() {
        return web_online;
    }

    public void setWeb_online(boolean web_online) {
        this.web_online = web_online;
    }

    public boolean isMute_if_desktop_login() {
        return mute_if_desktop_login;
    }

    public void setMute_if_desktop_login(boolean mute_if_desktop_login) {
        this.mute_if_desktop_login = mute_if_desktop_login;
    }

}
