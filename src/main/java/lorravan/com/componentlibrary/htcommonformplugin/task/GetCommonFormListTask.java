/*
 * Builds the common-form list request and parses its reply for the task base class.
 * buildRequestEntity targets GetMobileData/GetCommonFormList with the caller's parameters, and
 * parseJson stores the reply in mEntity. The status, status-code and error-message getters then
 * read that stored entity and fall back to defaults when it, or its Message, is missing.
 */
package lorravan.com.componentlibrary.htcommonformplugin.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.entity.Message;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

/**
 * 通用表单列表（GetMobileData/GetCommonFormList）：返回的 Result 为表单行数组，由列表页按自己的行类型解析
 */
public class GetCommonFormListTask extends BaseTaskBody {
    private static final String TAG = GetCommonFormListTask.class.getName();
    private CommonFormList mEntity;

    /**
     * 列表返回：Result 为表单行，Message 为服务器状态
     */
    public static class CommonFormList {
        public JSONArray Result;
        public Message Message;
        public int Status;
    }

    @Override
    protected HttpRequestEntity buildRequestEntity() {
        HttpRequestEntity entity = new HttpRequestEntity(ServerUrlConstant.SERVER_BASE_URL(), "GetMobileData/GetCommonFormList");
        // Without a parameter object the request goes out with none set.
        if (paramObject != null) {
            entity.setRequestObject(paramObject);
        }
        return entity;
    }

    @Override
    protected synchronized Object parseJson(String json) {
        try {
            mEntity = JSON.parseObject(json, CommonFormList.class);
            // A missing Result becomes an empty array, so list pages can call toJavaList on it
            // without a null check.
            if (mEntity.Result == null) {
                mEntity.Result = new JSONArray();
            }
            return mEntity;
        } catch (Exception e) {
            // Parse errors are logged and return null instead of propagating.
            MyLogUtil.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected synchronized boolean hasDataEntity() {
        return mEntity != null;
    }

    @Override
    protected int getStatusCode() {
        // Falls back to 1 when there is no entity, no Message or no status code.
        return mEntity != null && mEntity.Message != null && mEntity.Message.getStatusCode() != null ? mEntity.Message.getStatusCode() : 1;
    }

    @Override
    protected int getStatus() {
        // Falls back to 0 when nothing was parsed.
        return mEntity != null ? mEntity.Status : 0;
    }

    @Override
    protected String getErrorMsg() {
        return mEntity != null && mEntity.Message != null && mEntity.Message.getStatusMessage() != null ? mEntity.Message.getStatusMessage() : "";
    }

    @Override
    protected int getRequestType() {
        return POST_HTTP_REQUEST_TYPE;
    }
}
