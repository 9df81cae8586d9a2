package com.welbefen.kit.internal.common.bean.cache;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;

import java.io.File;
import java.io.Serializable;

public class CachePerson implements Serializable {

    private static final long serialVersionUID = 738096916760518180L;

    private int personID;

    private String name;

    private String pinyin;

    private String short_pinyin;

    private String avatar_url;

    private String login_name;

    private int role_code;

    public int getPersonID() {
        return personID;
    }

    public void setPersonID(int personID) {
        this.personID = personID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getShort_pinyin() {
        return short_pinyin;
    }

    public void setShort_pinyin(String short_pinyin) {
        this.short_pinyin = short_pinyin;
    }

    public String getAvatar_url() {
        if (avatar_url == null || "".equals(avatar_url)) {
            return null;
        } else if (avatar_url.startsWith("http")) {
            return avatar_url;
        } else {
            if (!avatar_url.startsWith(File.separator)) {
                return MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + avatar_url;
            }
            return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
        }
    }

    public String getAvatarUrlForDB() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public int getRole_code() {
        return role_code;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }

    public CachePerson parseJson(JSONObject json) {
        this.personID = json.getIntValue("id");
        this.name = json.getString("name");
        this.pinyin = json.getString("pinyin");
        this.short_pinyin = json.getString("short_pinyin");
        this.avatar_url = json.getString("avatar_url");
        this.login_name = json.getString("login_name");
        if (json.containsKey("role_code")) {
            this.role_code = json.getIntValue("role_code");
        } else {
            this.role_code = -1;
        }
        return this;
    }

}
