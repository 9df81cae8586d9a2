/*
 * Serializable bean for one entry in a message center list, gathered into
 * MessageCenterResult.data. It repeats the message fields of LastMsg (title, body, list and detail
 * app codes, time string, message id, detail URL, push code). It adds an id plus cisCode and
 * cisName, the same two fields that name a group in MessageCiscodeData. Every accessor just stores
 * or returns its field, so any field that is never set stays null.
 */
package lorravan.com.componentlibrary.client.cms.Model.Message;

import java.io.Serializable;

public class MessageCenterData implements Serializable {

    private String msgTitle;
    private String msgBody;
    private String listAppCode;
    private String detailAppCode;
    private String msgTime;
    private String msgId;
    private String detailUrl;
    /**
     * A separate field from msgId; no setter copies one into the other, so each must be filled on
     * its own.
     */
    private String id;
    /**
     * Pairs with cisName; both are taken as given strings, with no lookup that ties a code to its
     * name.
     */
    private String cisCode;
    private String cisName;
    private String pushCode;

    public void setPushCode(String pushCode) {
        this.pushCode = pushCode;
    }
    public String getPushCode() {
        return pushCode;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }
    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }
    public String getMsgBody() {
        return msgBody;
    }

    public void setListAppCode(String listAppCode) {
        this.listAppCode = listAppCode;
    }
    public String getListAppCode() {
        return listAppCode;
    }

    public void setDetailAppCode(String detailAppCode) {
        this.detailAppCode = detailAppCode;
    }
    public String getDetailAppCode() {
        return detailAppCode;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }
    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
    public String getMsgId() {
        return msgId;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
    public String getDetailUrl() {
        return detailUrl;
    }

    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }

    public void setCisCode(String cisCode) {
        this.cisCode = cisCode;
    }
    public String getCisCode() {
        return cisCode;
    }

    public void setCisName(String cisName) {
        this.cisName = cisName;
    }
    public String getCisName() {
        return cisName;
    }


}
