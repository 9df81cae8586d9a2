/*
 * Model that posts a push receipt to the server. createTask builds a ReceiptTask for any task type
 * and hands it the caller's parameter object as the POST body. The task's overrides turn the JSON
 * reply into a status code, a success flag and an error message.
 */
package lorravan.com.componentlibrary.client.receiver.pushmodel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.db.BaseModel;
import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

/**
 * 推送回执：告诉服务器这条推送已送达(pushcontroller/receipt)
 */
public class receiptpushmodel extends BaseModel {

    public receiptpushmodel(IBaseCallback callback) {
        super(callback);
    }

    @Override
    protected BaseTaskBody createTask(int taskType, Object paramObject) {
        // taskType is ignored, so every request this model makes goes to the receipt endpoint.
        ReceiptTask task = new ReceiptTask();
        task.buildRequestParam(paramObject);
        return task;
    }

    private static class ReceiptTask extends BaseTaskBody {
        private JSONObject result;

        ReceiptTask() {
            TASK_REQUEST_TYPE = POST_HTTP_REQUEST_TYPE;
        }

        @Override
        protected HttpRequestEntity buildRequestEntity() {
            return new HttpRequestEntity(ServerUrlConstant.SERVER_EMPAPI_URL(), "pushcontroller/receipt").setRequestObject(paramObject);
        }

        /**
         * Stores the parsed reply for the getters below; it is synchronized like hasDataEntity, so
         * both take the same lock on the task.
         */
        @Override
        protected synchronized Object parseJson(String json) {
            result = JSON.parseObject(json);
            return result;
        }

        @Override
        protected synchronized boolean hasDataEntity() {
            return result != null;
        }

        @Override
        protected String getErrorMsg() {
            // With no parsed reply, the message is an empty string, not null.
            return result == null ? "" : result.getString("message");
        }

        @Override
        protected int getStatusCode() {
            return result == null ? 0 : result.getIntValue("code");
        }

        @Override
        protected int getStatus() {
            // Only a reply code of 200 counts as success; a missing reply gives code 0 and so
            // status 0.
            return getStatusCode() == 200 ? 1 : 0;
        }
    }
}
