/*
 * Carries one configuration entry of an app version: the app and version ids it belongs to, a
 * code, a name, a remark, a value and a status flag. Only config_code and config_value have
 * getters, so callers find an entry by its code and read its value.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * One configuration entry of an app version (table app_version_config).
 */
public class AppVersionConfig implements Serializable {

    /**
     * Both owner ids are primitive longs, so they read 0 until set.
     */
    private long app_id;
    private long app_version_id;
    private String config_code;
    private String config_name;
    private String config_remark;
    /**
     * Kept as a String whatever kind of setting it holds, so callers must parse numbers or flags
     * themselves.
     */
    private String config_value;
    private int status_flag;

    public void setApp_id(long app_id) {
        this.app_id = app_id;
    }

    public void setApp_version_id(long app_version_id) {
        this.app_version_id = app_version_id;
    }

    public String getConfig_code() {
        return config_code;
    }

    public void setConfig_code(String config_code) {
        this.config_code = config_code;
    }

    public void setConfig_name(String config_name) {
        this.config_name = config_name;
    }

    public void setConfig_remark(String config_remark) {
        this.config_remark = config_remark;
    }

    public String getConfig_value() {
        return config_value;
    }

    public void setConfig_value(String config_value) {
        this.config_value = config_value;
    }

    public void setStatus_flag(int status_flag) {
        this.status_flag = status_flag;
    }
}
