package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.welbefen.kit.utils.ThrottleTask;

import java.util.List;

/**
 * A throttled read-mark upload; it keeps the ids of the messages it marks.
 */
public abstract class MessageMarkThrottleTask extends ThrottleTask {

    private List<Integer> markList;

    public MessageMarkThrottleTask(String name, Context context) {
        super(name, context);
    }

    public void setMarkList(List<Integer> markList) {
        this.markList = markList;
    }
}
