/*
 * Response envelope: an int code, a message, a success flag held as a String, and a
 * MessageCiscodeResult.
 */
package lorravan.com.componentlibrary.client.cms.Model.Message;

import java.io.Serializable;

/**
 * 消息接口实体类
 */
public class MessageCiscodeForm implements Serializable {
    public int code;
    public String message;
    public String success;
    public MessageCiscodeResult result;
}
