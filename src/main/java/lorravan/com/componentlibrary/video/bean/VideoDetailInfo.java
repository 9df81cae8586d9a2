/*
 * Mutable IVideoInfo whose getters return public fields, the title defaulting to "视频" and the path
 * starting null.
 */
package lorravan.com.componentlibrary.video.bean;

public class VideoDetailInfo implements IVideoInfo {
    public  String title="视频";
    @Override
    public String getVideoTitle() {
        return title;
    }

    public  String videoPath;
    @Override
    public String getVideoPath() {
        return videoPath;
    }
}
