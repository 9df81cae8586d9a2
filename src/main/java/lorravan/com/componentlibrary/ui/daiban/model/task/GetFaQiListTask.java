/*
 * Sends a POST to the "GetMobileData/GetMySendFlowList" path under the server base URL and parses
 * the JSON reply into a MineFaQiResultBean. The accessor overrides read that bean's public Status
 * and Message fields directly. buildRequestParam has to run before buildRequestEntity for its
 * object to be sent with the request. Until a bean is stored, the accessors fall back to status
 * code 1, an empty message and status 0.
 */
package lorravan.com.componentlibrary.ui.daiban.model.task;

import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.ui.daiban.MineMode.MineFaQiResultBean;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

public class GetFaQiListTask extends BaseTaskBody {
    public static int TASK_TYPE = 3;

    private MineFaQiResultBean mEntitys;
    private Object paramObject= null;
    @Override
    protected HttpRequestEntity buildRequestEntity() {
        HttpRequestEntity mHttpRequestEntity = new HttpRequestEntity(ServerUrlConstant.SERVER_BASE_URL(), "GetMobileData/GetMySendFlowList");
        if(paramObject != null){
            mHttpRequestEntity.setRequestObject(paramObject);
        }
        return mHttpRequestEntity;
    }

    @Override
    public void buildRequestParam(Object param) {
        paramObject = param;
    }

    /**
     * Synchronized together with hasDataEntity on the task instance, so the assignment of mEntitys
     * and checks of it never interleave.
     */
    @Override
    protected synchronized Object parseJson(String jsonResult) {
        try {
            mEntitys = new MineFaQiResultBean();
            mEntitys.parseJson(jsonResult);
            return mEntitys;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected synchronized boolean hasDataEntity() {
        return mEntitys != null ? true : false;
    }

    @Override
    protected int getStatusCode() {
        // Reads StatusCode straight from the public Message field; 1 is used when the bean or its
        // Message is missing.
        return mEntitys != null && mEntitys.Message != null ? mEntitys.Message.StatusCode
                : 1;
    }

    @Override
    protected String getErrorMsg() {
        return mEntitys != null && mEntitys.Message != null ? mEntitys.Message.StatusMessage : "";
    }

    @Override
    protected int getStatus() {
        return mEntitys != null ? mEntitys.Status : 0;
    }

    @Override
    protected String getPreferenceKey() {
        return "";
    }

    @Override
    protected int getRequestType() {
        return POST_HTTP_REQUEST_TYPE;
    }

    @Override
    protected String getToken() {
        return "";
    }
}
