package lorravan.com.componentlibrary.video.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a video list: the page asked for, the totals and the videos on it.
 */
public class VideoListPageBean implements Serializable {
    public int pageNum;
    public int pageSize;
    public int total;
    public int pages;
    public List<VideoDetailInfo> list;
}
