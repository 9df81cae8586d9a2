/*
 * Parses the reply for followed documents the same way as the launched-by-me reply: parseJson
 * copies fields from a fresh parse and turns a missing Result into an empty list.
 * MinePrevenanceFragment then copies that list into its rows.
 */
package lorravan.com.componentlibrary.ui.daiban.MineMode;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * GetMobileData/GetMyAttentionFlowList 的返回：我关注的公文
 */
public class PrevenanceResultBean implements Serializable {
    public ArrayList<Result> Result;
    public Message Message;
    public int Status;

    /**
     * 解析失败时抛出异常；无数据时 Result 为空列表
     */
    public void parseJson(String json) throws Exception {
        PrevenanceResultBean bean = JSON.parseObject(json, PrevenanceResultBean.class);
        this.Result = bean.Result == null ? new ArrayList<Result>() : bean.Result;
        this.Message = bean.Message;
        this.Status = bean.Status;
    }
}
