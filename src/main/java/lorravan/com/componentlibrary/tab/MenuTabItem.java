/*
 * Builds one bottom tab in code: a 40×30 dp frame holds a 26 dp icon, with an 8 dp red dot and a
 * red number badge both pinned to its top-end corner, and the app's name sits below. The
 * constructor stores the app info, the LeftBar and the Intent that opens this tab. setSelected
 * swaps the icon and the title color using those stored objects. The dot and the number badge are
 * shown and hidden independently of each other.
 */
package lorravan.com.componentlibrary.tab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.proxy.LeftBar;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.unit.BitmapUtils;

/**
 * 主界面底部的一个标签：图标、名称、红点和数字角标；带着打开该标签页面的 Intent。
 * 标签的 tag 为应用 id。
 */
public class MenuTabItem extends LinearLayout {
    private final ApplicationAllEnum buttomEnum;
    private final AppInfo mAppInfo;
    private final Intent intent;
    private final LeftBar leftBar;
    private final ImageView iconView;
    private final TextView titleView;
    private final View marker;
    private final TextView numberMarker;

    public MenuTabItem(Context context, ApplicationAllEnum buttomEnum, AppInfo appInfo, LeftBar leftBar, Intent intent) {
        super(context);
        this.buttomEnum = buttomEnum;
        this.mAppInfo = appInfo;
        this.leftBar = leftBar;
        this.intent = intent;
        // The tag is the app id as text. getTag below casts it back to String, so callers can find
        // a tab by app id.
        setTag(String.valueOf(appInfo.getApp_id()));
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Converts dp sizes to pixels; at density 2.0 the 26 dp icon is 52 px.
        float density = context.getResources().getDisplayMetrics().density;

        FrameLayout iconFrame = new FrameLayout(context);
        iconView = new ImageView(context);
        // showIcon reads mAppInfo and leftBar, so both must already be assigned, as they are
        // above. The tab starts in its unselected look.
        showIcon(false);
        iconFrame.addView(iconView, new FrameLayout.LayoutParams((int) (26 * density), (int) (26 * density), Gravity.CENTER));
        marker = new View(context);
        marker.setBackground(badge(Color.RED));
        marker.setVisibility(GONE);
        iconFrame.addView(marker, new FrameLayout.LayoutParams((int) (8 * density), (int) (8 * density), Gravity.TOP | Gravity.END));
        numberMarker = new TextView(context);
        numberMarker.setTextColor(Color.WHITE);
        numberMarker.setTextSize(10);
        numberMarker.setGravity(Gravity.CENTER);
        numberMarker.setBackground(badge(Color.RED));
        numberMarker.setVisibility(GONE);
        // The number badge shares the top-end corner with the dot, so showing both draws one over
        // the other.
        iconFrame.addView(numberMarker, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        addView(iconFrame, new LayoutParams((int) (40 * density), (int) (30 * density)));

        titleView = new TextView(context);
        // The short name is used when present; a null or empty short name falls back to the full
        // app name.
        titleView.setText(TextUtils.isEmpty(appInfo.getApp_shortname()) ? appInfo.getApp_name() : appInfo.getApp_shortname());
        titleView.setTextSize(11);
        titleView.setTextColor(Color.GRAY);
        addView(titleView);
        int padding = (int) (4 * density);
        setPadding(0, padding, 0, padding);
    }

    private static GradientDrawable badge(int color) {
        GradientDrawable drawable = new GradientDrawable();
        // A radius far larger than these badges rounds their ends fully, giving a round dot and a
        // pill-shaped number badge.
        drawable.setCornerRadius(100);
        drawable.setColor(color);
        return drawable;
    }

    public ApplicationAllEnum getButtomEnum() {
        return buttomEnum;
    }

    public AppInfo getmAppInfo() {
        return mAppInfo;
    }

    @Override
    public String getTag() {
        // Narrowing the return type to String spares callers a cast. A non-String tag set later
        // would make this throw ClassCastException.
        return (String) super.getTag();
    }

    /**
     * 打开本标签页面的 Intent
     */
    public Intent getIntent() {
        return intent;
    }

    /**
     * 选中时换选中图标(应用配了的话)，名称用风格颜色
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        showIcon(selected);
        // The title stays gray when the tab is not selected or when leftBar has no style.
        titleView.setTextColor(selected && leftBar.stylesEnum != null ? leftBar.stylesEnum.color : Color.GRAY);
    }

    /**
     * 应用配了图标地址时加载网络图标，否则用本地图
     */
    private void showIcon(boolean selected) {
        // Picks the selected or normal picture URL from the app info according to the state.
        String url = selected ? mAppInfo.getPicture_selected() : mAppInfo.getPicture_normal();
        // The network icon is used only when a URL exists and BitmapUtils has an instance.
        // Otherwise leftBar.getColor() is used as an image resource id.
        if (!TextUtils.isEmpty(url) && BitmapUtils.instance() != null) {
            BitmapUtils.instance().display(iconView, url);
        } else {
            iconView.setImageResource(leftBar.getColor());
        }
    }

    public void showMarker() {
        marker.setVisibility(VISIBLE);
    }

    public void hideMarker() {
        marker.setVisibility(GONE);
    }

    public void showNumberMarker(int number) {
        // For example, 5 shows "5" and 150 shows "99+". Zero or a negative number still sets the
        // text but hides the badge.
        numberMarker.setText(number > 99 ? "99+" : String.valueOf(number));
        numberMarker.setVisibility(number > 0 ? VISIBLE : GONE);
    }

    public void hideNumberMarker() {
        numberMarker.setVisibility(GONE);
    }
}
