/*
 * Outer response envelope: code, message, debug text and the nested state-and-file result.
 */
package lorravan.com.componentlibrary.entity;

public class RequestSuccessResultBean{
    public int code;
    public String message;
    public RequestSuccessReslut result;
    public String debugMsg;
}
