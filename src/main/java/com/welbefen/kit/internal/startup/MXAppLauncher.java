/*
 * Runs queued launch tasks one at a time through one shared instance. execute reads the head task
 * and runs it with a listener whose onComplete removes that task and calls execute again. Tasks
 * therefore run in insertion order, each starting only after the previous one completes. An empty
 * queue reports onComplete to the caller and clears the saved listener. A task failure is
 * forwarded instead, and the chain stops with that task still at the head. next and onFail act on
 * the listener and context saved by the last execute. The class also carries login name, nonce and
 * password strings.
 */
package com.welbefen.kit.internal.startup;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXLaunchTask;
import com.welbefen.kit.utils.logutils.MXLog;

public class MXAppLauncher {

    private AppLaunchTaskQueue taskQueue = new AppLaunchTaskQueue();
    private static MXAppLauncher uniqueInstance;
    private static Object obj = new Object();
    private MXTaskExecuteListener defaultTaskExecuteListener;
    private Context context;
    private String loginName;
    private String nonce;
    private String password;

    public static MXAppLauncher getInstance() {
        synchronized (obj) {
            // Both checks run under the same lock, so only one instance is ever created.
            if (uniqueInstance == null) {
                synchronized (obj) {
                    uniqueInstance = new MXAppLauncher();
                }
            }
        }
        return uniqueInstance;
    }

    public void addTask(MXLaunchTask task) {
        MXLog.log("mxdebug", "[MXAppLauncher]addTask {}", task);
        taskQueue.put(task);
    }

    public void execute(final Context context, final MXTaskExecuteListener mxTaskExecuteListener) {
        MXLog.log("mxdebug", "[MXAppLauncher][execute]");
        defaultTaskExecuteListener = mxTaskExecuteListener;
        this.context = context;
        if (taskQueue.isEmpty()) {
            MXLog.log("mxdebug", "[MXAppLauncher]taskQueue is Empty");
            if (mxTaskExecuteListener != null) {
                mxTaskExecuteListener.onComplete();
            }
            // Cleared after completion, so a later onFail reports nothing and next ends silently
            // on an empty queue.
            defaultTaskExecuteListener = null;
            return;
        }
        final MXLaunchTask task = taskQueue.take();
        MXLog.log("mxdebug", "[MXAppLauncher]execute task {}", task);
        task.execute(context, new MXTaskExecuteListener() {

            @Override
            public void onComplete() {
                // Removal must come before the recursive call, or take would return this same task
                // again and loop.
                taskQueue.remove(task);
                execute(context, mxTaskExecuteListener);
            }

            @Override
            public void onFail(MXError error) {
                mxTaskExecuteListener.onFail(error);
            }
        });
    }

    public void next(Context context) {
        // A null context falls back to the one saved by the previous execute.
        execute(context == null ? this.context : context, defaultTaskExecuteListener);
    }

    public void onFail(MXError error){
        if(defaultTaskExecuteListener != null){
            defaultTaskExecuteListener.onFail(error);
        }
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public interface MXTaskExecuteListener {
        void onComplete();

        void onFail(MXError error);
    }


}
