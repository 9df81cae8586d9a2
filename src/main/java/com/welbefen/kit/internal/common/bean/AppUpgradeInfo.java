/*
 * Serializable holder for one app's upgrade offer: name and id, version text and number,
 * description and fingerprint, the package address and size, a separate smart_url and smart_size
 * beside the smartUpgrade flag, and flags for need and mandatory upgrade. Each getter returns only
 * what its setter stored; nothing is checked or derived.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class AppUpgradeInfo implements Serializable {

    /**
     * Fixed at 1 so stored copies stay readable after fields are added; a field added later reads
     * its default (false, 0 or null) from an older copy, while changing a field's type breaks
     * them.
     */
    private static final long serialVersionUID = 1L;

    private String app_id;
    private String app_name;
    private String version;
    /**
     * Numeric code kept beside the version text; nothing in this class ties the two together.
     */
    private int version_code;
    private String description;
    private String fingerprint;
    /**
     * A long, so package sizes above 2147483647 fit; smart_size is a long for the same reason.
     */
    private long size;
    private String upgrade_url;
    private boolean smartUpgrade;
    private String smart_url;
    private long smart_size;
    /**
     * Primitive flags read false until set, so an object never filled reports no upgrade needed
     * and none mandatory.
     */
    private boolean mandatoryUpgrade;
    private boolean needUpgrade;
    /**
     * Kept as text; no date parsing happens here.
     */
    private String updateTime;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUpgrade_url() {
        return upgrade_url;
    }

    public void setUpgrade_url(String upgrade_url) {
        this.upgrade_url = upgrade_url;
    }

    public boolean isSmartUpgrade() {
        return smartUpgrade;
    }

    public void setSmartUpgrade(boolean smartUpgrade) {
        this.smartUpgrade = smartUpgrade;
    }

    public String getSmart_url() {
        return smart_url;
    }

    public void setSmart_url(String smart_url) {
        this.smart_url = smart_url;
    }

    public long getSmart_size() {
        return smart_size;
    }

    public void setSmart_size(long smart_size) {
        this.smart_size = smart_size;
    }

    public boolean isMandatoryUpgrade() {
        return mandatoryUpgrade;
    }

    public void setMandatoryUpgrade(boolean mandatoryUpgrade) {
        this.mandatoryUpgrade = mandatoryUpgrade;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

}
