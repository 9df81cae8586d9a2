/*
 * Bean for a pushed message: meano, title, body, time string and one app code, each with a plain
 * setter and getter. Unlike the other message beans in this package, it does not implement
 * Serializable, so ObjectOutputStream would reject an instance with NotSerializableException.
 */
package lorravan.com.componentlibrary.client.cms.Model.Message;

public class PushInfo {
    private String meano;
    private String msgBody;
    private String msgTitle;
    private String msgTime;
    private String appCode;

    public void setMeano(String meano) {
        this.meano = meano;
    }
    public String getMeano() {
        return meano;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }
    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }
    public String getMsgTime() {
        return msgTime;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }
    public String getAppCode() {
        return appCode;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }
    public String getMsgBody() {
        return msgBody;
    }

}
