/*
 * Gives a FloatingActionButton a drawn white plus sign when no image came from the layout. The
 * plus is a small Drawable that reports a 14dp intrinsic size. It draws two lines across whatever
 * bounds it gets.
 */
package lorravan.com.componentlibrary.widget.flatingactionButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Floating button that opens a document's action menu; it shows a plus sign until another
 * picture is set.
 */
public class AddFloatingActionButton extends FloatingActionButton {

    public AddFloatingActionButton(Context context) {
        this(context, null);
    }

    public AddFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The superclass constructor has already applied any image set in the layout; the plus is
        // added only if none was.
        if (getDrawable() == null) {
            setImageDrawable(new PlusDrawable(getResources().getDisplayMetrics().density));
        }
    }

    private static class PlusDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        PlusDrawable(float density) {
            // For example, at density 3 the size is 42px and the stroke is 6px.
            size = (int) (14 * density);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2 * density);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // The two lines span the full bounds, so the plus grows with the bounds the view gives
            // it rather than with the intrinsic size.
            canvas.drawLine(b.left, b.exactCenterY(), b.right, b.exactCenterY(), paint);
            canvas.drawLine(b.exactCenterX(), b.top, b.exactCenterX(), b.bottom, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because only the lines are painted and the rest of the
            // bounds stay transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
