/*
 * Carries one exception log entry: its keys, title, content, source and type codes, the function
 * and behavior it arose in, the user, a duration and a creation time. Fields are set and read only
 * through plain accessors, which check nothing and store whatever reference they are given. The
 * class is Serializable, so an instance can travel as one object.
 */
package lorravan.com.componentlibrary.htexceptionmanage.entity;

import java.io.Serializable;

public class SourceContentInfo implements Serializable {


    private   String  exceptionLogId;//异常日志主键
    private   String  exceptionTopic;//异常标题
    /**
     * Source and type are int codes, and both read 0 until set, so a 0 may also mean the field was
     * never filled in.
     */
    private  int exceptionSource;//异常来源
    private  int exceptionType;//异常类型
    private  String  exceptionContent;//异常内容
    private String  functionLogId;//功能日志主键
    private String  userId;//用户ID
    private String  functionName;//功能名
    private String  behaviorName;//行为名
    /**
     * The duration is stored as a String, so callers must parse it before doing any arithmetic
     * with it.
     */
    private String exceptionMillis;//异常时长
    /**
     * Like the other String fields, the creation time stays null until setCreateTime is called.
     */
    private  String createTime;

    public String getExceptionLogId() {
        return exceptionLogId;
    }

    public void setExceptionLogId(String exceptionLogId) {
        this.exceptionLogId = exceptionLogId;
    }

    public String getExceptionTopic() {
        return exceptionTopic;
    }

    public void setExceptionTopic(String exceptionTopic) {
        this.exceptionTopic = exceptionTopic;
    }

    public int getExceptionSource() {
        return exceptionSource;
    }

    public void setExceptionSource(int exceptionSource) {
        this.exceptionSource = exceptionSource;
    }

    public int getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(int exceptionType) {
        this.exceptionType = exceptionType;
    }

    public String getExceptionContent() {
        return exceptionContent;
    }

    public void setExceptionContent(String exceptionContent) {
        this.exceptionContent = exceptionContent;
    }

    public String getFunctionLogId() {
        return functionLogId;
    }

    public void setFunctionLogId(String functionLogId) {
        this.functionLogId = functionLogId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getBehaviorName() {
        return behaviorName;
    }

    public void setBehaviorName(String behaviorName) {
        this.behaviorName = behaviorName;
    }

    public String getExceptionMillis() {
        return exceptionMillis;
    }

    public void setExceptionMillis(String exceptionMillis) {
        this.exceptionMillis = exceptionMillis;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
