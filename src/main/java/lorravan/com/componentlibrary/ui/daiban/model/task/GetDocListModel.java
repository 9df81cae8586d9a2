/*
 * Builds a GetDocListTask for the two list request types it accepts. It copies the type onto the
 * task and hands the caller's parameter object to the task's buildRequestParam.
 */
package lorravan.com.componentlibrary.ui.daiban.model.task;

import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.db.BaseModel;
import lorravan.com.componentlibrary.db.BaseTaskBody;

/**
 * 待办/已办公文列表：类型 0 取第一页（替换列表），类型 3 取更多（追加），均由 GetDocListTask 请求
 */
public class GetDocListModel extends BaseModel {
    public static final int TYPE_GET_ZERO_LIST = 0;
    public static final int TYPE_GET_MORE_LISTDATA = 3;

    public GetDocListModel(IBaseCallback callback) {
        super(callback);
    }

    @Override
    protected BaseTaskBody createTask(int taskType, Object paramObject) {
        // Any other type yields null, so no task exists for it; for example, type 1 returns null.
        if (taskType != TYPE_GET_ZERO_LIST && taskType != TYPE_GET_MORE_LISTDATA) {
            return null;
        }
        GetDocListTask task = new GetDocListTask();
        task.taskType = taskType;
        task.buildRequestParam(paramObject);
        return task;
    }
}
