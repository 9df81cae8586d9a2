package com.welbefen.kit.internal.docview.bean;

/**
 * A voice recording to play: where to download it and where it is kept. playStatus goes "init",
 * "download_ing", "play_ready", "play_ing".
 */
public class DocViewRecordBean {

    private String downloadUrl;

    private String localFilePath;

    private String fileName;

    private String playStatus = "init";

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(String playStatus) {
        this.playStatus = playStatus;
    }
}
