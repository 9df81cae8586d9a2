package lorravan.com.componentlibrary.uploadfile;

/**
 * 类说明： 上传状态集合
 */
public class UploadStatus {
    /**
     * 上传初始状态
     */
    public static final int UPLOAD_STATUS_INIT = 0x0000001;

    /**
     * 上传中状态
     */
    public static final int UPLOAD_STATUS_UPLOADING = 0x0000002;

    /**
     * 上传被取消状态
     */
    public static final int UPLOAD_STATUS_CANCEL = 0x0000003;

    /**
     * 上传失败
     */
    public static final int UPLOAD_STATUS_ERROR = 0x0000004;


    /**
     * 上传成功
     */
    public static final int UPLOAD_STATUS_COMPLETED = 0x0000005;

    /**
     * 上传暂停
     */
    public static final int UPLOAD_STATUS_PAUSE = 0x0000006;


    /**
     * 文件不存在
     */
    public static final int UPLOAD_ERROR_FILE_NOT_FOUND = 0x0000007;


    /**
     * ioerror
     */
    public static final int UPLOAD_ERROR_IO_ERROR = 0x0000008;


}
