/*
 * Carries the state of one large-file upload: the file's path, name and length, how it is split
 * (chunk, chunks, isChunk), the batch and task it belongs to, linked form and unique ids, a
 * submitted payload as text, a media duration and an upload status. Its fields mirror many columns
 * of T_UPLOADTASKTABLE in DbOpenHelper, though some types differ. Being Serializable, a task can
 * be written out and restored as a whole.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * A large-file upload task: the file, how it is cut in chunks and the batch it belongs to.
 */
public class ChunkInfo implements Serializable {

    private String md5;
    private String filePath;
    private String fileName;
    /**
     * fileLength is a long here but the fileLength column of T_UPLOADTASKTABLE is TEXT, so code
     * storing a task must convert it both ways.
     */
    private long fileLength;
    /**
     * Has a getter but no setter, so on an object built through the setters it stays 0; only
     * deserialization or reflection can give it another value.
     */
    private long fileSize;
    /**
     * chunk likewise has no setter, so it reads 0 unless deserialization or reflection fills it;
     * chunks is set through setChunks.
     */
    private int chunk;
    private int chunks;
    private String batchNumber;
    private String taskName;
    private String createTime;
    private String formId;
    private String uniqueId;
    /**
     * Stored as a String, which matches the TEXT submitBean column, so whatever is submitted with
     * the upload travels in text form.
     */
    private String submitBean;
    /**
     * A boolean here but a TEXT column in T_UPLOADTASKTABLE. Its accessors are named isChunk and
     * setIsChunk.
     */
    private boolean isChunk;
    /**
     * An int that matches the INTEGER mediaDuration column, so it is stored without conversion.
     */
    private int mediaDuration;
    private int uploadStatus;
    private boolean faPiao;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getChunk() {
        return chunk;
    }

    public int getChunks() {
        return chunks;
    }

    public void setChunks(int chunks) {
        this.chunks = chunks;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getSubmitBean() {
        return submitBean;
    }

    public void setSubmitBean(String submitBean) {
        this.submitBean = submitBean;
    }

    public int getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(int mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setFaPiao(boolean faPiao) {
        this.faPiao = faPiao;
    }

    public boolean isChunk() {
        return isChunk;
    }

    public void setIsChunk(boolean isChunk) {
        this.isChunk = isChunk;
    }
}
