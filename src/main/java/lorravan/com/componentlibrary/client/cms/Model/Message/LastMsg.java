/*
 * Holds one message as a serializable bean: title and body text, two app codes, a time string, an
 * id, a detail URL, push info and push code as strings, and an int create time. Each setter stores
 * its argument as given and each getter returns it, with no checks or defaults beyond Java's null
 * and zero. MessageCiscodeData carries one instance as its lastMsg.
 */
package lorravan.com.componentlibrary.client.cms.Model.Message;

import java.io.Serializable;

/**
 * 消息列表项目实体类
 */
public class LastMsg implements Serializable {
    private String msgTitle;
    private String msgBody;
    private String listAppCode;
    private String detailAppCode;
    private String msgTime;
    private String msgId;
    private String detailUrl;
    /**
     * Kept as a plain String rather than the PushInfo type, and nothing here parses it.
     */
    private String pushInfo;
    private String pushCode;
    /**
     * Stored as an int, apart from the String msgTime; no code here links the two.
     */
    private int createTime;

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

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }
    public String getPushInfo() {
        return pushInfo;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }
    public int getCreateTime() {
        return createTime;
    }


}
