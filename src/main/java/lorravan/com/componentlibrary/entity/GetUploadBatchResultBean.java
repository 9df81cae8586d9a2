/*
 * Same shape as GetSyssResult: an int code, debugMsg, message and a String result.
 */
package lorravan.com.componentlibrary.entity;

public class GetUploadBatchResultBean {

    public int code;
    public String debugMsg;
    public String message;
    public String result;
}
