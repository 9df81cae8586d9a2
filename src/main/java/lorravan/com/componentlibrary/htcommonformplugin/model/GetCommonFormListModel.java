/*
 * Builds a GetCommonFormListTask for each supported request type and passes results back through
 * the callback given to the base model. Types 0 and 3 each make a new task tagged with that type
 * and fill its request from the parameter object. Success and failure notices go straight to the
 * base class.
 */
package lorravan.com.componentlibrary.htcommonformplugin.model;

import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.db.BaseModel;
import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.htcommonformplugin.task.GetCommonFormListTask;

/**
 * 获取常用表单的Model层，跟Task层配合
 *
 */
public class GetCommonFormListModel extends BaseModel {
    private final String TAG = GetCommonFormListModel.class.getName();
    public static final int TYPE_GET_ZERO_LIST = 0;

    /**
     * Holds the task created most recently, and each supported request type replaces it.
     */
    private GetCommonFormListTask mTask;
    public static final int TYPE_GET_MORE_LISTDATA = 3;

    public GetCommonFormListModel(IBaseCallback callback) {
        super(callback);
    }

    @Override
    protected BaseTaskBody createTask(int taskType, Object paramObject) {
        BaseTaskBody task = null;
        switch (taskType) {
            case TYPE_GET_ZERO_LIST:
                mTask = new GetCommonFormListTask();
                mTask.taskType = TYPE_GET_ZERO_LIST;
                mTask.buildRequestParam(paramObject);
                task = mTask;
                break;
            case TYPE_GET_MORE_LISTDATA:
                mTask = new GetCommonFormListTask();
                mTask.taskType = TYPE_GET_MORE_LISTDATA;
                mTask.buildRequestParam(paramObject);
                task = mTask;
                break;
            // Any type other than 0 or 3 gets no task, so null is returned.
            default:
                break;
        }
        return task;
    }

    /**
     * Both notify overrides only delegate, so this behaviour belongs to BaseModel.
     */
    @Override
    public void notifySuccess(int requestTypeId, Object responseObj) {
        super.notifySuccess(requestTypeId, responseObj);
    }

    @Override
    public void notifyFail(int requestTypeId, int errorType, String errorMsg, Object responseObj) {
        super.notifyFail(requestTypeId, errorType, errorMsg, responseObj);
    }

}
