/*
 * Holds one stored file's metadata in public, unvalidated fields: ids, names, size, extension, an
 * int status flag, audit strings, path, class code, description, date and code.
 */
package lorravan.com.componentlibrary.entity;

public class RequestSuccessFileInfo {
    public String filePurpose;
    public String fileId;
    public String filename;
    public String sourceName;
    public int filesize;
    public String extname;
    public int statusFlag;
    public String createBy;
    public String createTime;
    public String updateBy;
    public String updateTime;
    public String filePath;
    public String fileClassCode;
    public String fileDesc;
    public String fileDate;
    public String fileCode;
    public String groupCorpId;

}
