/*
 * Small working replacement of photoedit (cn.jarlen.photoedit), written from the project's callers: the pen that draws on a copy of the picture shown by the board; getBitmap gives the drawn
 * picture.
 */
package cn.jarlen.photoedit.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class ScrawlTools {
    final Bitmap bitmap;
    private final DrawingBoardView board;
    private Bitmap brush;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScrawlTools(Context context, DrawingBoardView board, Bitmap bitmap) {
        this.board = board;
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        board.tools = this;
        board.invalidate();
    }

    public void creatDrawPainter(DrawAttribute.DrawStatus status, Bitmap brush, int color) {
        this.brush = brush;
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    /** Stamps the brush from one point of the picture to the next. */
    void stroke(float x0, float y0, float x1, float y1) {
        if (brush == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        float step = Math.max(1, Math.min(brush.getWidth(), brush.getHeight()) / 3f);
        int n = Math.max(1, (int) (Math.hypot(x1 - x0, y1 - y0) / step));
        for (int i = 0; i <= n; i++) {
            float x = x0 + (x1 - x0) * i / n, y = y0 + (y1 - y0) * i / n;
            canvas.drawBitmap(brush, x - brush.getWidth() / 2f, y - brush.getHeight() / 2f, paint);
        }
        board.invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
