/*
 * Response body of the message list call: a numeric code, a message, a success flag held as text,
 * and the result payload. The setters let a JSON parser fill it in.
 */
package lorravan.com.componentlibrary.client.cms.Model.Message;

import java.io.Serializable;

/**
 * 消息列表接口(api/message/msglist)的返回
 */
public class MessageCenterForm implements Serializable {
    private int code;
    private String message;
    /**
     * Kept as a String, not a boolean, so it holds whatever text the server sent.
     */
    private String success;
    private MessageCenterResult result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public MessageCenterResult getResult() {
        return result;
    }

    public void setResult(MessageCenterResult result) {
        this.result = result;
    }
}
