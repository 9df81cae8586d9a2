/*
 * Describes one file to upload: the File itself, the name to send it under, its FileType, an
 * original_image flag and image, thumbnail and resource URI strings. Both constructors fill file
 * and fileName, and the remaining fields keep their defaults until set afterwards.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.util.FileType;
import java.io.File;
import java.io.Serializable;

public class UploadFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private File file;
    private String fileName;
    private FileType fileType;
    private String formId;
    private boolean original_image;
    private String imageUris;
    private String imageThumbnailUris;
    private String resUrl;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public String getFormId() {
        return formId;
    }

    public boolean isOriginal_image() {
        return original_image;
    }

    public void setOriginal_image(boolean original_image) {
        this.original_image = original_image;
    }

    public String getImageUris() {
        return imageUris;
    }

    public void setImageUris(String imageUris) {
        this.imageUris = imageUris;
    }

    public String getImageThumbnailUris() {
        return imageThumbnailUris;
    }

    public void setImageThumbnailUris(String imageThumbnailUris) {
        this.imageThumbnailUris = imageThumbnailUris;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public UploadFile(File file) {
        // The name comes from file.getName(), so new File("/sdcard/a.jpg") gives the name a.jpg; a
        // null file throws NullPointerException here.
        this(file.getName(), file);
    }

    /**
     * Lets the upload name differ from the file's own name; neither argument is checked.
     */
    public UploadFile(String fileName, File file) {
        this.fileName = fileName;
        this.file = file;
    }

}
