/*
 * Small working replacement of photoedit (cn.jarlen.photoedit), written from the project's callers: a text placed on the picture, with its colour and position; commit measures it after a change.
 */
package cn.jarlen.photoedit.operate;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class TextObject {
    private String text;
    private int color = Color.BLACK;
    float x, y;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final RectF bounds = new RectF();

    public TextObject(String text, float x, float y, float textSize) {
        this.text = text == null ? "" : text;
        this.x = x;
        this.y = y;
        paint.setTextSize(textSize);
        commit();
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Applies the colour and measures the text at its position. */
    public void commit() {
        paint.setColor(color);
        Paint.FontMetrics fm = paint.getFontMetrics();
        bounds.set(x, y + fm.ascent, x + paint.measureText(text), y + fm.descent);
    }
}
