/*
 * Builds the request task for one of three operations chosen by the TYPE_ constants: logging in,
 * fetching the selectable organization options, or fetching sync data. Each createTask overload
 * takes a task type and either a string map or a single object. It creates a fresh task of the
 * matching kind, passes it the parameters and returns it. Results come back through notifySuccess
 * and notifyFail, which pass them unchanged to BaseModel, built with the callback given to the
 * constructor.
 */
package lorravan.com.componentlibrary.ui.login.model.task;

import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.db.BaseModel;
import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;

import java.util.HashMap;

public class LoginModel extends BaseModel {

    /**
     * 执行登录操作
     */
    public final static int TYPE_LOGIN = 0;
    /**
     * 获取可选的组织结构
     */
    public final static int TYPE_GetUserOptions = 1;
    /**
     * GetSyncData
     */
    public final static int TYPE_GetSyncData = 2;

    /**
     * Each field holds the most recent task built for its type; a later createTask call for the
     * same type replaces it instead of reusing it.
     */
    private LoginTask mLoginTask;
    private GetUserOptionsTask mUserOptionsTask;
    private SyncDataTask mSyncDataTask;

    private final String TAG = LoginModel.class.getName();

    public LoginModel(IBaseCallback callback) {
        super(callback);
    }

    /**
     * A taskType that matches no branch yields null. For example, taskType 1 creates a new
     * GetUserOptionsTask, stamps taskType 1 on it and hands the map to its buildRequestParam.
     */
    @Override
    protected BaseTaskBody createTask(int taskType,
                                      HashMap<String, String> paramHashMap) {
        BaseTaskBody task = null;
        if (TYPE_LOGIN == taskType) {

            mLoginTask = new LoginTask(LogManagerEnum.APP_MOBILE_LOGIN.getFunctionCode());
            task = mLoginTask;
            task.taskType = TYPE_LOGIN;
            task.buildRequestParam(paramHashMap);
        } else if (TYPE_GetUserOptions == taskType) {
            mUserOptionsTask = new GetUserOptionsTask();
            task = mUserOptionsTask;
            task.taskType = TYPE_GetUserOptions;
            task.buildRequestParam(paramHashMap);
        } else if (TYPE_GetSyncData == taskType) {
            mSyncDataTask = new SyncDataTask();
            task = mSyncDataTask;
            task.taskType = TYPE_GetSyncData;
            task.buildRequestParam(paramHashMap);
        }

        return task;
    }

    /**
     * Dispatches on the same types as the map overload, but passes the parameters as one object;
     * an unknown type again returns null.
     */
    @Override
    protected BaseTaskBody createTask(int taskType, Object paramObject) {
        BaseTaskBody task = null;
        if (TYPE_LOGIN == taskType) {

            mLoginTask = new LoginTask(LogManagerEnum.APP_MOBILE_LOGIN.getFunctionCode());
            task = mLoginTask;
            task.buildRequestParam(paramObject);
        } else if (TYPE_GetUserOptions == taskType) {
            mUserOptionsTask = new GetUserOptionsTask();
            task = mUserOptionsTask;
            task.taskType = TYPE_GetUserOptions;
            task.buildRequestParam(paramObject);
        } else if (TYPE_GetSyncData == taskType) {
            mSyncDataTask = new SyncDataTask();
            task = mSyncDataTask;
            task.taskType = TYPE_GetSyncData;
            task.buildRequestParam(paramObject);
        }

        return task;
    }


    /**
     * Defers entirely to BaseModel, so the task type and entity are handed on as received.
     */
    @Override
    public void notifySuccess(int taskType, Object dataEntity) {
        super.notifySuccess(taskType, dataEntity);
    }

    /**
     * The request type id, status code, message and any parsed entity are forwarded untouched.
     */
    @Override
    public void notifyFail(int requestTypeId, int statuscode, String msg,
                           Object dataEntity) {
        super.notifyFail(requestTypeId, statuscode, msg, dataEntity);
    }

}
