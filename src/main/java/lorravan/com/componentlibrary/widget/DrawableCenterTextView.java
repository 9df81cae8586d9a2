/*
 * Centres a left or top compound drawable together with the text. It does this by shifting the
 * canvas before the normal TextView drawing.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose left or top drawable is centred together with the text, as on the buttons of a
 * document's action bar.
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable left = drawables[0];
        Drawable top = drawables[1];
        if (left != null) {
            // Width of the drawable, the gap and one line of text. For example, a width of 300,
            // padding of 20 on each side, text of 100, an icon of 24 and a gap of 8 give a content
            // width of 132 and a shift of 64.
            float contentWidth = getPaint().measureText(getText().toString()) + left.getBounds().width() + getCompoundDrawablePadding();
            canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2, 0);
        } else if (top != null) {
            // For a top drawable, the height of all text lines plus the icon and gap is centred
            // vertically instead.
            float contentHeight = getLineHeight() * getLineCount() + top.getBounds().height() + getCompoundDrawablePadding();
            canvas.translate(0, (getHeight() - getPaddingTop() - getPaddingBottom() - contentHeight) / 2);
        }
        super.onDraw(canvas);
    }
}
