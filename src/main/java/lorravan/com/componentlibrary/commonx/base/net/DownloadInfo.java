/*
 * Mutable bean for one download: the URL to fetch, the folder to save into and the file name. All
 * three are null until their setters are called.
 */
package lorravan.com.componentlibrary.commonx.base.net;

/**
 * 一次下载：地址、保存目录和文件名
 */
public class DownloadInfo {
    private String downloadUrl;
    /**
     * Holds only the folder. The name of the file inside it is kept separately in fileName.
     */
    private String fileSavePath;
    private String fileName;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
