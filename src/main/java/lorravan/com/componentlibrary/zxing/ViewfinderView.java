/*
 * Draws the scan overlay. getFrame computes a centred square, and onDraw shades the four bands
 * around it, draws an L-shaped mark at each corner and advances a horizontal line inside it. Each
 * draw schedules a redraw of the square after FRAME_MS, so the line keeps moving for as long as
 * the view keeps drawing.
 */
package lorravan.com.componentlibrary.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the camera preview outside a square in the middle, marks its corners and moves a line
 * through it while scanning.
 */
public class ViewfinderView extends View {

    private static final long FRAME_MS = 20;
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Rect frame = new Rect();
    private int laserY;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x60000000);
        framePaint.setColor(Color.parseColor("#3A8EE6"));
    }

    /** The square the code should be held in. */
    public Rect getFrame() {
        // The side is 70% of the shorter edge; for a 1080×1920 view that is 756, giving left 162
        // and top 582, so the square spans 162..918 across and 582..1338 down.
        int side = Math.min(getWidth(), getHeight()) * 7 / 10;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        // One Rect is reused, so the returned object is overwritten by the next call.
        frame.set(left, top, left + side, top + side);
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect f = getFrame();
        int w = getWidth();
        int h = getHeight();
        // The top, left, right and bottom bands together cover everything outside the square
        // without overlapping.
        canvas.drawRect(0, 0, w, f.top, maskPaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, maskPaint);
        canvas.drawRect(f.right, f.top, w, f.bottom, maskPaint);
        canvas.drawRect(0, f.bottom, w, h, maskPaint);
        // For a 756 px square, corner is 75 px and thick is max(4, 12) = 12 px; small squares
        // still get lines at least 4 px thick.
        int corner = f.width() / 10;
        int thick = Math.max(4, corner / 6);
        canvas.drawRect(f.left, f.top, f.left + corner, f.top + thick, framePaint);
        canvas.drawRect(f.left, f.top, f.left + thick, f.top + corner, framePaint);
        canvas.drawRect(f.right - corner, f.top, f.right, f.top + thick, framePaint);
        canvas.drawRect(f.right - thick, f.top, f.right, f.top + corner, framePaint);
        canvas.drawRect(f.left, f.bottom - thick, f.left + corner, f.bottom, framePaint);
        canvas.drawRect(f.left, f.bottom - corner, f.left + thick, f.bottom, framePaint);
        canvas.drawRect(f.right - corner, f.bottom - thick, f.right, f.bottom, framePaint);
        canvas.drawRect(f.right - thick, f.bottom - corner, f.right, f.bottom, framePaint);
        if (f.height() > 0) {
            // Moves 5 px per frame and wraps back to the top of the square; the height check
            // avoids a modulo by zero before the view has a size.
            laserY = (laserY + 5) % f.height();
            canvas.drawRect(f.left + thick, f.top + laserY, f.right - thick, f.top + laserY + 2, framePaint);
        }
        // Only the square's area is marked for the next redraw.
        postInvalidateDelayed(FRAME_MS, f.left, f.top, f.right, f.bottom);
    }
}
