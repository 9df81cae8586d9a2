package lorravan.com.componentlibrary.MyView.barline.bean;

/**
 * Status block of a Root response; field names match the JSON keys exactly.
 */
public class Message {

    /**
     * ElementName : ESH应用中心
     * StatusCode : 1
     * StatusMessage : 调用成功！
     */

    public String ElementName;
    public int StatusCode;
    public String StatusMessage;

}
