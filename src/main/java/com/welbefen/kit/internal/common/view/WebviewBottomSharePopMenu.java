/*
 * Builds a full-width popup of share and page actions shown at the bottom of a web view, laid out
 * as pages of four-column grids inside a horizontally paged view with a row of dot indicators. The
 * item list comes either from a fixed default set (when the constructor gets null) or from a JSON
 * array whose entries become built-in share items or custom items. Tapping an item either sends an
 * integer message to the Handler given through setHandler or, for custom items, passes the item's
 * key to every pop listener registered on the WebManager, and then closes the popup. setHandler
 * must be called before any non-custom item is tapped, because those branches call the handler
 * directly.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant.ShareAppInfo_Type;
import com.welbefen.kit.internal.common.bean.ShareAppInfo;
import com.welbefen.kit.internal.common.view.adapter.AppShareViewPagerAdapter;
import com.welbefen.kit.internal.common.view.adapter.SharePlatformAdapter;
import com.welbefen.kit.ui.web.WebManager;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Suppresses the deprecation warnings raised by calls such as Resources.getDrawable(int) in the
 * constructor.
 */
@SuppressWarnings(value = {"deprecation"})
public class WebviewBottomSharePopMenu extends PopupWindow {

    public static final String SHARECHAT = "sharePeople";

    public static final String SHARECIRCLE = "shareWork";

    public static final String COPYLINK = "copy";

    public static final String COLLECTIONLINK = "fav_link";

    public static final String OPENBYBROWSER = "onSafari";

    public static final String FONTSIZE = "fontStyle";

    private Context mContext;

    private View contentView;

    // Pager pages in order: a transparent blank page, one grid per entry of pagedAppInfos, then a
    // second blank page, so grid page n sits at pager index n + 1.
    private List<View> appPageViews = new ArrayList<View>();

    private WrapContentHeightViewPager viewPager;

    // One dot per entry of appPageViews at the same index, including GONE dots for the two blank
    // pages.
    private List<ImageView> appPointViews = new ArrayList<ImageView>();

    private LinearLayout share_app_panel_dot;

    private LinearLayout ll_share_container;

    // With at most 8 items per page, four columns give each page at most two rows.
    private static final int columnNum = 4;

    // Items grouped by page; built by prepareShareAppData and read by prepareShareAppViews, so it
    // must be filled first.
    private List<List<ShareAppInfo>> pagedAppInfos;

    private WebManager manager;

    // Stays null until setHandler is called; every non-custom click branch sends its message
    // through it.
    private Handler handler = null;

    // appInfo is either null for the default item set, or a JSON array string describing the
    // items.
    public WebviewBottomSharePopMenu(Context context, String appInfo) {
        mContext = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.mx_webview_bottom_share_menu, null);
        manager = MXUIEngine.getInstance().getWebManager();
        // viewPager and share_app_panel_dot are looked up before prepareShareAppViews runs, since
        // that method fills both.
        viewPager = (WrapContentHeightViewPager)contentView.findViewById(R.id.app_share_panel_flipper);
        share_app_panel_dot = (LinearLayout)contentView.findViewById(R.id.share_app_panel_dot);
        // Data must be prepared before the views, because the view step loops over pagedAppInfos.
        prepareShareAppData(appInfo);
        prepareShareAppViews();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_webview_bottom_panel));
    }

    // Turns each page of items into a grid, wraps the grids with blank pages, builds matching
    // dots, and wires paging so the user is bounced back from either blank page.
    private void prepareShareAppViews() {

        // Blank pages at both ends let the pager bounce back to the first/last real page
        View blankPage = new View(mContext);
        blankPage.setBackgroundColor(Color.TRANSPARENT);
        appPageViews.add(blankPage);

        // Data page i becomes pager page i + 1, because of the blank page already added at index
        // 0.
        for (int i = 0; i < pagedAppInfos.size(); i++) {
            NoScrollGridView grid = new NoScrollGridView(mContext);
            // Declared final so each grid's click listener keeps its own page's list; the click
            // position is an index into this page only.
            final List<ShareAppInfo> datas = pagedAppInfos.get(i);
            //add the datas.
            grid.setAdapter(new SharePlatformAdapter(mContext, datas));
            grid.setNumColumns(columnNum);
            grid.setBackgroundColor(Color.TRANSPARENT);
            grid.setHorizontalSpacing(1);
            grid.setVerticalSpacing(1);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setCacheColorHint(0);
            grid.setPadding(0, 10, 0, 10);
            // A transparent selector and cache hint keep the grid free of the default pressed
            // highlight over the transparent background.
            grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            grid.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            grid.setGravity(Gravity.CENTER);
            appPageViews.add(grid);

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                    ShareAppInfo_Type appType = datas.get(position).getAppType();
                    // Each built-in type maps to a fixed message code 0 to 4 or 6 to 11 read by
                    // the handler's owner; no branch here sends code 5.
                    switch (appType) {
                        case SHARETO_FRIENDS:
                            handler.sendEmptyMessage(0);
                            dismiss();
                            break;
                        case SHARETO_CIRCLE:
                            handler.sendEmptyMessage(1);
                            dismiss();
                            break;
                        case COPY_LINK:
                            handler.sendEmptyMessage(2);
                            dismiss();
                            break;
                        case OPEN_IN_BROWSER:
                            handler.sendEmptyMessage(3);
                            dismiss();
                            break;
                        case ADJUST_FONTSIZE:
                            handler.sendEmptyMessage(4);
                            dismiss();
                            break;
                        case CUSTOM_TYPE:
                            // Custom items are not sent through the handler; instead every
                            // non-null registered listener receives the item's key taken from the
                            // JSON, and a null or empty listener list just closes the popup.
                            List<WebManager.WebViewPopListener> popListenerList = manager.getPopListenerList();
                            if (popListenerList != null && !popListenerList.isEmpty()) {
                                for (WebManager.WebViewPopListener popListener : popListenerList) {
                                    if (popListener != null) {
                                        popListener.onPopItemClickListener(datas.get(position).getKey());
                                    }
                                }
                            }
                            dismiss();
                            break;
                        case COLLECTION_LINK:
                            handler.sendEmptyMessage(6);
                            dismiss();
                            break;
                        case SHARETO_WX:
                            handler.sendEmptyMessage(7);
                            dismiss();
                            break;
                        case SHARETO_WXCIRCLE:
                            handler.sendEmptyMessage(8);
                            dismiss();
                            break;
                        case SHARETO_WB:
                            handler.sendEmptyMessage(9);
                            dismiss();
                            break;
                        case SHARETO_QQ:
                            handler.sendEmptyMessage(10);
                            dismiss();
                            break;
                        case SHARETO_QQZONE:
                            handler.sendEmptyMessage(11);
                            dismiss();
                            break;
                        // Any other type leaves the popup open.
                        default:
                            break;
                    }
                }
            });
        }

        View blankPageLast = new View(mContext);
        blankPageLast.setBackgroundColor(Color.TRANSPARENT);
        appPageViews.add(blankPageLast);

        appPointViews = new ArrayList<ImageView>();
        // Dot i matches page i; the first and last dots belong to the blank pages and are hidden,
        // and dot 1 starts selected to match setCurrentItem(1) below.
        for (int i = 0; i < appPageViews.size(); i++) {
            ImageView view = new ImageView(mContext);
            view.setBackgroundResource(R.drawable.mx_d1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 10;
            params.rightMargin = 10;
            params.width = 8;
            params.height = 8;
            share_app_panel_dot.addView(view, params);
            if (i == 0 || i == appPageViews.size() - 1) {
                view.setVisibility(View.GONE);
            }
            if (i == 1) {
                view.setBackgroundResource(R.drawable.mx_d2);
            }
            appPointViews.add(view);
        }

        // The count includes the two hidden dots, so the indicator only shows with seven or more
        // grid pages; the default set gives 2 grids plus 2 blanks, 4 dots, so it stays hidden.
        if (share_app_panel_dot.getChildCount() <= 8) {
            share_app_panel_dot.setVisibility(View.GONE);
        }

        viewPager.setAdapter(new AppShareViewPagerAdapter(appPageViews));
        // Opens on the first real grid instead of the leading blank page.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                drawAppPoint(i);
                if (appPageViews == null || appPageViews.size() == 0) {
                    return;
                }

                // Landing on a blank page snaps back to its neighbour: with two grids the pages
                // are 0 to 3, so selecting 3 moves to 2 and selecting 0 moves to 1, and the
                // neighbour's dot is lit again.
                if (i == appPointViews.size() - 1 || i == 0) {
                    if (i == 0) {
                        viewPager.setCurrentItem(i + 1);
                        appPointViews.get(1).setBackgroundResource(R.drawable.mx_d2);
                    }
                    else {
                        viewPager.setCurrentItem(i - 1);
                        appPointViews.get(i - 1).setBackgroundResource(R.drawable.mx_d2);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // Lights dot index with mx_d2 and resets every other dot from 1 upward to mx_d1; dot 0 is
    // skipped since it stays hidden. For index 2, dot 2 is lit and dots 1 and 3 are reset.
    private void drawAppPoint(int index) {
        for (int i = 1; i < appPointViews.size(); i++) {
            if (index == i) {
                appPointViews.get(i).setBackgroundResource(R.drawable.mx_d2);
            }
            else {
                appPointViews.get(i).setBackgroundResource(R.drawable.mx_d1);
            }
        }
    }

    // Fills pagedAppInfos with pages of at most 8 items; the item order set here is the order
    // shown in the grids.
    private void prepareShareAppData(String appInfo) {
        pagedAppInfos = new ArrayList<List<ShareAppInfo>>();
        // Null input gives two fixed pages, the first with 8 share items and the second with 3
        // page actions.
        if (appInfo == null) {
            pagedAppInfos.clear();
            List<ShareAppInfo> originAppInfoList = new ArrayList<ShareAppInfo>();
            // Icons are passed as Universal Image Loader drawable-scheme strings wrapping the
            // resource id, so the adapter can load local resources and URLs the same way.
            originAppInfoList.add(new ShareAppInfo(ShareAppInfo_Type.SHARETO_FRIENDS, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.mx_shareto_friends),
                    mContext.getResources().getString(R.string.mx_shareto_friends)));
            originAppInfoList.add(new ShareAppInfo(ShareAppInfo_Type.SHARETO_CIRCLE, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.mx_shareto_circle),
                    mContext.getResources().getString(R.string.mx_shareto_circle)));
            originAppInfoList.add(new ShareAppInfo(ShareAppInfo_Type.SHARETO_WX, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.umeng_socialize_wechat),
                    mContext.getResources().getString(R.string.mx_shareto_wx)));
            originAppInfoList.add(new ShareAppInfo(ShareAppInfo_Type.SHARETO_WXCIRCLE, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.umeng_socialize_wxcircle),
                    mContext.getResources().getString(R.string.mx_shareto_wxcircle)));
            originAppInfoList.add(new ShareAppInfo(ShareAppInfo_Type.SHARETO_WB, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.umeng_socialize_sina),
                    mContext.getResources().getString(R.string.mx_shareto_wb)));
            originAppInfoList.add(new ShareAppInfo(ShareAppInfo_Type.SHARETO_QQ, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.umeng_socialize_qq),
                    mContext.getResources().getString(R.string.mx_shareto_qq)));
            originAppInfoList.add(new ShareAppInfo(ShareAppInfo_Type.SHARETO_QQZONE, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.umeng_socialize_qzone),
                    mContext.getResources().getString(R.string.mx_shareto_qqzone)));
            originAppInfoList.add(new ShareAppInfo(ShareAppInfo_Type.COPY_LINK, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.umeng_socialize_copy),
                    mContext.getResources().getString(R.string.mx_readerapp_alert_copy_link)));
            pagedAppInfos.add(originAppInfoList);

            List<ShareAppInfo> secondappInfoList = new ArrayList<ShareAppInfo>();
            secondappInfoList.add(new ShareAppInfo(ShareAppInfo_Type.COLLECTION_LINK, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.umeng_socialize_fav),
                    mContext.getResources().getString(R.string.mx_readerapp_alert_collection)));
            secondappInfoList.add(new ShareAppInfo(ShareAppInfo_Type.OPEN_IN_BROWSER, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.umeng_socialize_copyurl),
                    mContext.getResources().getString(R.string.mx_readerapp_alert_open_browser)));
            secondappInfoList.add(new ShareAppInfo(ShareAppInfo_Type.ADJUST_FONTSIZE, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.umeng_socialize_ynote),
                    mContext.getResources().getString(R.string.mx_readerapp_alert_browser_font_size)));
            pagedAppInfos.add(secondappInfoList);
        }
        else {
            pagedAppInfos.clear();
            try {
                List<ShareAppInfo> originAppInfoList = new ArrayList<ShareAppInfo>();
                // Each array entry must be an object with a "key" string; getString throws
                // JSONException when a field is missing.
                JSONArray popMenuArray = new JSONArray(appInfo);
                for (int i = 0; i < popMenuArray.length(); i++) {
                    String key = popMenuArray.getJSONObject(i).getString("key");
                    // The key "socialShare" expands into five built-in share items rather than one
                    // entry.
                    if (TextUtils.equals(key, "socialShare")) {
                        originAppInfoList.add(new ShareAppInfo(ShareAppInfo_Type.SHARETO_WX, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.umeng_socialize_wechat),
                                mContext.getResources().getString(R.string.mx_shareto_wx)));
                        originAppInfoList.add(new ShareAppInfo(ShareAppInfo_Type.SHARETO_WXCIRCLE, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.umeng_socialize_wxcircle),
                                mContext.getResources().getString(R.string.mx_shareto_wxcircle)));
                        originAppInfoList.add(new ShareAppInfo(ShareAppInfo_Type.SHARETO_WB, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.umeng_socialize_sina),
                                mContext.getResources().getString(R.string.mx_shareto_wb)));
                        originAppInfoList.add(new ShareAppInfo(ShareAppInfo_Type.SHARETO_QQ, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.umeng_socialize_qq),
                                mContext.getResources().getString(R.string.mx_shareto_qq)));
                        originAppInfoList.add(new ShareAppInfo(ShareAppInfo_Type.SHARETO_QQZONE, ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.umeng_socialize_qzone),
                                mContext.getResources().getString(R.string.mx_shareto_qqzone)));
                    }
                    else {
                        // Any other key becomes a custom item, which also needs "icon" and
                        // "title"; the icon string is kept as given, unlike the drawable-scheme
                        // icons of built-in items.
                        ShareAppInfo shareAppInfo = new ShareAppInfo();
                        shareAppInfo.setAppType(ShareAppInfo_Type.CUSTOM_TYPE);
                        shareAppInfo.setKey(key);
                        shareAppInfo.setAppicon(popMenuArray.getJSONObject(i).getString("icon"));
                        shareAppInfo.setAppName(popMenuArray.getJSONObject(i).getString("title"));
                        originAppInfoList.add(shareAppInfo);
                    }
                }
                // Split the items into pages of at most 8
                List<ShareAppInfo> finalAppInfoList = null;
                int count = 0;
                // Trace with 11 items: indexes 0 to 7 fill a page and count reaching 8 adds it and
                // resets; indexes 8 to 10 start a new page, which is added at the last index,
                // giving pages of 8 and 3. An empty array adds no page.
                for (int index = 0; index < originAppInfoList.size(); index++) {
                    if (count == 0) {
                        finalAppInfoList = new ArrayList<ShareAppInfo>();
                    }
                    if (count < 8 && finalAppInfoList != null) {
                        finalAppInfoList.add(originAppInfoList.get(index));
                        count++;
                    }
                    // This reads as count == 8 or (last item and page not empty), since && binds
                    // tighter than ||; a full page at the last index is added once by the first
                    // test.
                    if (count == 8 || index == originAppInfoList.size() - 1 && !finalAppInfoList.isEmpty()) {
                        pagedAppInfos.add(finalAppInfoList);
                        count = 0;
                    }

                }
            }
            catch (JSONException e) {
                // Pages are only added after every entry parses, so any parse error leaves
                // pagedAppInfos empty and the popup shows only the two blank pages.
                e.printStackTrace();
            }
        }

    }

    // Receives the message codes sent by the item clicks; the handler's owner decides what each
    // code does.
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
