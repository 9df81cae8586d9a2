package com.welbefen.kit.internal.circle.plugin;

/**
 * Filter of a task list by completion: done only, open only, or both.
 */
public enum TASKCOMPLETYPE {
    TASK_COMPLETION_YES, TASK_COMPLETION_NO, TASK_COMPLETION_ALL
}
