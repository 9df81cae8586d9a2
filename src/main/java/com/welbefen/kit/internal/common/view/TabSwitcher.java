/*
 * A horizontal tab strip whose labels come from a string-array resource named by the arrayId
 * attribute; each label is an equal-weight child of an inflated container. An indicator image is
 * sized to screen width divided by the tab count. Clicking a label recolors the new and old
 * labels, slides the indicator between their positions, and notifies the item listener. The
 * attribute is read before init because init builds the labels from it; the context-only
 * constructor leaves arrayId 0 and yields an empty strip.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;

public class TabSwitcher extends LinearLayout {

    private Context mContext;
    private LinearLayout switch_container;
    private ImageView index_icon;
    private View content = null;
    private OnItemClickLisener onItemClickLisener;

    public interface OnItemClickLisener {
        void onItemClickLisener(View view, int position);
    }

    private WindowManager wm;

    public TabSwitcher(Context context) {
        super(context);
        init(context);
    }


    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attrArray = context
                .obtainStyledAttributes(attrs, R.styleable.mx_tabswitcher_attr);
        arrayId = attrArray.getResourceId(R.styleable.mx_tabswitcher_attr_arrayId, 0);
        attrArray.recycle();
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // With no array there are no tabs, the indicator is never sized, and wm stays null.
        if (arrayId != 0) {
            texts = getResources().getStringArray(arrayId);
        } else {
            texts = new String[]{};
        }
        content = LayoutInflater.from(mContext).inflate(R.layout.mx_system_tab_switcher, null);

        switch_container = (LinearLayout) content.findViewById(R.id.switch_container);
        index_icon = (ImageView) content.findViewById(R.id.index_icon);
        itemSize = texts.length;
        if (itemSize > 0) {
            switch_container.setWeightSum(itemSize);
            switch_container.removeAllViews();
            for (int i = 0; i < itemSize; i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.mx_system_tab_switcher_item, null);
                TextView tv = (TextView) view
                        .findViewById(R.id.switch_item_label);
                // The index tag lets the click listener read the position and find the previous
                // label with findViewWithTag.
                tv.setTag(i);
                tv.setText(texts[i]);
                tv.setOnClickListener(listener);
                // The first label starts highlighted, matching the initial selectedPosition and
                // oldPosition of 0.
                if (i == 0) {
                    tv.setTextColor(mContext.getResources().getColor(R.color.mx_switch_label_selected));
                }
                // Every label except the last gets a divider drawable on its right.
                if (i < itemSize - 1) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_switch_split, 0);
                }
                LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
                switch_container.addView(view, params);
            }
            wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            width = wm.getDefaultDisplay().getWidth();
            // Integer division: 1080 px over 3 tabs gives 360, while over 7 tabs it gives 154,
            // dropping the remainder.
            iv_width = width / itemSize;
            ViewGroup.LayoutParams ivParam = index_icon.getLayoutParams();
            ivParam.width = iv_width;
            index_icon.setLayoutParams(ivParam);

        }
        addView(content, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    private int arrayId;
    private String[] texts;
    private int itemSize;
    private int selectedPosition = 0;
    private int oldPosition = 0;
    private int iv_width;
    private int width;


    View.OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            selectedPosition = (Integer) v.getTag();
            // Tapping the selected tab again does nothing. doAnimation must run before oldPosition
            // is updated, because it animates from the old index.
            if (selectedPosition != oldPosition) {
                doAnimation();
                ((TextView) v).setTextColor(mContext.getResources().getColor(R.color.mx_switch_label_selected));
                View old = content.findViewWithTag(oldPosition);
                if (old != null) {
                    ((TextView) old).setTextColor(mContext.getResources().getColor(R.color.mx_switch_label_no_selected));
                }
                oldPosition = selectedPosition;
                if (onItemClickLisener != null) {
                    onItemClickLisener.onItemClickLisener(v, selectedPosition);
                }
            }
        }
    };

    /**
     * Slides from oldPosition to selectedPosition times the tab width; with a width of 360, moving
     * from tab 0 to tab 2 goes from 0 to 720 px. setFillAfter keeps the indicator at the end
     * offset, since its layout position never moves.
     */
    public void doAnimation() {
        TranslateAnimation anim = new TranslateAnimation(oldPosition * iv_width, selectedPosition * iv_width, 0,
                0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(200);
        anim.setFillAfter(true);
        index_icon.startAnimation(anim);
    }


    public void setOnItemClickLisener(OnItemClickLisener listener) {
        this.onItemClickLisener = listener;
    }

    /**
     * Recomputes the indicator width from the current display width, for example after rotation.
     * It needs at least one tab, because only then is wm set and itemSize nonzero.
     */
    public void setLineWidth() {
        width = wm.getDefaultDisplay().getWidth();
        iv_width = width / itemSize;
        ViewGroup.LayoutParams ivParam = index_icon.getLayoutParams();
        ivParam.width = iv_width;
        index_icon.setLayoutParams(ivParam);

    }

}
