/*
 * A ScrollView with one extra overload that smoothly scrolls vertically to the given view's top
 * offset within its parent, with the horizontal position fixed at 0.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class AddressInfoScroolView extends ScrollView {

	public AddressInfoScroolView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public AddressInfoScroolView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddressInfoScroolView(Context context) {
		super(context);

	}
	
	public void smoothScrollTo(View view){
		smoothScrollTo(0,view.getTop());
	}

}
