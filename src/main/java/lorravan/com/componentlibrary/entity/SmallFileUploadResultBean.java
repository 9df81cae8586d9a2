/*
 * Upload response whose result is the file record itself, with no state wrapper around it.
 */
package lorravan.com.componentlibrary.entity;

public class SmallFileUploadResultBean {


    public int code;
    public String message;
    public RequestSuccessFileInfo result;
    public String debugMsg;
}
