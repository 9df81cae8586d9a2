/*
 * Runs submitted tasks on one shared pool of four threads; further tasks wait in the pool's
 * unbounded queue.
 */
package lorravan.com.componentlibrary.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class ThreadPoolUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
