/*
 * Holds the page number and page size sent with a request.
 */
package lorravan.com.componentlibrary.video.bean;

import java.io.Serializable;

public class VideoClassifiListRequestBean implements Serializable {
         public int pageNum;
         public int pageSize;
}
