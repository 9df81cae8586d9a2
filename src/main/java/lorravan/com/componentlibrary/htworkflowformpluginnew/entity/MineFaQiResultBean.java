/*
 * Response wrapper for the list of documents the user initiated, filled from a JSON string by
 * parseJson.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * {
 * "Result":[],
 * "code":200,
 * "message":"Success",
 * "endIndex":5
 * }
 * 发起
 */

public class MineFaQiResultBean implements Serializable {

    /**
     * Result
     */

    public ArrayList<MyFQResult> Result;
    /**
     * code
     */
    public int code;
    /**
     * message
     */
    public String message;
    /**
     * debugMsg
     */
    public String debugMsg;

    /**
     * Parses json with fastjson into a temporary bean, then copies Result, message and code into
     * this object; debugMsg is not copied. A missing Result becomes an empty list, so callers can
     * iterate without a null check. Malformed JSON throws out of this method.
     */
    public void parseJson(String json) throws Exception {

        MineFaQiResultBean tempBean = JSON.parseObject(json, MineFaQiResultBean.class);

        if (tempBean.Result == null) {
            this.Result = new ArrayList<MyFQResult>();
        } else {
            this.Result = tempBean.Result;

        }
        this.message = tempBean.message;
        this.code = tempBean.code;

    }
}
