/*
 * Keeps one shared instance that can end a running logcat process; stop destroys the process and
 * clears the field, so a second call does nothing.
 */
package lorravan.com.qike;

import android.content.Context;

/**
 * 抓取本应用 logcat 的帮助类；退出登录时停止抓取
 */
public class LogcatHelper {
    private static LogcatHelper instance;
    private Process logcatProcess;

    private LogcatHelper(Context context) {
    }

    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
        return instance;
    }

    /**
     * 结束正在运行的 logcat 进程
     */
    public void stop() {
        if (logcatProcess != null) {
            logcatProcess.destroy();
            logcatProcess = null;
        }
    }
}
