/*
 * A text view version of the same scaling. It keeps its first text size as a base and, while
 * MXContext has a font size style, draws at that base times the style's size divided by the base
 * style size. resizeTextSize runs in each constructor and before each draw, and getScale gives the
 * same ratio without changing the size. The unit-and-size constructor applies its size before the
 * base is captured, so that size becomes the base.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.core.MXContext;

public class MXVariableTextView extends TextView {

    private Context context;

    /**
     * default textSize
     */
    private float defaultTextSize = -1;

    public MXVariableTextView(Context context) {
        super(context);
        this.context = context;
        resizeTextSize();
    }

    public MXVariableTextView(Context context, int unit, float size) {
        super(context);
        this.context = context;
        // Must come before resizeTextSize so the requested size, not the default one, is stored as
        // the base.
        setTextSize(unit, size);
        resizeTextSize();
    }

    public MXVariableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        resizeTextSize();
    }

    public MXVariableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        resizeTextSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipping the resize here leaves the last applied size in place.
        if (MXContext.getInstance().getCurrentFontSizeStyle(context) == null) {
            super.onDraw(canvas);
            return;
        }
        resizeTextSize();
        super.onDraw(canvas);
    }

    private void resizeTextSize() {

        FontStyle fontStyle = MXContext.getInstance().getCurrentFontSizeStyle(context);
        final float currentTextSize = getTextSize();
        if (defaultTextSize == -1) {
            defaultTextSize = currentTextSize;
        }

        float newTextSize = Constant.FontSize.textSizeBase;
        int textSize = (int) newTextSize;

        switch (fontStyle) {
            case Small:
                textSize = Constant.FontSize.textSizeSmall;
                break;
            case Base:
                textSize = Constant.FontSize.textSizeBase;
                break;
            case Big:
                textSize = Constant.FontSize.textSizeBig;
                break;
            case BigX:
                textSize = Constant.FontSize.textSizeBigX;
                break;
            default:
                textSize = Constant.FontSize.textSizeBase;
                break;
        }

        // Because the product uses the stored base rather than the current size, running this
        // before every draw gives the same size each time instead of growing it.
        float fontSize = textSize;
        // 此处是在原有字体大小的基础上进行伸缩，如要是在原有的状态下复原，需要设置标记
        setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize * fontSize / Constant.FontSize.textSizeBase);

    }

    /**
     * Returns the chosen style size over the base style size; a style equal to the base gives 1.0.
     * It also captures the base size if no earlier call has done so.
     */
    protected float getScale() {
        FontStyle fontStyle = MXContext.getInstance().getCurrentFontSizeStyle(context);
        final float currentTextSize = getTextSize();
        if (defaultTextSize == -1) {
            defaultTextSize = currentTextSize;
        }

        int textSize = Constant.FontSize.textSizeBase;

        switch (fontStyle) {
            case Small:
                textSize = Constant.FontSize.textSizeSmall;
                break;
            case Base:
                textSize = Constant.FontSize.textSizeBase;
                break;
            case Big:
                textSize = Constant.FontSize.textSizeBig;
                break;
            case BigX:
                textSize = Constant.FontSize.textSizeBigX;
                break;
            default:
                textSize = Constant.FontSize.textSizeBase;
                break;
        }

        // The float cast keeps the fraction, which integer division of the two int sizes would
        // drop.
        return (float) textSize / Constant.FontSize.textSizeBase;

    }
}
