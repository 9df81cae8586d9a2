/*
 * Describes one file in DoActionParameter's fileList: its name and content, along with URL, size,
 * extension and identifiers.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

public class FileUpload {
    /**
     * FileName文件名&&FileBody文件内容
     */

    public String fileName;
    /**
     * FileName文件名&&FileBody文件内容
     */

    public String fileBody;
    /**
     * FileUrl
     */

    public String fileUrl;
    /**
     * FileSize
     */

    public int fileSize;
    /**
     * FileExtension
     */

    public String fileExtension;
    /**
     * FileId
     */

    public String fileId;
    /**
     * DocId
     */

    public String docId;


}
