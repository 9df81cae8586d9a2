/*
 * Paints a watermark as a background Drawable. It fills the bounds white, then draws the label
 * lines as one block, repeated in a grid across a canvas rotated about the centre. Text size and
 * colour are fixed in the constructor; setAlpha and setColorFilter change only the text paint.
 */
package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Security watermark background: the given lines (e.g. the user's name) drawn in light grey,
 * tilted by the given degrees and repeated over the whole area.
 */
public class WaterMarkBg extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> labels;
    private final int degrees;

    public WaterMarkBg(Context context, List<String> labels, int degrees, int fontSizeSp) {
        this.labels = labels;
        this.degrees = degrees;
        // Black at alpha 0x33, so the marks stay faint over the white fill.
        paint.setColor(Color.parseColor("#33000000"));
        // scaledDensity makes the text follow the user's font-scale setting as well as the screen
        // density.
        paint.setTextSize(fontSizeSp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // The white fill comes first, so a null or empty label list still gives a plain white
        // background.
        canvas.drawColor(Color.WHITE);
        if (labels == null || labels.isEmpty()) {
            return;
        }
        float textWidth = 0;
        for (String label : labels) {
            textWidth = Math.max(textWidth, paint.measureText(label == null ? "" : label));
        }
        // Example: text size 30 px, widest label 200 px, two labels: line height 45, stepX 200 +
        // 90 = 290, stepY 90 + 120 = 210.
        float lineHeight = paint.getTextSize() * 1.5f;
        float stepX = textWidth + paint.getTextSize() * 3;
        float stepY = lineHeight * labels.size() + paint.getTextSize() * 4;
        // The grid spans a square as wide as the diagonal, centred on the view, so the corners
        // stay covered at any angle; a 300×400 view gives 500, and y runs from -50 to 450.
        int diagonal = (int) Math.sqrt(width * width + height * height);
        // save/restore keeps the rotation from reaching later drawing on the same canvas.
        canvas.save();
        canvas.rotate(degrees, width / 2f, height / 2f);
        for (float y = (height - diagonal) / 2f; y < (height + diagonal) / 2f; y += stepY) {
            for (float x = (width - diagonal) / 2f; x < (width + diagonal) / 2f; x += stepX) {
                for (int i = 0; i < labels.size(); i++) {
                    canvas.drawText(labels.get(i) == null ? "" : labels.get(i), x, y + i * lineHeight, paint);
                }
            }
        }
        canvas.restore();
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
        return PixelFormat.TRANSLUCENT;
    }
}
