/*
 * Maps request types to tasks. Three types go through the inner DocTask with a fixed path under
 * the base server URL, and the file check uses DownFileIsFinish_DocFileTask. DocTask parses the
 * reply into a typed entity and stores the status code, status and message in fields. The getters
 * report those fields afterwards, so they reflect a reply only after parseJson has run. parseJson
 * and hasDataEntity are synchronized on the task and share the entity field.
 */
package lorravan.com.componentlibrary.ui.detail.model;

import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.db.BaseModel;
import lorravan.com.componentlibrary.db.BaseNetRequestHandler;
import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.entity.DoActionResultInfo;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.WordTextInfo;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.ui.detail.model.task.DownFileIsFinish_DocFileTask;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import com.alibaba.fastjson.JSON;

/**
 * 公文详情的请求（旧版移动数据接口）：0 取公文信息（DocResultInfo），2 取正文文本（WordTextInfo），
 * 3 查询正文文件是否可下载（DownFilesIsFinishResultInfo），5 办理动作（DoActionResultInfo）。
 */
public class DocInfoModel extends BaseModel {
    public static final int TYPE_DOC_INFO = 0;
    public static final int TYPE_DOC_TEXT = 2;
    public static final int TYPE_DOC_FILE = 3;
    public static final int TYPE_DO_ACTION = 5;
    private static final String TAG = DocInfoModel.class.getName();

    public DocInfoModel(IBaseCallback callback) {
        super(callback);
    }

    @Override
    protected BaseTaskBody createTask(int taskType, Object paramObject) {
        BaseTaskBody task;
        switch (taskType) {
            case TYPE_DOC_INFO:
                task = new DocTask("GetMobileData/GetDocInfo", taskType);
                break;
            case TYPE_DOC_TEXT:
                task = new DocTask("GetMobileData/GetDocText", taskType);
                break;
            case TYPE_DOC_FILE:
                task = new DownFileIsFinish_DocFileTask(taskType);
                break;
            case TYPE_DO_ACTION:
                task = new DocTask("GetMobileData/DoAction", taskType);
                break;
            // Types 1 and 4, or any other value, get no task.
            default:
                return null;
        }
        // Request parameters are built the same way for every type, including the file task.
        task.buildRequestParam(paramObject);
        return task;
    }

    /**
     * POST 到服务器基础地址下的 path，按请求类型解析返回：公文信息和正文文本带 Message 状态，
     * 办理结果只要解析出 Result 即为成功
     */
    private static class DocTask extends BaseTaskBody {
        private final String path;
        private Object entity;
        /**
         * Starts at 1 and keeps that value unless the reply's Message carries a code or the reply
         * is an action result.
         */
        private int statusCode = 1;
        private int status = 0;
        private String errorMsg = "";

        DocTask(String path, int taskType) {
            this.path = path;
            this.taskType = taskType;
        }

        @Override
        protected HttpRequestEntity buildRequestEntity() {
            HttpRequestEntity requestEntity = new HttpRequestEntity(ServerUrlConstant.SERVER_BASE_URL(), path);
            // The caller's parameter object is attached only when it is non-null.
            if (paramObject != null) {
                requestEntity.setRequestObject(paramObject);
            }
            return requestEntity;
        }

        @Override
        protected synchronized Object parseJson(String json) {
            try {
                if (taskType == TYPE_DOC_INFO) {
                    DocResultInfo info = new DocResultInfo();
                    info.parseJson(json);
                    if (info.getMessage() != null) {
                        // A Message with a null code counts as 1, the same as the default.
                        statusCode = info.getMessage().getStatusCode() == null ? 1 : info.getMessage().getStatusCode();
                        errorMsg = info.getMessage().getStatusMessage();
                    }
                    // Success for doc info depends only on a non-null Result, whatever the message
                    // code says.
                    status = info.getResult() != null ? BaseNetRequestHandler.STATUSSUCCESS : BaseNetRequestHandler.STATUSERROR;
                    entity = info;
                } else if (taskType == TYPE_DOC_TEXT) {
                    WordTextInfo info = new WordTextInfo();
                    info.parseJson(json);
                    if (info.getMessage() != null) {
                        statusCode = info.getMessage().getStatusCode() == null ? 1 : info.getMessage().getStatusCode();
                        errorMsg = info.getMessage().getStatusMessage();
                    }
                    // Doc text takes its status directly from the parsed info rather than from the
                    // Result.
                    status = info.getStatus();
                    entity = info;
                } else {
                    DoActionResultInfo info = JSON.parseObject(json, DoActionResultInfo.class);
                    // The code is always set to success here, so the outcome of an action rests on
                    // status alone.
                    statusCode = BaseNetRequestHandler.CODE_STATUSSUCCESS;
                    status = info.getResult() != null ? BaseNetRequestHandler.STATUSSUCCESS : BaseNetRequestHandler.STATUSERROR;
                    errorMsg = info.getMessage();
                    entity = info;
                }
                return entity;
            } catch (Exception e) {
                MyLogUtil.e(TAG, e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected synchronized boolean hasDataEntity() {
            return entity != null;
        }

        @Override
        protected int getStatusCode() {
            return statusCode;
        }

        @Override
        protected int getStatus() {
            return status;
        }

        @Override
        protected String getErrorMsg() {
            // A null message from the reply becomes an empty string.
            return errorMsg == null ? "" : errorMsg;
        }

        @Override
        protected int getRequestType() {
            return POST_HTTP_REQUEST_TYPE;
        }
    }
}
