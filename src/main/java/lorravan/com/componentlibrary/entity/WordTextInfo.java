/*
 * Text result holder that is filled from JSON by fastjson or set field by field.
 */
package lorravan.com.componentlibrary.entity;

import com.alibaba.fastjson.JSON;

import lorravan.com.componentlibrary.entity.netcommon.Message;

/**
 * 获取所选word中文本信息
 */


public class WordTextInfo {
    private String Result;//文本信息,多行换行符为@@@@@@@@@@@@@@@@@

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    /**
     * Parses into a temporary instance and copies its three fields onto this one. Keys missing
     * from the JSON therefore reset Result and Message to null and Status to 0. If parsing returns
     * null, the copy throws NullPointerException.
     */
    public void parseJson(String json) throws Exception {
      WordTextInfo bean=  JSON.parseObject(json, WordTextInfo.class);
        Result=bean.Result;
        Message = bean.Message;
        Status = bean.Status;
    }

    private Message Message;

    public Message getMessage() {
        return Message;
    }

    public void setMessage(Message message) {
        Message = message;
    }

    private int Status;

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
