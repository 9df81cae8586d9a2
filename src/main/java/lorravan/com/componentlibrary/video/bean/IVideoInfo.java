/*
 * A Serializable view of a playable item: its title and audio or video URL.
 */
package lorravan.com.componentlibrary.video.bean;

import java.io.Serializable;

public interface IVideoInfo extends Serializable{

    /**
     * 视频标题
     * @return
     */
    String getVideoTitle();

    /**
     * 音视频url
     * @return
     */
    String getVideoPath();


}
