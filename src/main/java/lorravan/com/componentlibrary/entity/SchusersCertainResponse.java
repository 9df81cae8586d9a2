/*
 * Serializable record of one user's part in a schedule: a user type and advice status as ints, an
 * advice message, a remark, audit fields, ids for the record, group corp, corp, schedule and user,
 * shared paging and ordering inputs, five log fields and a multi-id string. Every field is private
 * and reached only through a matching getter and setter pair. Each pair stores and returns the
 * value unchanged, with no validation. Callers must watch the mixed types: statusFlag and appId
 * are strings here, while the user type and advice status are ints.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SchusersCertainResponse implements Serializable {

    /**
     * schUserType and schAdviceStatus are primitive ints, so an unset value reads as 0 rather than
     * null, the same as a stored 0.
     */
    private int schUserType;
    private String schAdviceMsg;
    private int schAdviceStatus;
    /**
     * A String here, while SchusersCertainRequest carries appId as a long, so moving values
     * between the two needs conversion.
     */
    private String appId;
    private String schUserRemark;
    /**
     * Kept as a String here, whereas SchedulePlaceBean and RequestSuccessFileInfo hold statusFlag
     * as an int.
     */
    private String statusFlag;
    private String createBy;
    private String createTime;
    private String updateBy;
    private String updateTime;
    /**
     * 用户信息
     */
    private String schUserId;
    private String groupCorpId;
    private String corpId;
    private String schId;
    private String userId;
    /**
     * 公共入参
     */
    private String pageSize;
    /**
     * Paging values are strings, so any numeric check falls to the code that fills or reads them.
     */
    private String pageNum;
    private String orderBy;
    /**
     * Elements are untyped, so readers must cast each entry.
     */
    private ArrayList<Object> page;

    /**
     * These five log strings are carried as plain text; no format is enforced here.
     */
    private String logFunction;
    private String logException;
    private String logBehavior;
    private String beLogList;
    private String exLogList;

    /**
     * A single String distinct from schUserId; nothing here splits or checks its contents.
     */
    private String schUserIds;

    public String getLogFunction() {
        return logFunction;
    }

    public void setLogFunction(String logFunction) {
        this.logFunction = logFunction;
    }

    public String getLogException() {
        return logException;
    }

    public void setLogException(String logException) {
        this.logException = logException;
    }

    public String getLogBehavior() {
        return logBehavior;
    }

    public void setLogBehavior(String logBehavior) {
        this.logBehavior = logBehavior;
    }

    public String getBeLogList() {
        return beLogList;
    }

    public void setBeLogList(String beLogList) {
        this.beLogList = beLogList;
    }

    public String getExLogList() {
        return exLogList;
    }

    public void setExLogList(String exLogList) {
        this.exLogList = exLogList;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * Returns the stored list itself, and setPage keeps the caller's list, so edits made on either
     * side are shared.
     */
    public ArrayList<Object> getPage() {
        return page;
    }

    public void setPage(ArrayList<Object> page) {
        this.page = page;
    }


    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }


    public String getSchUserId() {
        return schUserId;
    }

    public void setSchUserId(String schUserId) {
        this.schUserId = schUserId;
    }

    public String getGroupCorpId() {
        return groupCorpId;
    }

    public void setGroupCorpId(String groupCorpId) {
        this.groupCorpId = groupCorpId;
    }


    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getSchId() {
        return schId;
    }

    public void setSchId(String schId) {
        this.schId = schId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getSchUserType() {
        return schUserType;
    }

    public void setSchUserType(int schUserType) {
        this.schUserType = schUserType;
    }

    public int getSchAdviceStatus() {
        return schAdviceStatus;
    }

    public void setSchAdviceStatus(int schAdviceStatus) {
        this.schAdviceStatus = schAdviceStatus;
    }

    public String getSchAdviceMsg() {
        return schAdviceMsg;
    }

    public void setSchAdviceMsg(String schAdviceMsg) {
        this.schAdviceMsg = schAdviceMsg;
    }

    public String getSchUserRemark() {
        return schUserRemark;
    }

    public void setSchUserRemark(String schUserRemark) {
        this.schUserRemark = schUserRemark;
    }

    public String getStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(String statusFlag) {
        this.statusFlag = statusFlag;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public String getSchUserIds() {
        return schUserIds;
    }

    public void setSchUserIds(String schUserIds) {
        this.schUserIds = schUserIds;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
