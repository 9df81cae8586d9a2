/*
 * Serializable menu entry for a conversation: name, type, id, follow flag, and either an image URL
 * or a local image resource id, with an optional AppInfo. setAppInfo copies the app's name and
 * image into the entry. getAvatar_url resolves relative image paths against the server host from
 * the kit configuration.
 */
package com.welbefen.kit.internal.common.bean;

import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;

import java.io.Serializable;

public class ConversationMenuInfo implements Serializable {

    private static final long serialVersionUID = 4649879986335686418L;

    //菜单名字
    private String name;
    //菜单类型
    private String type;
    private String ocuId;
    //菜单id
    private int    id;
    private boolean followed_by_current;
    //菜单的图片地址
    private String avatar_url;
    //菜单的图片
    private int    resId;
    //对应的菜单应用
    private AppInfo appInfo;

    /**
     * For entries drawn from a local image resource; all other fields keep their defaults.
     */
    public ConversationMenuInfo(int resId) {
        this.resId = resId;
    }

    public ConversationMenuInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Values starting with "http" (https included) return unchanged; a relative value such as
     * "/img/a.png" is appended directly to the server host with no separator added. Null or empty
     * values are returned as stored.
     */
    public String getAvatar_url() {
        if (avatar_url != null && !"".equals(avatar_url)) {
            if (avatar_url.startsWith("http")) {
                return avatar_url;
            } else {
                return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
            }
        } else {
            return avatar_url;
        }
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public boolean isFollowed_by_current() {
        return followed_by_current;
    }

    public void setFollowed_by_current(boolean followed_by_current) {
        this.followed_by_current = followed_by_current;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOcuId() {
        return ocuId;
    }

    public void setOcuId(String ocuId) {
        this.ocuId = ocuId;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * appInfo must be non-null. This overwrites name and avatar_url, preferring the flipper image
     * when it is non-empty and falling back to the app's avatar otherwise.
     */
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        this.name = appInfo.getName();
        String flipper_avatar = appInfo.getFlipper_avatar_url();
        if (!TextUtils.isEmpty(flipper_avatar)) {
            this.avatar_url = flipper_avatar;
        } else {
            this.avatar_url = appInfo.getAvatar_url();
        }
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

}
