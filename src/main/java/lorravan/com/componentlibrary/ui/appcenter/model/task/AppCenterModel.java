/*
 * Maps the two shortcut task types to task objects for the BaseModel machinery. Type 10 yields an
 * AppCenterTask set up for fetching and type 11 an AppCenterSaveOcusTask set up for saving. Each
 * task receives the parameter object before it is returned. The success and fail callbacks pass
 * straight through to BaseModel.
 */
package lorravan.com.componentlibrary.ui.appcenter.model.task;

import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.db.BaseModel;
import lorravan.com.componentlibrary.db.BaseTaskBody;

public class AppCenterModel extends BaseModel{
    private final String TAG = AppCenterModel.class.getName();
    public static final int TYPE_GET_CURRENTOCU_LIST = 10;
    public static final int TYPE_SAVE_CURRENTOCU_LIST = 11;
    private AppCenterTask mGetTask;
    private AppCenterSaveOcusTask mSaveTask;

    public AppCenterModel(IBaseCallback iCallback) {
        super(iCallback);
    }

    /* (non-Javadoc)
     * @see lorravan.com.componentlibrary.db.BaseModel#createTask(int, java.lang.Object)
     */
    @Override
    protected BaseTaskBody createTask(int taskType, Object paramObject) {
        // An unknown task type falls through the switch and null is returned.
        BaseTaskBody task = null;
        switch (taskType) {
            case TYPE_GET_CURRENTOCU_LIST:
                // The newest task of each kind is kept in its field, replacing any earlier one.
                mGetTask = new AppCenterTask(taskType);
                mGetTask.buildRequestParamforGet(paramObject);

                task = mGetTask;
                break;
            case TYPE_SAVE_CURRENTOCU_LIST:
                mSaveTask = new AppCenterSaveOcusTask(taskType);
                mSaveTask.buildRequestParam(paramObject);

                task = mSaveTask;
                break;
            default:
                break;
        }
        return task;
    }

    /*
     * (non-Javadoc)
     * @see lorravan.com.componentlibrary.db.BaseModel#notifySuccess(int, java.lang.Object)
     */
    @Override
    public void notifySuccess(int statuscode, Object result) {
        super.notifySuccess(statuscode, result);
    }

    /* (non-Javadoc)
     * @see lorravan.com.componentlibrary.db.BaseModel#notifyFail(int, int, java.lang.String, java.lang.Object)
     */
    @Override
    public void notifyFail(int taskId, int requestId, String errorMsg, Object result) {
        super.notifyFail(taskId, requestId, errorMsg, result);

    }

}
