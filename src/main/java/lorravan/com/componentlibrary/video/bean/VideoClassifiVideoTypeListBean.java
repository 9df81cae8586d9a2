/*
 * Plain public-field holder for one video type entry; the list adapter reads only picPath, for the
 * row picture, and typeName, for the row text.
 */
package lorravan.com.componentlibrary.video.bean;

import java.util.List;

public class VideoClassifiVideoTypeListBean {
    public  String  id;
    public  String  pictureId;
    public  String  picPath;
    public  String  typeName;
    public  int  statusFlag;
    public  String  remark;
    public  String  createBy;
    public  String  createTime;
    public  String  updateBy;
    public  String  updateTime;
    public  String  pageNum;
    public  String  pageSize;
    public  String  displayOrder;
    public  List<String> page;
    public  String  orderBy;
    public  String  groupCorpId;
 }
