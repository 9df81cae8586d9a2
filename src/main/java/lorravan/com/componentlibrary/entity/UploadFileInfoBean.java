/*
 * Serializable record of one file upload, including chunk counters, positions and server details.
 * It has no methods, so callers fill and read the public fields directly.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * 上传文件
 */
public class UploadFileInfoBean implements Serializable {

    public String taskNo;
    /**
     * chunk, chunks and mediaDuration are ints that default to 0, while sizes and positions such
     * as len, startPos and fileLength are strings and need parsing before any arithmetic.
     */
    public int chunk;
    public int chunks;
    public String TASK_ID;
    public String fileId;
    public String len;
    public String totolNum;
    public String status;

    public String uploadTime;

    public String wasteTime;

    public String skipSize;

    public String ip;

    public String batchId;

    public String uniqueId;

    public String submitBean;

    public String batchNumber;

    public String resultErrMsg;

    public String isChunk;

    public String isMergeFile;

    public String formId;

    public String uploadUserId;

    public String clientIp;

    public String createTime;

    public String taskName;

    public String startPos;

    public String endPos;

    public String fileLength;

    public String isHolded;

    public String uploadThreadNum;

    public String threadLimitNum;

     public String port;

     public String filePath;//文件路径
     public String fileName;//文件名称
     public int mediaDuration;//媒体时间，若为非音视频文件则为0
     public String byteSize;//文件大小（单位字节）

    public String serversID;//实际上传的服务器的唯一标识

    /**
     * Each new instance starts unchecked.
     */
    public boolean delectChecked=false;//checkItem选中

}
