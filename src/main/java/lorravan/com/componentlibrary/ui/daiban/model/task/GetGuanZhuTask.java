/*
 * Sends a POST to the "GetMobileData/GetMyAttentionFlowList" path under the server base URL and
 * parses the JSON reply into a PrevenanceResultBean. The status, code and message accessors read
 * that bean's public fields. The parameter set through buildRequestParam is attached only if
 * buildRequestEntity runs after it. Each parse replaces the stored bean. Before any bean is
 * stored, the accessors return 1, an empty message and status 0.
 */
package lorravan.com.componentlibrary.ui.daiban.model.task;

import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.ui.daiban.MineMode.PrevenanceResultBean;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

public class GetGuanZhuTask extends BaseTaskBody {
    public static int TASK_TYPE = 3;

    /**
     * Holds the most recently parsed reply and stays null until parseJson runs.
     */
    private PrevenanceResultBean mEntitys;
    private Object paramObject= null;
    @Override
    protected HttpRequestEntity buildRequestEntity() {
        HttpRequestEntity mHttpRequestEntity = new HttpRequestEntity(ServerUrlConstant.SERVER_BASE_URL(), "GetMobileData/GetMyAttentionFlowList");
        // With no stored parameter the request is built without calling setRequestObject.
        if(paramObject != null){
            mHttpRequestEntity.setRequestObject(paramObject);
        }
        return mHttpRequestEntity;
    }

    @Override
    public void buildRequestParam(Object param) {
        paramObject = param;
    }

    @Override
    protected synchronized Object parseJson(String jsonResult) {
        try {
            mEntitys = new PrevenanceResultBean();
            mEntitys.parseJson(jsonResult);
            return mEntitys;
        } catch (Exception e) {
            // Failures are logged under a fixed literal tag rather than the class name, and null
            // is returned.
            MyLogUtil.e("关注", e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected synchronized boolean hasDataEntity() {
        return mEntitys != null ? true : false;
    }

    @Override
    protected int getStatusCode() {
        return mEntitys != null && mEntitys.Message != null ? mEntitys.Message.StatusCode
                : 1;
    }

    @Override
    protected String getErrorMsg() {
        return mEntitys != null && mEntitys.Message != null ? mEntitys.Message.StatusMessage : "";
    }

    @Override
    protected int getStatus() {
        // Returns 0 when no reply has been parsed yet.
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
