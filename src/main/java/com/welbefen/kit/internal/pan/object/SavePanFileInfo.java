package com.welbefen.kit.internal.pan.object;

import java.io.Serializable;

/**
 * A local file to upload into the cloud drive folder the user picks. uniqueness names the request
 * whose callback waits for the upload.
 */
public class SavePanFileInfo implements Serializable {

    private String fileName;

    private String fileType;

    private String filePath;

    private String uniqueness;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUniqueness() {
        return uniqueness;
    }

    public void setUniqueness(String uniqueness) {
        this.uniqueness = uniqueness;
    }
}
