package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.util.FileStatus;

/**
 * A FilePO with the label of its origin and its local download state, for the file lists.
 */
public class DecorateFilePO extends FilePO {

    private String fileCreator;
    private FileStatus fileStatus;

    public String getFileCreator() {
        return fileCreator;
    }

    public void setFileCreator(String fileCreator) {
        this.fileCreator = fileCreator;
    }

    public FileStatus getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(FileStatus fileStatus) {
        this.fileStatus = fileStatus;
    }

}
