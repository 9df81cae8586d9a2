/*
 * Request parameters for one page of videos within a video type.
 */
package lorravan.com.componentlibrary.video.bean;

public class VideoListRequestBean {
    public     int  videoTypeID;
    public     int  pageSize;
    public     int  pageNum;
}
