/*
 * Base description of one network task. Its defaults make it inert: no request entity, no parsed
 * data, no cache, and status values of zero. Subclasses override the request builder, parseJson,
 * the status getters and the cache methods, which BaseNetRequestHandler calls around each request.
 */
package lorravan.com.componentlibrary.db;

import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.unit.HttpUtils;

import java.util.HashMap;

public class BaseTaskBody {

    public static final int GET_HTTP_REQUEST_TYPE = 0;
    public static final int POST_HTTP_REQUEST_TYPE = 1;

    /**
     * Picks GET or POST in the handler. Any other value makes the handler send nothing.
     */
    public int TASK_REQUEST_TYPE = GET_HTTP_REQUEST_TYPE;

    public int taskType;

    public HttpUtils httpUtils;


    protected HashMap<String, String> urlparams = new HashMap<>();
    protected Object paramObject = null;

    protected int getRequestType() {
        return TASK_REQUEST_TYPE;
    }

    public BaseTaskBody() {
        httpUtils = new HttpUtils();
    }

    public BaseTaskBody(String functionCode) {
        httpUtils = new HttpUtils(functionCode, 0);
    }

    /**
     * Replaces the earlier parameters rather than merging with them. A null map leaves them empty.
     */
    public void buildRequestParam(HashMap<String, String> temp) {
        if (null == urlparams) {
            urlparams = new HashMap<String, String>();
        } else {
            urlparams.clear();
        }
        if (null != temp) {
            urlparams.putAll(temp);
        }
    }

    public void buildRequestParam(Object paramObjectinput) {
        paramObject = paramObjectinput;
    }

    /**
     * Returning null makes the handler skip the request.
     */
    protected HttpRequestEntity buildRequestEntity() {
        return null;
    }

    protected synchronized Object parseJson(String json) {
        return null;
    }

    protected synchronized boolean hasDataEntity() {
        return false;
    }

    protected String getErrorMsg() {
        return "";
    }

    protected int getStatusCode() {
        return 0;
    }

    protected int getStatus() {
        return 0;
    }


    protected String getPreferenceKey() {
        return "";
    }

    protected String getToken() {
        return "";
    }

    protected Object readCacheFromDisk() {
        return null;
    }

    protected void writeCache2Disk(Object dataEntity) {

    }

    public HashMap<String, String> getURLParams() {
        return urlparams;
    }

    /**
     * Map equality compares keys and values, so tasks with the same request type and parameters
     * match even when paramObject differs.
     */
    public boolean isSameType(BaseTaskBody task) {
        // 判断两个任务是否相同：请求类型及参数均相同
        return task != null && TASK_REQUEST_TYPE == task.TASK_REQUEST_TYPE
                && urlparams.equals(task.getURLParams());
    }

    public void setFunctionCode(String functionCode) {
        httpUtils.logfunctionCode = functionCode;
    }
}
