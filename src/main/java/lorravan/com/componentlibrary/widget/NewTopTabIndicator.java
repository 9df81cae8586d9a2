/*
 * Draws a horizontally scrolling row of tab titles that marks one tab as selected and can follow a
 * ViewPager. setCommonData or setCommonData2 stores the pager, titles and colors and then builds
 * the tabs. The selected tab's color comes from the portal's color_style, read in the constructor,
 * and from color resources, while unselected titles use defaultColor. A click on a title goes to
 * the pager when there is one, whose page change calls back into onPageSelected, or straight to
 * onPageSelected otherwise. onPageSelected notifies mOnPageSelect and restyles the tabs through
 * selectTab.
 */
package lorravan.com.componentlibrary.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.EmpPortal;
import lorravan.com.componentlibrary.unit.DeviceUtils;

public class NewTopTabIndicator extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager mViewPager;

	private int selectColor, defaultColor;

	private ImageView cursor;

	private HorizontalScrollView head_scrollview;
	private String[] titleArray = new String[] {};

	private int currIndex = 0;

	private int tabNum = 0;

	private int mScreenWidth;

	private OnPageSelect mOnPageSelect;
	private int mMarginLeft = 0;
	private int mMarginRight = 0;
	private LinearLayout layout_2;
	private Context context;

	public void setmOnPageSelect(OnPageSelect mOnPageSelect) {
		this.mOnPageSelect = mOnPageSelect;
	}

	public interface OnPageSelect {
		public void onPageSelect(View view, int postion);
	}

	public OnPageSelect getmOnPageSelect() {
		return mOnPageSelect;
	}

	private LinearLayout mBackground;

	private View mLeftBackground, mRightBackground;

	/**
	 * Takes color values as they are; setCommonData2 takes color resource ids instead and resolves
	 * them.
	 */
	public void setCommonData(ViewPager viewpager, String[] arr, int selectcolor, int defaultcolor) {
		this.mViewPager = viewpager;
		this.titleArray = arr;
		this.selectColor = selectcolor;
		this.defaultColor = defaultcolor;
		initTab(context);
	}

	/**
	 * Read once in the constructor. Null means no portal, which gives the same colors as any
	 * color_style other than 3.
	 */
	private final EmpPortal empPortal;

	public void setMarginLR(int left, int right) {
		this.mMarginLeft = left;
		this.mMarginRight = right;
	}

	public void setCommonData2(ViewPager viewpager, String[] arr, int selectcolor, int defaultcolor) {
		this.mViewPager = viewpager;
		this.titleArray = arr;
		this.selectColor = context.getResources().getColor(selectcolor);
		this.defaultColor = context.getResources().getColor(defaultcolor);
		initTab(context);
	}

	private void initTab(Context context) {
		tabNum = titleArray.length;
		// Inflates the layout into this view first, since InitTextView and InitImageView look up
		// their views in it.
		View.inflate(context, R.layout.layout_newtabindicator, this);
		InitTextView();
		InitImageView();
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(this);
			mViewPager.setCurrentItem(0);
		}
		// Screen width is taken from the Activity's window, so the cast needs an Activity context;
		// selectTab uses the width to center the chosen tab.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
	}

	public NewTopTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		empPortal = new AppliationCenterDao(context).getPortalId();
	}

	private void InitTextView() {
		layout_2 = ((LinearLayout) findViewById(R.id.linearLayout_newtabindicator_bar));
		head_scrollview = ((HorizontalScrollView) findViewById(R.id.head_scrollview));
		for (int i = 0; i < tabNum; i++) {
			// Weight is the title length, so spare width is shared in proportion to it; titles of
			// 2 and 4 characters get 2 and 4 shares of the free space.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, titleArray[i].length());
			View titltview = View.inflate(context, R.layout.layout_newtabtitle_item, null);

			// With more than three tabs, each tab gets 10dp of margin on both sides.
			if (tabNum > 3) {
				layoutParams.setMargins(DeviceUtils.dip2px(context, 10), 0, DeviceUtils.dip2px(context, 10), 0);
			}

			TextView itemTextView = (TextView) titltview.findViewById(R.id.tab_indicator_first);
			// Only the first tab starts in a highlight color: red for color_style 3 and blue in
			// every other case. The rest start grey.
			if (empPortal != null) {
				if (empPortal.color_style == 3 && i == 0) {
					itemTextView.setTextColor(Color.parseColor("#DC5656"));
				} else {
					if (i == 0) {
						itemTextView.setTextColor(Color.parseColor("#297BFB"));
					} else {
						itemTextView.setTextColor(Color.parseColor("#ff555555"));
					}
				}
			} else {
				if (i == 0) {
					itemTextView.setTextColor(Color.parseColor("#297BFB"));
				} else {
					itemTextView.setTextColor(Color.parseColor("#ff555555"));
				}
			}

			itemTextView.setText(titleArray[i]);
			// onClick parses this index tag to know which tab was hit.
			itemTextView.setTag(i);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			itemTextView.setOnClickListener(this);
			layout_2.addView(titltview, layoutParams);

		}
	}

	private void InitImageView() {
		cursor = ((ImageView) findViewById(R.id.imageview_newtabindicator_cursor));

		mBackground = ((LinearLayout) findViewById(R.id.linearLayout_newtabindicator_background));
		mLeftBackground = findViewById(R.id.v_newtabindicator_left);
		mRightBackground = findViewById(R.id.v_newtabindicator_right);

		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag != null) {
			if (mViewPager != null) {
				// With a pager, the change comes back through onPageSelected via the page
				// listener; the second argument asks for a smooth scroll.
				mViewPager.setCurrentItem(Integer.parseInt(tag.toString()), true);
			} else {
				// Stored so onPageSelected can pass the clicked view to mOnPageSelect. When a
				// pager is set, view is not updated, so the callback gets whatever was stored
				// last, or null.
				view = v;
				onPageSelected(Integer.parseInt(tag.toString()));
			}
		}
	}

	private View view;

	/***
	 * 切换TAB
	 */
	private void selectTab(int tab_postion) {

		// Scrolls so the chosen tab's center sits at the screen center. For a tab at left 600 and
		// width 200 on a 1080 pixel screen, x is 600 + 100 - 540 = 160.
		for (int i = 0; i < layout_2.getChildCount(); i++) {
			View childAt = layout_2.getChildAt(tab_postion);
			int scrollX = childAt.getMeasuredWidth();
			int x = childAt.getLeft() + scrollX / 2 - mScreenWidth / 2;
			head_scrollview.smoothScrollTo(x, 0);
		}
		for (int i = 0; i < layout_2.getChildCount(); i++) {
			View childAt = layout_2.getChildAt(i);
			TextView v = (TextView) childAt.findViewById(R.id.tab_indicator_first);
			// Each tab item holds its own cursor image, found inside that item; only the selected
			// tab's cursor is shown.
			ImageView cursor = (ImageView) childAt.findViewById(R.id.imageview_newtabindicator_cursor);
			if (i == tab_postion) {

				// The selected tab uses the red resource for color_style 3 and form_bg_user in
				// every other case, including no portal.
				if (empPortal != null && (empPortal.color_style == 1)) {
					cursor.setBackgroundColor(context.getResources().getColor(R.color.form_bg_user));
					v.setTextColor(context.getResources().getColor(R.color.form_bg_user));
				} else if (empPortal != null && (empPortal.color_style == 3)) {
					cursor.setBackgroundColor(context.getResources().getColor(R.color.form_bg_user_red));
					v.setTextColor(context.getResources().getColor(R.color.form_bg_user_red));
				} else {
					cursor.setBackgroundColor(context.getResources().getColor(R.color.form_bg_user));
					v.setTextColor(context.getResources().getColor(R.color.form_bg_user));
				}

				cursor.setVisibility(VISIBLE);

			} else {
				v.setTextColor(defaultColor);
				cursor.setVisibility(GONE);
			}
		}
	}

	
	

	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {

		if (mOnPageSelect != null) {
			mOnPageSelect.onPageSelect(view, position);
		}
		if (mViewPager != null) {
			// Lets callers drive the selection from code; when the pager itself reported the page,
			// that page is already current.
			mViewPager.setCurrentItem(position);
		}
		// Any exception from restyling is swallowed, so currIndex is still updated.
		try {

			selectTab(position);

		} catch (Exception e) {
		}
		currIndex = position;
	}
	
	

}
