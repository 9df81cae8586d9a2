/*
 * Turns a task type code into a configured request task. Type 1 builds an AddUserTask and type 2
 * builds a DeleteUserTask. Each one gets a log function code, its taskType, and its parameters,
 * taken either from a string map or from a request object, depending on which createTask overload
 * BaseModel calls. The most recent task of each kind stays in a field. Success and failure notices
 * go straight to BaseModel.
 */
package lorravan.com.componentlibrary.request;

import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.db.BaseModel;
import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;

import java.util.HashMap;

/**添加、减人接口，类型集合
 */
public class AddOrDeleteModel extends BaseModel {

    private final String TAG = AddOrDeleteModel.class.getName();
    /**
     * Each of these two fields is replaced by every createTask call of its kind. It holds only the
     * most recent task.
     */
    private AddUserTask mUserTask;
    private DeleteUserTask mDeleteUserTask;

    public static final int TYPE_ADD_USER = 1;     // 添加人员接口
    public static final int TYPE_DELETE_USER = 2;  // 减人接口

    /**
     * This shares the value 1 with TYPE_ADD_USER, so passing it to createTask builds the add-user
     * task.
     */
    public static final int TYPE_GetUserOptions = 1;     // 获取用户选项接口

    public AddOrDeleteModel(IBaseCallback callback) {
        super(callback);
    }

    @Override
    protected BaseTaskBody createTask(int taskType, HashMap<String, String> parames) {
        // Stays null for any type code other than 1 or 2, and null is then returned.
        BaseTaskBody task = null;
        switch (taskType) {
            case TYPE_ADD_USER:
                mUserTask = new AddUserTask();
                // Tags the task with the log function code for adding a user relationship.
                mUserTask.setFunctionCode(LogManagerEnum.ADD_USER_RELATIONSHIP.getFunctionCode());
                mUserTask.taskType = 1;
                // Copies the map into the task's own map, replacing whatever it held before.
                mUserTask.buildRequestParam(parames);
                task = mUserTask;
                break;
            case TYPE_DELETE_USER:
                mDeleteUserTask = new DeleteUserTask();
                mDeleteUserTask.taskType = 2;
                mDeleteUserTask.buildRequestParam(parames);
                task = mDeleteUserTask;
            default:
                break;
        }
        return task;
    }

    @Override
    protected BaseTaskBody createTask(int taskType, Object requestObject) {
        // Same mapping as the map overload, but the whole request object is handed to the task as
        // the request body.
        BaseTaskBody task = null;
        switch (taskType) {
            case TYPE_ADD_USER:
                mUserTask = new AddUserTask();
                mUserTask.setFunctionCode(LogManagerEnum.ADD_USER_RELATIONSHIP.getFunctionCode());
                mUserTask.taskType = 1;
                mUserTask.buildRequestParam(requestObject);
                task = mUserTask;
                break;
            case TYPE_DELETE_USER:
                mDeleteUserTask = new DeleteUserTask();
                // Tags the task with the log function code for removing a user relationship.
                mDeleteUserTask.setFunctionCode(LogManagerEnum.REMOVE_USER_RELATIONSHIP.getFunctionCode());
                mDeleteUserTask.taskType = 2;
                mDeleteUserTask.buildRequestParam(requestObject);
                task = mDeleteUserTask;
            default:
                break;
        }
        return task;
    }


    /**
     * Forwards to BaseModel unchanged.
     */
    @Override
    public void notifySuccess(int requestTypeID, Object backObject) {
        super.notifySuccess(requestTypeID, backObject);
    }

    @Override
    public void notifyFail(int taskType, int code, String errorMsgString, Object backObject) {
        super.notifyFail(taskType, code, errorMsgString, backObject);
    }

}
