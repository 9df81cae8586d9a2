/*
 * Opens ConversationChatDetailActivity for one message when the view receives two ACTION_DOWN
 * events less than 500 ms apart. The first press records its time and posts a reset of the counter
 * 500 ms later. The second press either opens the detail screen or not, clears the state, and
 * consumes the event. Every other event returns false, so the view's own handling still runs.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.ConversationChatDetailActivity;

/**
 * 控制重复点击.
 */
public class OnDoubleClickListener implements View.OnTouchListener {
    private Context mContext;
    private ConversationMessage msg;
    public OnDoubleClickListener(Context context, ConversationMessage message) {
        mContext = context;
        this.msg = message;
    }

    /**
     * Shared between onTouch and the delayed reset, and both run on the thread that created the
     * Handler.
     */
    int count = 0;
    long firClick = 0;
    long secClick = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 如果第二次点击 距离第一次点击时间过长 那么将第二次点击看为第一次点击
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            count++;
            if (count == 1) {
                firClick = System.currentTimeMillis();
                // The reset stops a lone tap from pairing with a much later one. Presses at 0 and
                // 300 ms open the detail screen; with presses at 0 and 700 ms, the reset at 500 ms
                // makes the second press count as a new first press.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        count = 0;
                    }
                }, 500);
            } else if (count == 2) {
                secClick = System.currentTimeMillis();
                if (secClick - firClick < 500) {//双击事件
                    Intent intent = new Intent(mContext, ConversationChatDetailActivity.class);
                    // putExtra with this type compiles only because ConversationMessage is
                    // Serializable or Parcelable, so the message travels inside the Intent.
                    intent.putExtra("mx_conversation_show_detail_msg", msg);
                    mContext.startActivity(intent);
                }
                // The state is cleared whether or not the second press fell within the window, so
                // the next press always starts a new pair.
                count = 0;
                firClick = 0;
                secClick = 0;
                return true;
            }
        }
        return false;
    }
}
