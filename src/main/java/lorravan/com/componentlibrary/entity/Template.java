/*
 * Plain bean for a template record: ids (id, qid, themeId), a name, a remark, a tech type, a
 * default marker, two timestamps and three URLs for the picture, the zip and the general link.
 * Every field is a private String with a getter and setter pair that stores and returns the value
 * as given. Nothing is parsed, so the default marker and the times stay as text that callers must
 * interpret. Unlike most neighbouring records, it is not Serializable.
 */
package lorravan.com.componentlibrary.entity;

public class Template {
    private String createTime;
    private String picUrl;
    private String remark;
    private String id;
    private String techType;
    private String qid;
    private String themeId;
    private String name;
    private String updateTime;
    /**
     * A String, not a boolean, so callers compare text; it is null until set.
     */
    private String isDefault;
    private String zipUrl;

    /**
     * Independent of picUrl and zipUrl; no setter fills one from another.
     */
    private String url;
    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
    public String getPicUrl() {
        return picUrl;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
    public String getIsDefault() {
        return isDefault;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }
    public String getZipUrl() {
        return zipUrl;
    }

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
    /**
     * Like every getter here, it returns null until its setter runs, since no field has a default.
     */
    public String getTechType() {
        return techType;
    }

}
