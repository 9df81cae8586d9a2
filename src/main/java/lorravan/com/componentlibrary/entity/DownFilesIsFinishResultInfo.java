package lorravan.com.componentlibrary.entity;

import com.alibaba.fastjson.JSON;

/**
 * Answer of "is the file ready on the server": when Result.Finished, where to download the
 * document text or the attachment.
 */
public class DownFilesIsFinishResultInfo {

    private FinishResult Result;
    private Message Message;
    private int Status;

    /** The result part of the answer. */
    public static class FinishResult {
        public boolean Finished;
        public DocFileInfo DocFileInfoResult;
        public AttachmentFileInfo AttachmentInfoResult;

        public boolean isFinished() {
            return Finished;
        }

        public DocFileInfo getDocFileInfoResult() {
            return DocFileInfoResult;
        }

        public AttachmentFileInfo getAttachmentInfoResult() {
            return AttachmentInfoResult;
        }
    }

    /** Where an attachment can be downloaded. */
    public static class AttachmentFileInfo {
        public String DownloadURL;
        public String FileName;

        public String getDownloadURL() {
            return DownloadURL;
        }

        public String getFileName() {
            return FileName;
        }
    }

    /**
     * Parses json and takes its Result, Message and Status; parse errors reach the caller.
     */
    public void parseJson(String json) throws Exception {
        DownFilesIsFinishResultInfo info = JSON.parseObject(json, DownFilesIsFinishResultInfo.class);
        this.Result = info.Result;
        this.Message = info.Message;
        this.Status = info.Status;
    }

    public FinishResult getResult() {
        return Result;
    }

    public void setResult(FinishResult result) {
        Result = result;
    }

    public Message getMessage() {
        return Message;
    }

    public void setMessage(Message message) {
        Message = message;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
