/*
 * Builds the request tasks that update the user's own information. Both type codes produce a
 * PeopleMessageRequestTask aimed at the same update endpoint. Type 1 and type 2 differ only in the
 * log function code (info update or picture update) and in the taskType value stamped on the task.
 * Parameters come from either a string map or a request object, matching the createTask overload
 * used. Completion notices pass straight through to BaseModel.
 */
package lorravan.com.componentlibrary.request;

import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.db.BaseModel;
import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;

import java.util.HashMap;

/**人员任务集合
 */
public class RequestPeopleModel extends BaseModel {


    private final String TAG = RequestPeopleModel.class.getName();


    /**
     * Reassigned on every createTask call, so it refers only to the latest task.
     */
    private PeopleMessageRequestTask mUserTask;


    public static final int TYPE_ADD_USER = 1;     // 添加人员接口

    /**
     * Sends to the same endpoint as type 1; only the function code and taskType differ.
     */
    public static final int TYPE_ADD_USER_IMAGE = 2;     // 添加人员图片


    public RequestPeopleModel(IBaseCallback callback) {
        super(callback);
    }

    @Override
    protected BaseTaskBody createTask(int taskType, HashMap<String, String> parames) {
        // Any unknown type code leaves this null, and null is returned.
        BaseTaskBody task = null;
        switch (taskType) {
            case TYPE_ADD_USER:
                mUserTask = new PeopleMessageRequestTask();
                // Tagged as an info update for logging.
                mUserTask.setFunctionCode(LogManagerEnum.MYINFO_UPDATE_INFO.getFunctionCode());
                mUserTask.taskType = 1;
                mUserTask.buildRequestParam(parames);
                task = mUserTask;
                break;
            case TYPE_ADD_USER_IMAGE:
                mUserTask = new PeopleMessageRequestTask();
                // Tagged as a picture update for logging.
                mUserTask.setFunctionCode(LogManagerEnum.MYINFO_UPDATE_PIC.getFunctionCode());
                mUserTask.taskType = 2;
                mUserTask.buildRequestParam(parames);
                task = mUserTask;
                break;
            default:
                break;
        }

        return task;
    }

    @Override
    protected BaseTaskBody createTask(int taskType, Object requestObject) {
        // The object overload mirrors the map overload, passing the whole object as the request
        // body.
        BaseTaskBody task = null;
        switch (taskType) {
            case TYPE_ADD_USER:
                mUserTask = new PeopleMessageRequestTask();
                mUserTask.setFunctionCode(LogManagerEnum.MYINFO_UPDATE_INFO.getFunctionCode());
                mUserTask.taskType = 1;
                mUserTask.buildRequestParam(requestObject);
                task = mUserTask;
                break;
            case TYPE_ADD_USER_IMAGE:
                mUserTask = new PeopleMessageRequestTask();
                mUserTask.setFunctionCode(LogManagerEnum.MYINFO_UPDATE_PIC.getFunctionCode());
                mUserTask.taskType = 2;
                mUserTask.buildRequestParam(requestObject);
                task = mUserTask;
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
