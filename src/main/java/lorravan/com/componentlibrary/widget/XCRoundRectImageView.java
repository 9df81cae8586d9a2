/*
 * Clips the image drawing to a rounded rectangle.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners (8dp), used for app logos.
 */
public class XCRoundRectImageView extends ImageView {

    /**
     * Reused on every draw to avoid allocating a new path each frame.
     */
    private final Path clipPath = new Path();
    private final float radius;

    public XCRoundRectImageView(Context context) {
        this(context, null);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An 8dp radius in pixels; at density 2 it is 16px.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // Rebuilt on each draw from the current size, so the corners follow any resize.
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // Save and restore limit the clip to the image, so drawing done after onDraw is not
        // clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
