/*
 * Serializable response envelope with code, messages and a result holding a video page.
 */
package lorravan.com.componentlibrary.video.bean;

import java.io.Serializable;

public class VideoListBean implements Serializable {

    public int code;
    public String debugMsg;
    public String message;
    public VideoListResultBean result;
}
