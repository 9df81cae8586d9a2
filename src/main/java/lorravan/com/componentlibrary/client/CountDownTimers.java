/*
 * Drives a resend countdown on a TextView. Each tick disables clicks and shows the remaining
 * seconds in gray. On finish the text becomes a retry prompt and clicking is enabled again.
 */
package lorravan.com.componentlibrary.client;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 启动倒计时
 */
public class CountDownTimers extends CountDownTimer {

    private TextView tv;

    public CountDownTimers(TextView tv, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.tv = tv;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tv.setClickable(false);
        // Integer division truncates, so 59,800 ms remaining shows "59s后重试".
        tv.setText(millisUntilFinished / 1000 + "s后重试");
        SpannableString spannableString = new SpannableString(tv.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.GRAY);
        // The span covers the whole text, so the entire label turns gray.
        spannableString.setSpan(span, 0, tv.getText().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    @Override
    public void onFinish() {
        tv.setText("重新获取");
        tv.setClickable(true);
    }
}
