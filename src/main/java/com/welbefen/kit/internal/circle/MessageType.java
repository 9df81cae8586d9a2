package com.welbefen.kit.internal.circle;

/**
 * The kind of a circle post, from its app type (update, mini_task, event, poll, announcement, other).
 */
public enum MessageType {
    MESSAGE_TYPE_TEXT, MESSAGE_TYPE_TASK, MESSAGE_TYPE_ACTIVITY, MESSAGE_TYPE_POLL, MESSAGE_TYPE_ANNOUCEMENT,
    MESSAGE_TYPE_THIRDPART
}
