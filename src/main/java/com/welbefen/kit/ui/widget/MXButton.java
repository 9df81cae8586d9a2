/*
 * Button whose text size is scaled once, at construction, to the user's chosen font style from
 * MXContext. The size from XML or the theme is kept as the base. It is multiplied by the chosen
 * style's size value divided by the Base size value.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.core.MXContext;

public class MXButton extends Button {

	private Context context;

	private float defaultTextSize = -1;

	public MXButton(Context context) {
		super(context);
		this.context = context;
		resizeTextSize();
	}

	public MXButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		resizeTextSize();
	}

	public MXButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		resizeTextSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		FontStyle style = MXContext.getInstance().getCurrentFontSizeStyle(context);
		if (style == null) {
			super.onDraw(canvas);
			return;
		}
		super.onDraw(canvas);
	}

	private void resizeTextSize() {
		FontStyle style = MXContext.getInstance().getCurrentFontSizeStyle(context);
		float curTextSize = getTextSize();
		// The -1 sentinel keeps the first measured size, so scaling starts from the original size
		// rather than from an already scaled one.
		if (defaultTextSize == -1) {
			defaultTextSize = curTextSize;
		}
		float zoomRateBase = Constant.FontSize.textSizeBase;
		float zoomRate = Constant.FontSize.textSizeBase;
		switch (style) {
		case Small:
			zoomRate = Constant.FontSize.textSizeSmall;
			break;
		case Base:
			zoomRate = Constant.FontSize.textSizeBase;
			break;
		case Big:
			zoomRate = Constant.FontSize.textSizeBig;
			break;
		case BigX:
			zoomRate = Constant.FontSize.textSizeBigX;
			break;
		default:
			zoomRate = Constant.FontSize.textSizeBase;
			break;
		}
		// For example, a 30px original with a Big value twice the Base value gives 60px, while
		// Base leaves the size unchanged.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize * zoomRate / zoomRateBase);
	}

}
