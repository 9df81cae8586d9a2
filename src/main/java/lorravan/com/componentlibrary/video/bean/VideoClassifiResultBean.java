/*
 * Response envelope: code, message and debug message, plus the type-list payload.
 */
package lorravan.com.componentlibrary.video.bean;

public class VideoClassifiResultBean{

    public String message;
    public String debugMsg;
    public int code;
    public VideoClassifiResBean result;
}
