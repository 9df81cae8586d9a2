/*
 * Enumerates four font size levels, each pairing a size value from Constant.FontSize with a string
 * resource for its label, which getTitle resolves through the given Context.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;

public enum FontStyle {
	Small(Constant.FontSize.textSizeSmall, R.string.mx_label_font_style_small), Base(Constant.FontSize.textSizeBase, R.string.mx_label_font_style_base), Big(Constant.FontSize.textSizeBig, R.string.mx_label_font_style_big), BigX(Constant.FontSize.textSizeBigX, R.string.mx_label_font_style_very_big);

	private int size;
	private int resId;

	public int getSize() {
		return size;
	}

	public String getTitle(Context context) {
		return context.getString(resId);
	}

	FontStyle(int size, int resId) {
		this.size = size;
		this.resId = resId;
	}
}
