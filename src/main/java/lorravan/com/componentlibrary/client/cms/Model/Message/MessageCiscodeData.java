/*
 * Serializable bean for one message group: its code, full and short name, icon URL, an int total,
 * and the latest message as a nested LastMsg. MessageCiscodeResult holds a list of these, and the
 * accessors store and return fields unchanged.
 */
package lorravan.com.componentlibrary.client.cms.Model.Message;

import java.io.Serializable;

/**
 * 消息列表项目实体类
 */
public class MessageCiscodeData implements Serializable {
    private String cisCode;
    private String cisName;
    private String cisIconUrl;
    private String cisShortName;
    /**
     * Defaults to 0 until setTotal is called; nothing here ties it to a real message count.
     */
    private int total;
    /**
     * Null until set; LastMsg is Serializable too, so serializing this bean carries the nested
     * message along.
     */
    private LastMsg lastMsg;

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

    public void setCisIconUrl(String cisIconUrl) {
        this.cisIconUrl = cisIconUrl;
    }
    public String getCisIconUrl() {
        return cisIconUrl;
    }

    public void setCisShortName(String cisShortName) {
        this.cisShortName = cisShortName;
    }
    public String getCisShortName() {
        return cisShortName;
    }

    public void setTotal(int total) {
        this.total = total;
    }
    public int getTotal() {
        return total;
    }

    public void setLastMsg(LastMsg lastMsg) {
        this.lastMsg = lastMsg;
    }
    public LastMsg getLastMsg() {
        return lastMsg;
    }


}
