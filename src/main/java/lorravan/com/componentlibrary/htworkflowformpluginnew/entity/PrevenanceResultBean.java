/*
 * Response wrapper for a list of activity entries, filled through parseJson.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;

public class PrevenanceResultBean implements Serializable {

    /**
     * Result
     */

    public ArrayList<PrevenanceResult> result;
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
     * Works like MineFaQiResultBean.parseJson: fastjson parses into a temporary bean and a null
     * result becomes an empty list. Only result, message and code are copied, leaving debugMsg
     * unchanged.
     */
    public void parseJson(String json) throws Exception {
        PrevenanceResultBean tempBean = JSON.parseObject(json, PrevenanceResultBean.class);

        if (tempBean.result == null) {
            this.result = new ArrayList<PrevenanceResult>();
        } else {
            this.result = tempBean.result;

        }
        this.message = tempBean.message;
        this.code = tempBean.code;

    }


}
