/*
 * Request body for the mine lists; the indexes travel as strings, for example "0" and "29" for the
 * first thirty records.
 */
package lorravan.com.componentlibrary.ui.daiban.MineMode;

import lorravan.com.componentlibrary.api.OAConText;

/**
 * 我发起的、我关注的公文列表的请求参数，记录区间为 recordStartIndex 至 recordEndIndex
 */
public class FaQiRequestBean {
    public OAConText context;
    public String Title;
    public String TodoFlag;
    public String recordStartIndex;
    public String recordEndIndex;
    public String app_id;
}
