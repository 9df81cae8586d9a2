/*
 * Turns a request for the launched-by-me list into a GetFaQiListTask, which BaseModel runs before
 * reporting to the callback given in the constructor.
 */
package lorravan.com.componentlibrary.ui.daiban.MineMode;

import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.db.BaseModel;
import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.ui.daiban.model.task.GetFaQiListTask;

/**
 * 我发起的公文列表：类型 0 取第一页，类型 3 取更多，均由 GetFaQiListTask 请求
 */
public class GetFaQiListModel extends BaseModel {
    public static final int TYPE_GET_ZERO_LIST = 0;
    public static final int TYPE_GET_MORE_LISTDATA = 3;

    public GetFaQiListModel(IBaseCallback callback) {
        super(callback);
    }

    @Override
    protected BaseTaskBody createTask(int taskType, Object paramObject) {
        // Only types 0 and 3 are accepted; any other type gets no task, and null is returned.
        if (taskType != TYPE_GET_ZERO_LIST && taskType != TYPE_GET_MORE_LISTDATA) {
            return null;
        }
        GetFaQiListTask task = new GetFaQiListTask();
        // Tagging the task with its type lets one task class serve both the first page and the
        // request for more records.
        task.taskType = taskType;
        task.buildRequestParam(paramObject);
        return task;
    }
}
