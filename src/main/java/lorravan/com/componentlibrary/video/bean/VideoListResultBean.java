/*
 * Serializable wrapper around the page object of a video list response.
 */
package lorravan.com.componentlibrary.video.bean;

import java.io.Serializable;

public class VideoListResultBean implements Serializable {
    public VideoListPageBean  page;
}
