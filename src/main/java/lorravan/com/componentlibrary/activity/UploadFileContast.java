/*
 * Holds the chunk size that upload task creation uses to split files.
 */
package lorravan.com.componentlibrary.activity;

public class UploadFileContast {
    //5M文件分片
    public static final long chunkSize = 5 * 1024 * 1024;
}
