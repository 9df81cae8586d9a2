package com.welbefen.kit.internal.common.bean.appstore;

import android.text.TextUtils;

import com.welbefen.kit.MXKit;

import java.io.Serializable;
import java.util.List;

public class AppInfo implements Serializable {

    private static final long serialVersionUID = -8157224198218252741L;

    private List<String> categories;

    private List<String> apps;
    private boolean bundled_install;
    private String android_launcher;
    private String app_id;
    private int id;
    private int oid;
    private boolean is_default_install;
    private String name;
    private int network_id;

    private String package_name;
    private String upgrade_info_url;
    private int current_user_id;
    private int app_order;
    private int show_in_flipper;
    private String version;
    private int version_code;
    private int type;
    private String description;
    private String avatar_url;
    private String flipper_avatar_url;
    private String url;
    private boolean isPlaceHolder = false;
    private String max_version_fingerprint;
    private long max_version_size;
    private boolean auth_enable;
    private boolean hidden;
    private boolean appCenterAddButton = false;
    private String commonUse = "Y";
    private boolean intranet_enable = true;
    private boolean internet_enable = true;

    private String progressText = null;

    public boolean isAppCenterAddButton() {
        return appCenterAddButton;
    }

    public void setAppCenterAddButton(boolean appCenterAddButton) {
        this.appCenterAddButton = appCenterAddButton;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<String> getApps() {
        return apps;
    }

    public void setApps(List<String> apps) {
        this.apps = apps;
    }

    public boolean isBundled_install() {
        return bundled_install;
    }

    public void setBundled_install(boolean bundled_install) {
        this.bundled_install = bundled_install;
    }

    public String getAndroid_launcher() {
        return android_launcher;
    }

    public void setAndroid_launcher(String android_launcher) {
        this.android_launcher = android_launcher;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public boolean isIs_default_install() {
        return is_default_install;
    }

    public void setIs_default_install(boolean is_default_install) {
        this.is_default_install = is_default_install;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getUpgrade_info_url() {
        return upgrade_info_url;
    }

    public void setUpgrade_info_url(String upgrade_info_url) {
        this.upgrade_info_url = upgrade_info_url;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public int getApp_order() {
        return app_order;
    }

    public void setApp_order(int app_order) {
        this.app_order = app_order;
    }

    public int getShow_in_flipper() {
        return show_in_flipper;
    }

    public void setShow_in_flipper(int show_in_flipper) {
        this.show_in_flipper = show_in_flipper;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatar_url() {
        if (avatar_url == null || "".equals(avatar_url)) {
            return avatar_url;
        } else if (avatar_url.startsWith("http")) {
            return avatar_url;
        } else {
            return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
        }
    }

    public String getAvatarUrlForCopy() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object obj) {
        AppInfo info = (AppInfo) obj;
        if (!TextUtils.isEmpty(info.getApp_id()) && info.getApp_id().equals(this.getApp_id())) {
            return true;
        }
        return false;
    }

    public boolean isPlaceHolder() {
        return isPlaceHolder;
    }

    public void setPlaceHolder(boolean isPlaceHolder) {
        this.isPlaceHolder = isPlaceHolder;
    }

    public String getFlipper_avatar_url() {
        return flipper_avatar_url;
    }

    public void setFlipper_avatar_url(String flipper_avatar_url) {
        this.flipper_avatar_url = flipper_avatar_url;
    }

    public String getProgressText() {
        return progressText;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    public long getMax_version_size() {
        return max_version_size;
    }

    public String getMax_version_fingerprint() {
        return max_version_fingerprint;
    }

    public void setMax_version_fingerprint(String max_version_fingerprint) {
        this.max_version_fingerprint = max_version_fingerprint;
    }

    public void setMax_version_size(long max_version_size) {
        this.max_version_size = max_version_size;
    }

    public boolean isAuth_enable() {
        return auth_enable;
    }

    public void setAuth_enable(boolean auth_enable) {
        this.auth_enable = auth_enable;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setCommonUse(String commonUse) {
        this.commonUse = commonUse;
    }

    public String getCommonUse() {
        return commonUse;
    }

    public void setInternet_enable(boolean internet_enable) {
        this.internet_enable = internet_enable;
    }

    public void setIntranet_enable(boolean intranet_enable) {
        this.intranet_enable = intranet_enable;
    }

    public boolean isInternet_enable() {
        return internet_enable;
    }

    public boolean isIntranet_enable() {
        return intranet_enable;
    }
}
