/*
 * Holds one alert record: its id, title and content, the user and group it came from, a numeric
 * source kind and a creation time. Each field is read and written through a plain getter and
 * setter with no checks.
 */
package lorravan.com.componentlibrary.htexceptionmanage.entity;

import java.io.Serializable;

/**
 * Every field is a String or an int, so the whole record can go through Java serialization.
 */
public  class ManageExcInfo implements Serializable {

    private  String alertId;
    private String  alertContent;
    private   String  alertTitle;
    private String  sourceUserId;
    private String  groupCorpId;
    private String  sourceUserName;
    /**
     * Reads 0 until set, so a stored 0 cannot be told apart from an unset value.
     */
    private int sourceType;


    /**
     * Kept as text exactly as given; nothing here parses or checks its format.
     */
    private String  createTime;

    public String getSourceUserName() {
        return sourceUserName;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getGroupCorpId() {
        return groupCorpId;
    }

    public void setGroupCorpId(String groupCorpId) {
        this.groupCorpId = groupCorpId;
    }

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public String getAlertContent() {
        return alertContent;
    }

    public void setAlertContent(String alertContent) {
        this.alertContent = alertContent;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }
}
