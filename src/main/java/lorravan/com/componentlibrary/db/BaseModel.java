package lorravan.com.componentlibrary.db;

import android.os.Handler;
import android.os.Looper;

import lorravan.com.componentlibrary.callback.IBaseCallback;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Runs the requests of a screen one after another: each type is turned into a task by the
 * subclass (createTask), sent by a BaseNetRequestHandler, and its result handed to the callback on
 * the main thread.
 */
public abstract class BaseModel implements BaseModelImp {

    private final IBaseCallback mCallback;
    private final BaseNetRequestHandler mRequestHandler;
    private final LinkedList<BaseTaskBody> mTasks = new LinkedList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mHasResult;

    public BaseModel(IBaseCallback callback) {
        mCallback = callback;
        mRequestHandler = new BaseNetRequestHandler(this);
    }

    /** The task for a request type with a parameter object, or null for an unknown type. */
    protected BaseTaskBody createTask(int taskType, Object paramObject) {
        return null;
    }

    /** The task for a request type with URL parameters, or null for an unknown type. */
    protected BaseTaskBody createTask(int taskType, HashMap<String, String> paramHashMap) {
        return null;
    }

    @Override
    public void getDataFromServerByType(int type, Object paramObject) {
        addTask(createTask(type, paramObject), type);
    }

    @Override
    public void getDataFromServerByType(int type, HashMap<String, String> param) {
        addTask(createTask(type, param), type);
    }

    private synchronized void addTask(BaseTaskBody task, int type) {
        if (task == null) {
            return;
        }
        task.taskType = type;
        mTasks.add(task);
        if (mTasks.size() == 1 && mRequestHandler.isIdle()) {
            mRequestHandler.getData(task);
        }
    }

    /** True once a result (cached or from the server) has been delivered. */
    public boolean hasResult() {
        return mHasResult;
    }

    /** Called when a task is finished: starts the next one waiting. */
    public synchronized void next(BaseTaskBody done) {
        mTasks.remove(done);
        if (!mTasks.isEmpty() && mRequestHandler.isIdle()) {
            mRequestHandler.getData(mTasks.getFirst());
        }
    }

    public void notifySuccess(final int taskType, final Object dataEntity) {
        mHasResult = true;
        if (mCallback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSuccess(taskType, dataEntity);
                }
            });
        }
    }

    public void notifyFail(final int taskType, final int statusCode, final String msg, final Object dataEntity) {
        if (mCallback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onFail(taskType, statusCode, msg, dataEntity);
                }
            });
        }
    }
}
