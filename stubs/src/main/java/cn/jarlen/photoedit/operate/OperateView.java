/*
 * Small working replacement of photoedit (cn.jarlen.photoedit), written from the project's callers: shows the picture with the texts added on it; a text follows the finger that drags it, and a
 * tap on a text tells the listener. save clears the selection frame so that the view can be captured.
 */
package cn.jarlen.photoedit.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class OperateView extends View {

    public interface MyListener {
        void onClick(TextObject item);
    }

    private final Bitmap background;
    private final List<TextObject> items = new ArrayList<>();
    private boolean multiAdd;
    private MyListener listener;
    private TextObject selected;
    private float lastX, lastY, downX, downY;
    private boolean moved;
    private final Paint frame = new Paint();

    public OperateView(Context context, Bitmap background) {
        super(context);
        this.background = background;
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.WHITE);
    }

    /** True keeps earlier texts when one is added; false replaces them. */
    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    public void addItem(TextObject item) {
        if (!multiAdd) {
            items.clear();
        }
        items.add(item);
        selected = item;
        invalidate();
    }

    public void setOnListener(MyListener listener) {
        this.listener = listener;
    }

    public void save() {
        selected = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background != null) {
            canvas.drawBitmap(background, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        for (TextObject item : items) {
            canvas.drawText(item.getText(), item.x, item.y, item.paint);
            if (item == selected) {
                canvas.drawRect(item.bounds, frame);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected = null;
                for (int i = items.size() - 1; i >= 0 && selected == null; i--) {
                    if (items.get(i).bounds.contains(x, y)) {
                        selected = items.get(i);
                    }
                }
                downX = x;
                downY = y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                if (selected != null) {
                    selected.x += x - lastX;
                    selected.y += y - lastY;
                    selected.commit();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && selected != null && listener != null) {
                    listener.onClick(selected);
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
