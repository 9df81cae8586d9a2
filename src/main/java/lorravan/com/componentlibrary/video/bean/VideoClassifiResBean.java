/*
 * Wraps the list of video type beans carried in a response.
 */
package lorravan.com.componentlibrary.video.bean;

import java.util.List;

public class VideoClassifiResBean{
        public List<VideoClassifiVideoTypeListBean> pjVideoTypeList ;
}
