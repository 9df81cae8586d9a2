/*
 * Collects the fields sent with the alert-list and alert-count requests, each a plain string with
 * a getter and setter. Implementing Serializable lets an instance travel in an Intent or Bundle
 * extra.
 */
package lorravan.com.componentlibrary.htexceptionmanage.entity;

import java.io.Serializable;

/**
 * 提醒列表（sysalertinfo/getListInformation）与提醒数量（sysalertinfo/getAlertCount）的请求参数
 */
public class ManageExceptionparameter implements Serializable {
    /**
     * Paging values are strings, so a caller formats them itself, for example "1" and "20" for the
     * first page of twenty.
     */
    private String pageNum;
    private String pageSize;
    private String userId;
    /**
     * filterDays, sourceType and keyWord are passed through unchanged; nothing here validates them
     * or gives them defaults.
     */
    private String filterDays;
    private String sourceType;
    private String keyWord;

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFilterDays() {
        return filterDays;
    }

    public void setFilterDays(String filterDays) {
        this.filterDays = filterDays;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
