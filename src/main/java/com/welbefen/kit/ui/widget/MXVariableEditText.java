/*
 * Scales an edit field's text by the app-wide font size style read from MXContext, before first
 * display and again before each draw. The field's first size, from its attributes or defaults, is
 * kept as the base, so repeated rescaling never compounds.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.core.MXContext;

public class MXVariableEditText extends EditText {

	private Context context;

	/**
	 * default textSize
	 */
	private float defaultTextSize = -1;

	public MXVariableEditText(Context context) {
		super(context);
		this.context = context;
		resizeTextSize();
	}

	public MXVariableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		resizeTextSize();
	}

	public MXVariableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		resizeTextSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no style chosen, drawing goes ahead at whatever size is already set.
		if (MXContext.getInstance().getCurrentFontSizeStyle(context) == null) {
			super.onDraw(canvas);
			return;
		}
		resizeTextSize();
		super.onDraw(canvas);
	}

	private void resizeTextSize() {

		FontStyle fontStyle = MXContext.getInstance()
				.getCurrentFontSizeStyle(context);
		float currentTextSize = getTextSize();
		if (defaultTextSize == -1) {
			// Captured once, in pixels, so later calls scale from the original size rather than
			// from the last scaled one.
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

		// Example with assumed values: a base style size of 16, a chosen style size of 20 and a
		// 32px default give 32 * 20 / 16 = 40px.
		float fontSize = textSize;
		// 此处是在原有字体大小的基础上进行伸缩，如要是在原有的状态下复原，需要设置标记
		setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize * fontSize
				/ Constant.FontSize.textSizeBase);

	}
}
