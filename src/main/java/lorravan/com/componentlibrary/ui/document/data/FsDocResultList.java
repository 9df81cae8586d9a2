/*
 * A Serializable row model filled from the folder listing. The list screen sets isDownLoadFinish
 * from the cache on load and clears isDownLoading when a download ends, whether it succeeded or
 * not.
 */
package lorravan.com.componentlibrary.ui.document.data;

import java.io.Serializable;

/**
 * 目录下的一项：type 为 DocumentBaseEntity.TYPE_DOCUMENT_NODE 时是子目录，TYPE_DOCUMENT 时是文档；
 * 后几个字段是列表里的选中和下载状态
 */
public class FsDocResultList implements Serializable {
    public int type;
    public String id;
    public String name;
    public String picPath;
    public String filename;
    public String extname;
    public String filePath;
    public String updateBy;
    public String createTime;

    public boolean isCheck;
    public boolean isDownLoading;
    public boolean isDownLoadFinish;
    public int position;
}
