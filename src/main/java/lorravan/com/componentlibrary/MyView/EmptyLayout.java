/*
 * One button serves all three states; state records which show method ran last and decides at
 * click time which listener is called. The view starts hidden and each show method sets the image,
 * the text and the button, then makes it visible.
 */
package lorravan.com.componentlibrary.MyView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Placeholder shown over a list: empty data, a loading error or no network, each with its own
 * text and button listener; hide() takes it away.
 */
public class EmptyLayout extends FrameLayout {

    private static final int STATE_EMPTY = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_NOWIFI = 2;

    private final ImageView imageView;
    private final TextView messageView;
    private final Button button;
    private String emptyMessage = "暂无数据";
    private boolean showEmptyButton;
    private OnClickListener emptyListener;
    private OnClickListener errorListener;
    private OnClickListener noWifiListener;
    /**
     * Decides which listener the shared button calls and whether setEmptyMessage changes the shown
     * text at once; starts as STATE_EMPTY.
     */
    private int state;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.GRAY);
        button = new Button(context);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chosen when pressed, so a listener set after a show method is still used.
                OnClickListener listener = state == STATE_EMPTY ? emptyListener
                        : state == STATE_ERROR ? errorListener : noWifiListener;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        content.addView(imageView);
        content.addView(messageView);
        content.addView(button);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Stays hidden until one of the show methods runs.
        setVisibility(GONE);
    }

    public void setEmptyMessage(String message) {
        emptyMessage = message;
        // Changes the shown text only in the empty state; otherwise the message waits for the next
        // showEmpty().
        if (state == STATE_EMPTY) {
            messageView.setText(message);
        }
    }

    public void setShowEmptyButton(boolean show) {
        // Read only by later showEmpty calls; a shown button does not change.
        showEmptyButton = show;
    }

    public void setEmptyButtonClickListener(OnClickListener listener) {
        emptyListener = listener;
    }

    public void setErrorButtonClickListener(OnClickListener listener) {
        errorListener = listener;
    }

    public void setNoWifiButtonClickListener(OnClickListener listener) {
        noWifiListener = listener;
    }

    public void showEmpty() {
        show(STATE_EMPTY, 0, emptyMessage, showEmptyButton ? "刷新" : null);
    }

    /**
     * The message is not kept, so a later showEmpty() goes back to the stored empty message.
     */
    public void showEmpty(int imageRes, String message) {
        show(STATE_EMPTY, imageRes, message, showEmptyButton ? "刷新" : null);
    }

    public void showError() {
        show(STATE_ERROR, 0, "加载失败", "重新加载");
    }

    public void showNowifi() {
        show(STATE_NOWIFI, 0, "网络未连接，请检查网络设置", "重新加载");
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void show(int state, int imageRes, String message, String buttonText) {
        this.state = state;
        // 0 means no image: the image view is hidden, so an image from an earlier call does not
        // stay.
        if (imageRes != 0) {
            imageView.setImageResource(imageRes);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
        messageView.setText(message);
        button.setText(buttonText);
        // A null text hides the button, which happens for the empty state when showEmptyButton is
        // false.
        button.setVisibility(buttonText == null ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }
}
