/*
 * Connects the countdown ticks to the TextViews in chat rows that display them. Each message id
 * maps to a SecretChatTimerVO holding a view and an isUpdate flag. initView registers a row's
 * view, startUpdate turns updating on, and stopUpdate turns it off. Because list rows reuse
 * TextViews, startUpdate also turns off any other message registered on the same view. updateTime
 * is called from timer ticks and posts the text change to the main thread. All map access happens
 * under the class lock.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SecretChatTimerViewUpdate {

    private static SecretChatTimerViewUpdate instance;
    private Map<Integer, SecretChatTimerVO> timerVOMap = new HashMap<>();
    /**
     * Created on the first updateTime call from that context's main looper and reused after that.
     */
    private Handler handler;

    private SecretChatTimerViewUpdate() {
    }

    public static SecretChatTimerViewUpdate getInstance() {
        if (instance == null) {
            synchronized (SecretChatTimerViewUpdate.class) {
                if (instance == null) {
                    instance = new SecretChatTimerViewUpdate();
                }
            }
        }
        return instance;
    }

    public void initView(int messageId, SecretChatTimerVO timerVO) {
        synchronized (SecretChatTimerViewUpdate.class) {
            // When a row is rebound, an enabled flag carries over to the new entry, so a running
            // display keeps updating.
            if (timerVOMap.containsKey(messageId)) {
                SecretChatTimerVO vo = timerVOMap.get(messageId);
                if (vo != null && vo.isUpdate) {
                    timerVO.isUpdate = true;
                }
            }
            timerVOMap.put(messageId, timerVO);
        }
    }

    public void startUpdate(int messageId, TextView timeView) {
        synchronized (SecretChatTimerViewUpdate.class) {
            Log.e("Tag", "---------开始更新  ----" + messageId);
            SecretChatTimerVO vo = timerVOMap.get(messageId);
            if (vo != null) {
                // The flag is turned on even when no view is given.
                vo.isUpdate = true;
            }
            if (timeView == null) {
                return;
            }
            // 同一个TextView只允许当前消息更新
            int hashCode = timeView.hashCode();
            // Views are matched by hashCode. E.g. a recycled view now showing message 7 was
            // registered for message 3, so message 3 is turned off and its ticks stop writing into
            // that row.
            Set<Integer> ketSet = timerVOMap.keySet();
            for (int key : ketSet) {
                SecretChatTimerVO curVO = timerVOMap.get(key);
                if (curVO != null) {
                    if (messageId == key) {
                        continue;
                    }
                    if (hashCode == (curVO.timeDownView.hashCode())) {
                        curVO.isUpdate = false;
                    }
                }
            }
        }
    }

    /**
     * With a null view, as when the countdown has finished, this message's entry is dropped, which
     * also turns its updates off.
     */
    public void stopUpdate(int messageId, TextView timeView) {
        synchronized (SecretChatTimerViewUpdate.class) {
            SecretChatTimerVO vo = timerVOMap.get(messageId);
            if (vo != null) {
                vo.isUpdate = false;
            }
            if (timeView == null) {
                timerVOMap.remove(messageId);
                return;
            }
            // With a view, the given message and every other message on the same view are turned
            // off, so nothing keeps writing to it.
            Set<Integer> ketSet = timerVOMap.keySet();
            int hashCode = timeView.hashCode();
            for (int key : ketSet) {
                SecretChatTimerVO curVO = timerVOMap.get(key);
                if (curVO != null) {
                    if (messageId == key) {
                        continue;
                    }
                    if (hashCode == (curVO.timeDownView.hashCode())) {
                        curVO.isUpdate = false;
                    }
                }
            }
        }
    }

    public void updateTime(Context context, final int messageId, final long time) {
        synchronized (SecretChatTimerViewUpdate.class) {
            if (handler == null) {
                // Posting to the main looper means the views are changed on the UI thread whatever
                // thread the tick arrives on.
                handler = new Handler(context.getMainLooper());
            }
            final SecretChatTimerVO secretChatTimerVO = timerVOMap.get(messageId);

            // The Runnable keeps the entry as it was at posting time, even if initView replaces it
            // before the post runs.
            if (secretChatTimerVO != null && secretChatTimerVO.isUpdate) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("Tag", "------主线程更新UI-----" + messageId + "-----时长------" + time);
                        // Shows whole seconds followed by a double quote, truncated, e.g. 8500 ms
                        // gives 8 and the quote. Zero or less hides the view.
                        if (time > 0) {
                            if (secretChatTimerVO.timeDownView != null) {
                                secretChatTimerVO.timeDownView.setVisibility(View.VISIBLE);
                                secretChatTimerVO.timeDownView.setText(String.valueOf(time / 1000) + "\"");
                            }
                        } else {
                            if (secretChatTimerVO.timeDownView != null) {
                                secretChatTimerVO.timeDownView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            } else {
                Log.e("Tag", "-----该类不能更改-----" + messageId);
            }
        }
    }

}
