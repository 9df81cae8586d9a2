/*
 * Fills itself with up to four app icons: two rows of two, with gaps given in dp between rows and
 * between columns. Each call clears what was drawn before; a null list leaves it empty.
 */
package lorravan.com.componentlibrary.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import lorravan.com.componentlibrary.entity.AppInfo;

import java.util.List;

/**
 * Icon of an app group: the icons of its first four apps in a 2 x 2 grid.
 */
public class ClassifyView extends LinearLayout {

    public ClassifyView(Context context) {
        this(context, null);
    }

    public ClassifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * horizontalSpacing and verticalSpacing are in dp.
     */
    public void initAppInfo(List<AppInfo> apps, int horizontalSpacing, int verticalSpacing) {
        removeAllViews();
        if (apps == null) {
            return;
        }
        // Converts the dp gaps to pixels, truncating: 4 dp at density 2.5 gives 10 px.
        float density = getResources().getDisplayMetrics().density;
        int hGap = (int) (horizontalSpacing * density);
        int vGap = (int) (verticalSpacing * density);
        LinearLayout row = null;
        // Apps past the fourth are not drawn.
        for (int i = 0; i < apps.size() && i < 4; i++) {
            if (i % 2 == 0) {
                row = new LinearLayout(getContext());
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
                // The first row gets no top margin, so the gap only falls between rows.
                rowParams.topMargin = i == 0 ? 0 : vGap;
                addView(row, rowParams);
            }
            ImageView icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams iconParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            // Only the right-hand icon gets the margin, so the gap only falls between columns.
            iconParams.leftMargin = i % 2 == 0 ? 0 : hGap;
            // With three apps the third sits alone in the second row and, holding all its weight,
            // spans the row's width.
            row.addView(icon, iconParams);
            Glide.with(getContext()).load(apps.get(i).getPicture_normal()).transform(new GlideRoundTransform(getContext())).into(icon);
        }
    }
}
