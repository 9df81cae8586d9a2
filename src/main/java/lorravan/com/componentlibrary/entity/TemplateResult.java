/*
 * Mutable data holder for one template record: twelve private fields, each read and written only
 * through its own getter and setter. Nothing here validates, converts or derives values. Times,
 * ids and urls are kept as plain strings, so any parsing or format checks happen wherever the
 * values are used.
 */
package lorravan.com.componentlibrary.entity;

public class TemplateResult {

    private String picUrl;
    /**
     * This is the only primitive field, so an unset isDefault reads as 0; every other field reads
     * as null until it is set.
     */
    private int isDefault;
    private String createTime;
    private String name;
    private String themeId;
    private String remark;
    private String updateTime;
    private String id;
    private String qid;
    private String url;
    private String techType;
    private String zipUrl;

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getIsDefault() {
        return isDefault;
    }

    /**
     * zipUrl, url and picUrl are stored independently, and nothing here keeps them consistent with
     * one another.
     */
    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    /**
     * Stored exactly as given; nothing here parses or checks the time format, and the same holds
     * for updateTime.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getQid() {
        return qid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setTechType(String techType) {
        this.techType = techType;
    }

    public String getTechType() {
        return techType;
    }
}
