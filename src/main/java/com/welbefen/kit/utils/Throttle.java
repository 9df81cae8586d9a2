/*
 * Throttles bursts of tasks. Each call to execute stamps the task with its arrival time. Depending
 * on the mode, it either schedules the first task of a burst and drops later ones, or schedules
 * every task and cancels the one before it when the two arrive close together. Arrivals count as
 * one burst while they are less than interval milliseconds apart, measured against a reference
 * task; discardMode decides whether that reference moves with each arrival. Scheduled tasks run
 * after delay milliseconds on the one shared scheduler thread.
 */
package com.welbefen.kit.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Throttle {

    public final static int THROTTLE_MODE_PRIORITY_FIRST = 0;//优先执行首次任务
    public final static int THROTTLE_MODE_PRIORITY_LAST = 1;//优先执行最后的任务
    private ThrottleTask             lastThrottleTask;
    private ThrottleTask             timekeeperTask;
    private int                      mode                 = THROTTLE_MODE_PRIORITY_FIRST;
    private ScheduledExecutorService sched                = Executors.newScheduledThreadPool(1);
    private int                      delay                = 1000;
    private int                      interval             = 10;//防抖时间间隔，延时区间
    private boolean                  discardMode          = true;//丢弃模式
    
    /**
     * @param mode 执行模式
     * @param delay 防抖时间间隔，延时执行的时间
     * @param interval 防抖时间间隔，延时执行的时间内
     */
    public Throttle(int mode,int delay,int interval){
        this.mode = mode;
        this.delay = delay;
        this.interval = interval;
    }
    
    /**
     * @param mode 执行模式
     * @param delay 防抖时间间隔，延时执行的时间
     * @param interval 防抖时间间隔，延时执行的时间内
     * @param discardMode 丢弃模式
     */
    public Throttle(int mode,int delay,int interval,boolean discardMode){
        this.mode = mode;
        this.delay = delay;
        this.interval = interval;
        this.discardMode = discardMode;
    }
    
    /**
     * 设置防抖模式
     * @param discardMode：true 在延时时间内，减少之前的任务，只执行最后一个任务
     * false 在延时的时间内，阻止之前的任务，只执行之前的第一个任务
     */
    public void setDiscardMode(boolean discardMode) {
        this.discardMode = discardMode;
    }
    
    public void execute(ThrottleTask task) {
        try {
            // 任务加入时间
            task.setActiveTime(System.currentTimeMillis());
            // A mode other than the two constants matches no case, so the task is neither
            // scheduled nor remembered.
            switch (mode) {
                case THROTTLE_MODE_PRIORITY_FIRST:
                    handleFirstModePriorityTask(task);
                    break;
                case THROTTLE_MODE_PRIORITY_LAST:
                    handleLastModePriorityTask(task);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //创建并执行首次触发任务
    private void handleFirstModePriorityTask(ThrottleTask task) {
        // Example with interval 10 and arrivals at 0, 5 and 12 ms: the 0 task is scheduled and the
        // 5 task is dropped. In discard mode the 12 task is also dropped, since it comes 7 ms
        // after the 5 task recorded below; otherwise it is scheduled, since it comes 12 ms after
        // the 0 task.
        if (lastThrottleTask == null
            || (System.currentTimeMillis() - lastThrottleTask.getActiveTime()) >= interval) {
            task.setActiveTime(System.currentTimeMillis());
            ScheduledFuture<?> future = sched.schedule(task, delay, TimeUnit.MILLISECONDS);
            task.setScheduledFuture(future);
            lastThrottleTask = task;
        } else {
            // 若不处于丢弃模式：不设置lastThrottleTask，忽略之后任务
            if (discardMode) {
                lastThrottleTask = task;
            }
            
        }
    }
    
    //创建并执行最后触发任务
    private void handleLastModePriorityTask(ThrottleTask task) {
        // Discard mode measures the gap from the latest arrival, so a steady stream keeps
        // cancelling. Otherwise the gap is measured from timekeeperTask, the task that opened the
        // current window. With interval 10 and arrivals at 0, 5 and 12, the 12 task then opens a
        // new window and the 5 task stays scheduled.
        ThrottleTask compareTask = discardMode ? lastThrottleTask : timekeeperTask;
        if (lastThrottleTask == null || compareTask == null
            || (System.currentTimeMillis() - compareTask.getActiveTime()) >= interval) {
            timekeeperTask = task;//设置计时任务
        } else {
            if (lastThrottleTask != null) { // 取消之前的任务
                lastThrottleTask.cancel(true);
            }
        }
        ScheduledFuture<?> future = sched.schedule(task, delay, TimeUnit.MILLISECONDS);
        task.setScheduledFuture(future);
        lastThrottleTask = task;
    }
    
}
