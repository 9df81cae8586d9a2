package com.welbefen.kit.internal.im.adapter;

import android.widget.TextView;

/**
 * 阅后即焚倒计时显示信息: the view that shows a secret message's countdown, and whether the
 * countdown may write to it now.
 */
public class SecretChatTimerVO {
    boolean isUpdate;// 是否更新倒计时
    TextView timeDownView;// 倒计时显示

    public SecretChatTimerVO(boolean isUpdate, TextView timeDownView) {
        this.isUpdate = isUpdate;
        this.timeDownView = timeDownView;
    }
}
