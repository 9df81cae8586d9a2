package lorravan.com.componentlibrary.entity;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * Answer of the document-info request: Result describes the document, Message the server status.
 */
public class DocResultInfo implements Serializable {

    private DocInfoDes Result;
    private Message Message;

    /**
     * Parses json and takes its Result and Message; parse errors reach the caller.
     */
    public void parseJson(String json) throws Exception {
        DocResultInfo info = JSON.parseObject(json, DocResultInfo.class);
        this.Result = info.Result;
        this.Message = info.Message;
    }

    public DocInfoDes getResult() {
        return Result;
    }

    public void setResult(DocInfoDes result) {
        Result = result;
    }

    public Message getMessage() {
        return Message;
    }

    public void setMessage(Message message) {
        Message = message;
    }
}
