/*
 * Parses the launched-by-me reply into this object by copying from a fresh parse. Result is
 * replaced by an empty list when the reply has none, so callers can loop over it without a null
 * check.
 */
package lorravan.com.componentlibrary.ui.daiban.MineMode;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * GetMobileData/GetMySendFlowList 的返回：我发起的公文
 */
public class MineFaQiResultBean implements Serializable {
    public ArrayList<Result> Result;
    public Message Message;
    public int Status;

    /**
     * 解析失败时抛出异常；无数据时 Result 为空列表
     */
    public void parseJson(String json) throws Exception {
        MineFaQiResultBean bean = JSON.parseObject(json, MineFaQiResultBean.class);
        this.Result = bean.Result == null ? new ArrayList<Result>() : bean.Result;
        this.Message = bean.Message;
        this.Status = bean.Status;
    }
}
