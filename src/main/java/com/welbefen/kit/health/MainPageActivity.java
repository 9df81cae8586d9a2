/*
 * Shows a user's health home page: a pull-to-zoom header with a cover image and avatar above a
 * line chart of daily step counts, switchable between the last seven days and the whole monthly
 * list. onCreate builds the views, then initData reads the launch extras to decide whether the
 * page belongs to the signed-in user, and getMainPageInfos fetches the page data, which fills
 * monthlyStepLists, the avatar and the cover, and draws the week chart. Chart data flows from
 * initChartData through getLineData to showChart and setXYAxisValues, with showCurrentStep
 * printing the newest value. On the owner's own page, tapping the cover starts a camera or album
 * pick, which onActivityResult turns into a rotated, square-cropped file that selectedImagePath
 * uploads as the new cover.
 */
package com.welbefen.kit.health;

import com.welbefen.kit.internal.BaseActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.health.bean.HealthMainPageInfo;
import com.welbefen.kit.health.http.HealthService;
import com.welbefen.kit.health.utils.DateUtils;
import com.welbefen.kit.health.utils.LanguageUtils;
import com.welbefen.kit.health.view.CustomBlurBitmap;
import com.welbefen.kit.health.view.CustomMarkerView;
import com.welbefen.kit.health.view.PullToZoomScrollViewEx;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.RoundImageView;
import com.soundcloud.android.crop.Crop;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Activity behind the page; targetFile, isSelectImage and the path saved in MXContext carry the
 * cover-change flow across the camera, gallery and crop round trips.
 */
public class MainPageActivity extends BaseActivity {

    /**
     * Request codes for the camera and gallery launches; onActivityResult switches on them
     * together with Crop.REQUEST_CROP, so all three must stay distinct.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 12;
    private static final int REQUEST_CODE_IMAGE_PIC = 14;
    private ToggleButton mSwithDate;
    private TextView mTvSteps;
    private TextView mTvStepsMine;
    private TextView mTvStepsOthers;
    private TextView mTvTitle;
    private TextView mTvTopContent;
    private ImageButton mBtnBack;
    private PullToZoomScrollViewEx mScrollView;
    private View mEmptyView;
    private LineChart mLineChart;
    private ImageView mIvBlurView;
    private ImageView mIvOrginView;
    private RoundImageView mIvAvatar;
    private LinearLayout mLlHeadLayout;
    /**
     * True when the cover change came from the album, false when it came from the camera; only the
     * album flow reopens the gallery after a cancelled crop.
     */
    private boolean isSelectImage = false;
    /**
     * Empty file in the kit cache root that the camera writes into and the crop overwrites;
     * ready() replaces it on each pick.
     */
    private File targetFile = null;
    /**
     * Id of the user whose page is shown, from the launch extras; -1 when the extra is missing.
     */
    private int mUseId;
    private String mRange;
    /**
     * Daily step counts from the server, plotted in order so that the last entry lands on today's
     * label; stays empty until the request succeeds.
     */
    private List<Integer> monthlyStepLists = new ArrayList<Integer>();
    /**
     * Inflated cover layout, kept so that initData can attach the change-background click to it.
     */
    private View zoomView;

    /**
     * Launch helper; the three extra keys must match the ones initData reads back.
     */
    public static void startMainPageActivity(Context context, int userId, String userName, boolean isFirstPlace) {
        Intent intent = new Intent(context, MainPageActivity.class);
        intent.putExtra("health_main_page_user_id", userId);
        intent.putExtra("health_main_page_user_name", userName);
        intent.putExtra("health_main_page_is_first_place", isFirstPlace);
        context.startActivity(intent);

    }


    /**
     * loadViewForCode must run before initData, which uses the toggle, step labels, head layout
     * and zoomView found there; initData must in turn run before getMainPageInfos, because it sets
     * mUseId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        mScrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
        loadViewForCode();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenHeight = localDisplayMetrics.heightPixels;
        int mScreenWidth = localDisplayMetrics.widthPixels;
        // The header is full screen width and half the screen height, e.g. 1080 by 960 px on a
        // 1080x1920 screen; onConfigurationChanged repeats this.
        LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth, mScreenHeight / 2);
        mScrollView.setHeaderLayoutParams(localObject);
        mScrollView.setParallax(false);

        mLineChart = (LineChart) findViewById(R.id.lineChart);
        mTvSteps = (TextView) findViewById(R.id.tv_activity_main_steps);
        mBtnBack = (ImageButton) findViewById(R.id.mx_health_header_left);
        mTvTitle = (TextView) findViewById(R.id.mx_health_header_title);

        mTvTopContent = (TextView) findViewById(R.id.tv_activity_main_page_top_content);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainPageActivity.this.finish();
            }
        });

        initData();
        getMainPageInfos();

    }


    /**
     * Builds the three parts of the pull-to-zoom view in code, looks up the widgets inside them
     * and seeds the cover with the bundled background and its blurred copy.
     */
    private void loadViewForCode() {
        //head view
        View headView = LayoutInflater.from(this).inflate(R.layout.mx_health_main_page_head_view, null, false);
        //Zoom View
        zoomView = LayoutInflater.from(this).inflate(R.layout.mx_health_main_page_zoom_view, null, false);
        //content View
        View contentView = LayoutInflater.from(this).inflate(R.layout.mx_health_main_page_content_view, null, false);

        mScrollView.setHeaderView(headView);
        mScrollView.setZoomView(zoomView);
        mScrollView.setScrollContentView(contentView);
        // The bundled cover is shown sharp over a blurred copy until a server or uploaded image
        // replaces both.
        Bitmap bitmapBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_health_main_page_cover);
        Bitmap bitmapBlur = CustomBlurBitmap.toBlur(bitmapBg, 10);

        // These lookups run only after the three parts are handed to the scroll view, since the
        // widgets live in those inflated layouts.
        mEmptyView = mScrollView.getRootView().findViewById(R.id.view_empty);
        mSwithDate = (ToggleButton) mScrollView.getRootView().findViewById(R.id.toggle_mx_health_page_main_page_date);
        mTvStepsMine = (TextView) mScrollView.getRootView().findViewById(R.id.tv_mx_health_main_page_steps_mime);
        mTvStepsOthers = (TextView) mScrollView.getRootView().findViewById(R.id.tv_mx_health_main_page_steps_others);
        mIvBlurView = (ImageView) mScrollView.getZoomView().findViewById(R.id.activity_main_blur_img);
        mIvOrginView = (ImageView) mScrollView.getZoomView().findViewById(R.id.activity_main_origin_img);
        mIvAvatar = (RoundImageView) mScrollView.getHeaderView().findViewById(R.id.iv_user_head);
        mLlHeadLayout = (LinearLayout) mScrollView.getHeaderView().findViewById(R.id.ll_action_button);

        mIvBlurView.setImageBitmap(bitmapBlur);
        mIvOrginView.setImageBitmap(bitmapBg);

        ((PullToZoomScrollViewEx.InternalScrollView) mScrollView.getPullRootView()).setOnScrollViewChangedListener(new PullToZoomScrollViewEx.OnScrollViewChangedListener() {
            @Override
            public void onInternalScrollChanged(int l, int t, int oldl, int oldt) {
                // fade the sharp cover as the page scrolls, revealing the blurred one
                int temp = t / 4;
                // temp is t/4 and alpha is 255 - temp*2.55, floored at 0: at t=200, temp is 50 and
                // alpha 127; from t=400 on, the sharp image is fully transparent.
                mIvOrginView.setImageAlpha(Math.max(0, (int) (255 - temp * 2.55)));
            }
        });
    }


    /**
     * Reads the launch extras and, only when a current user with an identity is cached, sets the
     * title, which step label and toggle show, and the cover click; with no such user the inflated
     * defaults stay.
     */
    private void initData() {
        mUseId = getIntent().getIntExtra("health_main_page_user_id", -1);
        String userName = getIntent().getStringExtra("health_main_page_user_name");
        boolean isFirstPlace = getIntent().getBooleanExtra("health_main_page_is_first_place", false);
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            int userId = userAccount.getCurrentIdentity().getId();
            if (mUseId == userId) {
                //current user
                mTvTitle.setText(R.string.mx_chat_health_my_home_page);
                // On the own page the week/month toggle and the mine label show, and the cover
                // becomes tappable to change the background.
                mSwithDate.setVisibility(View.VISIBLE);
                mTvStepsMine.setVisibility(View.VISIBLE);
                mTvStepsOthers.setVisibility(View.GONE);
                // Clears any click listener on the action-button row on the own page.
                mLlHeadLayout.setOnClickListener(null);
                zoomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MXDialog.Builder(MainPageActivity.this)
                                .setTitle(getString(R.string.mx_chat_health_my_home_page_change_background_image))
                                .setItems(new String[]{getString(R.string.mx_chat_health_my_home_page_take_a_picture), getString(R.string.mx_chat_health_my_home_page_select_from_phone_album)}, new
                                        DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Item 0 is the camera entry; any other item opens
                                                // the album.
                                                if (which == 0) {
                                                    selectImageFromCamera();
                                                } else {
                                                    selectImageFromAlbum(true);
                                                }
                                            }
                                        }).show();
                    }
                });

            } else {
                //other user
                mTvTitle.setText(userName + getResources().getString(R.string.mx_chat_health_others_page));
                // On another user's page the title uses the passed name, and the toggle hides, so
                // the chart stays on the week view.
                mSwithDate.setVisibility(View.GONE);
                mTvStepsMine.setVisibility(View.GONE);
                mTvStepsOthers.setVisibility(View.VISIBLE);
            }
            // isFirstPlace picks one of two top banner texts by whose page this is; when false,
            // the banner keeps its layout text.
            if (isFirstPlace) {
                if (mUseId == userAccount.getCurrentIdentity().getId()) {
                    mTvTopContent.setText(R.string.mx_chat_health_my_home_take_cover_me);
                } else {
                    mTvTopContent.setText(R.string.mx_chat_health_my_home_take_cover);
                }
            }

        }


    }

    /**
     * Requests month-range page data for mUseId, then wires the toggle; the toggle listener is set
     * at once, whatever the request's outcome.
     */
    private void getMainPageInfos() {
        mRange = "month";
        HealthService healthService = new HealthService();
        healthService.getMainPageInfos(mUseId, mRange, new WBViewCallBack(this, true, getString(R.string.mx_warning_dialog_title), getString(R.string
                .mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object object) {
                super.success(object);
                // On success the chart replaces the empty view before any field of the response is
                // read.
                mLineChart.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                HealthMainPageInfo healthMainPageInfo = (HealthMainPageInfo) object;
                if (object != null) {
                    // Replaces the list with the server's steps; both the week and month views are
                    // cut from this list.
                    monthlyStepLists = healthMainPageInfo.getSteps();
                }
                // A null response leaves both image paths null, so only the chart update runs.
                String avatarPath = healthMainPageInfo != null ? healthMainPageInfo.getAvatar_url() : null;
                if (avatarPath != null && !"".equals(avatarPath)) {
                    // Avatar and cover paths are relative and get the configured server host in
                    // front.
                    String avatarUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + avatarPath;
                    ImageLoader.getInstance().displayImage(avatarUrl, mIvAvatar, Constant.AVATAR_OPTIONS, Constant.animateFirstListener);
                }
                String imagePath = healthMainPageInfo != null ? healthMainPageInfo.getImage_url() : null;
                if (imagePath != null && !"".equals(imagePath)) {
                    String imageUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + imagePath;
                    UserToken userToken = null;
                    try {
                        // Token lookup can throw; a failure leaves userToken null, so the cover
                        // load is skipped and the current cover stays.
                        userToken = MXPreferenceEngine.getInstance(mContext).getUserToken();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    if (userToken != null) {
                    // The cover URL carries the access token as the mx_token query parameter.
                    String imageMxUrl = imageUrl + "?mx_token=" + userToken.getAccess_token();
                    ImageLoader.getInstance().displayImage(imageMxUrl, mIvOrginView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                            // The loaded cover replaces the sharp image and a blurred copy
                            // replaces the blur layer, so the scroll fade keeps revealing a
                            // matching background.
                            mIvOrginView.setImageBitmap(bitmap);
                            Bitmap bitmapBlur = CustomBlurBitmap.toBlur(bitmap, 10);
                            mIvBlurView.setImageBitmap(bitmapBlur);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                    }
                }
                // The first draw is always the week view, whatever the toggle state.
                initChartData(DateType.WEEK);
                mLineChart.invalidate();
            }


            @Override
            public void failure(MXError error) {
                super.failure(error);
                // On failure the empty view takes the chart's place.
                mEmptyView.setVisibility(View.VISIBLE);
                mLineChart.setVisibility(View.GONE);
            }
        });

        mSwithDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the whole monthly list and unchecked the last seven days;
                // invalidate redraws with the new data.
                if (isChecked) {
                    initChartData(DateType.MONTH);
                } else {
                    initChartData(DateType.WEEK);
                }
                mLineChart.invalidate();
            }
        });
    }

    /**
     * Builds the data for the chosen range, hands it to the chart and shows the latest value; the
     * week uses seven labels, the month as many labels as list entries.
     */
    private void initChartData(DateType dateType) {
        LineData data = null;
        if (dateType == DateType.WEEK) {
            data = getLineData(7, getWeekSteps());
        } else if (dateType == DateType.MONTH) {

            data = getLineData(monthlyStepLists.size(), monthlyStepLists);
        }
        showChart(mLineChart, data, dateType, -1);
        showCurrentStep(data, dateType);
    }


    /**
     * Takes the last seven entries of the monthly list, oldest first; a null or empty list returns
     * null, which getLineData turns into an empty set. The list needs at least seven entries,
     * because the loop starts at size - 7.
     */
    private List<Integer> getWeekSteps() {
        if (monthlyStepLists == null || monthlyStepLists.size() == 0) {

            return null;
        }
        List<Integer> list = new ArrayList<>();
        for (int i = monthlyStepLists.size() - 7; i < monthlyStepLists.size(); i++) {
            list.add(monthlyStepLists.get(i));
        }
        return list;
    }

    /**
     * Applies fixed chart styling: no borders, grid background or description, and touch on for
     * the marker while drag, scale and pinch zoom stay off.
     */
    private void showChart(final LineChart lineChart, final LineData lineData, DateType dateType, int color) {

        lineChart.setDrawBorders(false);
        lineChart.setNoDataText(null);
        lineChart.setDescription(null);
        lineChart.setNoDataTextDescription(null);
        // enable / disable grid background
        lineChart.setDrawGridBackground(false);
        lineChart.setGridBackgroundColor(Color.rgb(77, 192, 148) & 0x70FFFFFF);
        // enable touch gestures
        lineChart.setTouchEnabled(true);

        // enable scaling and dragging
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(false);
        lineChart.setData(lineData);

        // The marker view pops up over a touched point; touch stays enabled for it even though
        // drag and scale are off.
        CustomMarkerView mv = new CustomMarkerView(this, R.layout.custom_main_page_marker_view);
        mv.setPadding(10, 0, 10, 0);
        lineChart.setMarkerView(mv);

        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });


        Legend l = lineChart.getLegend();
        l.setEnabled(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(7f);
        l.setTextColor(Color.WHITE);
        setXYAxisValues(lineChart, lineData, dateType);
    }

    /**
     * Styles the axes: white x labels at the bottom, both y axes with no labels, grid or line, and
     * a dashed 10000-step limit line on the right axis.
     */
    private void setXYAxisValues(LineChart lineChart, LineData lineData, DateType dateType) {
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        xAxis.setTextColor(Color.rgb(255, 255, 255));
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setSpaceBetweenLabels(0);

        if (dateType == DateType.MONTH) {
            // The month view draws every fifth label (skip 4), e.g. a 30-entry list shows labels
            // at indexes 0, 5, 10 up to 25; the week view shows all seven.
            xAxis.setLabelsToSkip(4);
        } else {
            xAxis.setLabelsToSkip(0);
        }

        xAxis.setAvoidFirstLastClipping(true);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);


        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setTextColor(Color.WHITE);

        // A chart whose maximum is below 20000 gets a fixed top of 20000 on both axes, so small
        // counts don't fill the height and the 10000 line stays in view; larger maxima keep the
        // automatic range.
        if (lineChart.getYChartMax() < 20000) {
            leftAxis.setAxisMaxValue(20000);
            rightAxis.setAxisMaxValue(20000);
        }
        // The data is set again and the chart redrawn after the axis limits change.
        lineChart.setData(lineData);
        lineChart.invalidate();

        //1万步
        LimitLine llz = new LimitLine(10000, "1W");
        // Limit line at 10000 steps, drawn with 10-unit dashes and gaps, with its label at the top
        // right.
        llz.enableDashedLine(10f, 10f, 0f);
        llz.setTextSize(8f);
        llz.setTextColor(Color.rgb(77, 192, 148));
        llz.setLineColor(Color.rgb(77, 192, 148));
        llz.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);

        // limit lines are drawn behind data (and not on top)
        rightAxis.addLimitLine(llz);
        rightAxis.setDrawLimitLinesBehindData(true);
    }

    /**
     * Builds x labels for count days ending today and pairs them with steps as entries at x
     * indexes 0, 1, 2 and so on; the labels come from date arithmetic, not from the step data.
     */
    private LineData getLineData(int count, List<Integer> steps) {
        ArrayList<String> xVals = new ArrayList<String>();

        try {
            // 获取日期
            SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd");
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd");
            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            // countD is the day of month of the first label (today minus 6 for the week, minus 29
            // otherwise) and may be zero or negative; Calendar's lenient set then rolls back into
            // the previous month. currentD is the day after it.
            int countD = (count == 7 ? calendar1.get(Calendar.DAY_OF_MONTH) - 6 : calendar1.get(Calendar.DAY_OF_MONTH) - 29);
            int currentD = (count == 7 ? calendar1.get(Calendar.DAY_OF_MONTH) - 5 : calendar1.get(Calendar.DAY_OF_MONTH) - 28);
            calendar1.set(Calendar.DATE, countD);
            calendar2.set(Calendar.DATE, currentD);
            String start = dateFormat.format(calendar1.getTime());
            String current = dateFormat.format(calendar2.getTime());
            String currentDay = dateFormat2.format(calendar1.getTime());
            // currentDayInt is the first label's real day of month, and the counter j starts one
            // below it.
            int currentDayInt = Integer.parseInt(currentDay);
            String startStart = start.substring(0, start.indexOf("/"));
            String currentStart = current.substring(0, current.indexOf("/"));
            int currentStartInt = Integer.parseInt(startStart);
            int j = Integer.parseInt(currentDay) - 1;
            // isMonth is true when the first label's day is the last of its month, because the
            // next day then falls in a different month.
            boolean isMonth = !startStart.equals(currentStart);
            for (int i = 0; i < count; i++) {
                j++;
                if (i == 0) {
                    //1/01
                    if (LanguageUtils.isChinseSystem(MainPageActivity.this)) {
                        // The first label carries the month: on a Chinese system it is the month
                        // number, the localized month word and the day; otherwise it is only
                        // DateUtils' short form of the month.
                        xVals.add(currentStartInt + getResources().getString(R.string.mx_chat_health_my_home_page_month) + j);
                    } else {
                        xVals.add(DateUtils.getMonthSortHand(currentStartInt));
                    }
                    // In either view, restart the counter after a month-end first label, so the
                    // next label reads 1 instead of 32.
                    if (isMonth) {
                        j = 0;
                    }
                } else {
                    //02
                    xVals.add(j + "");
                    // wrap the day counter at the end of the month
                    if (j == currentDayInt - countD) {
                        // The bound currentDayInt - countD equals the previous month's length when
                        // countD is zero or below, and 0 (never reached) otherwise. On March 3
                        // with a 28-day February the week gets countD -3, first day Feb 25 and
                        // bound 28, so the labels run from the month label for the 25th through
                        // 26, 27, 28, 1, 2, 3.
                        j = 0;
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or format failure is printed, and the labels built so far are kept.
            e.printStackTrace();
        }


        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        // Each step count becomes an entry whose x index is its list position; null or empty steps
        // give an empty set.
        if (steps != null) {
            if (steps.size() != 0) {
                for (int i = 0; i < steps.size(); i++) {

                    int val = steps.get(i);
                    yVals1.add(new Entry(val, i));
                }
            }
        }


        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals1, null);
        // White line and dots with a light fill below; the highlight color is transparent, so a
        // touch shows only the marker.
        set1.setLineWidth(1.75f);
        set1.setCircleSize(2f);
        set1.setColor(Color.WHITE);
        set1.setCircleColor(Color.WHITE);
        set1.setValueTextColor(Color.WHITE);
        set1.setHighlightEnabled(true);
        set1.setHighLightColor(Color.TRANSPARENT);
        set1.setDrawFilled(true);
        set1.setFillColor(Color.rgb(245, 245, 245));

        // create a data object with the datasets

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1);
        ArrayList<String> strings = new ArrayList<String>();

        // With no monthly data at all the labels are dropped too, so the chart holds neither
        // labels nor entries.
        if (monthlyStepLists == null || monthlyStepLists.size() == 0) {
            xVals = strings;
        }
        LineData data = new LineData(xVals, dataSets);
        data.setDrawValues(false);

        return data;
    }

    /**
     * Shows the y value at index 6, the newest day, in the week view, or at index 29 in the month
     * view, which is the last entry when the monthly list has 30 items.
     */
    private void showCurrentStep(LineData lineData, DateType dateType) {
        ILineDataSet data = lineData.getDataSetByIndex(0);
        if (dateType == DateType.MONTH) {
            mTvSteps.setText((int) data.getYValForXIndex(29) + "");
        } else {
            mTvSteps.setText((int) data.getYValForXIndex(6) + "");
        }
    }

    /**
     * Camera flow: marks the pick as camera, prepares a fresh target file, records its path in
     * MXContext for onActivityResult, and asks a camera app to write the photo into that file.
     */
    private void selectImageFromCamera() {
        isSelectImage = false;
        ready();
        // A null targetFile means ready() has not created a file, for example because storage was
        // not mounted, so nothing is launched.
        if (targetFile == null) {
            return;
        }
        MXContext.getInstance().saveConversationPicPath(targetFile.getAbsolutePath());
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Save pictures in SD card path with Uri tell camera apps
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));
        startActivityForResult(intentFromCapture, REQUEST_CODE_TAKE_PICTURE);
    }

    /**
     * Album flow: the same file preparation as the camera, then the kit gallery opens for a single
     * image with image editing off; the chosen path comes back as the single_path extra.
     */
    public void selectImageFromAlbum(boolean isNeedCrop) {
        isSelectImage = true;
        ready();
        if (targetFile == null) {
            return;
        }
        MXContext.getInstance().saveConversationPicPath(targetFile.getAbsolutePath());
        Intent intentImage = new Intent(MainPageActivity.this, GalleryActivity.class);
        intentImage.putExtra("is_multi_select", false);
        intentImage.putExtra("MX_NO_IMAGEEDIT", true);
        startActivityForResult(intentImage, REQUEST_CODE_IMAGE_PIC);
    }

    /**
     * Replaces targetFile with a new empty file in the kit cache root, named by the current time
     * in milliseconds, deleting the previous one first; when external storage is not mounted it
     * returns without touching targetFile.
     */
    public void ready() {
        // Determine whether there is SD card status of supply, have to return to the prompt
        // And there is no SD card type application directory does not exist ()
        if (!Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return;
        }

        if (targetFile != null) {
            targetFile.delete();
        }
        targetFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), System.currentTimeMillis() + "");
        try {
            targetFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the cropped file and uploads it as the cover; no request is made when the file can't
     * be decoded. On success the decoded bitmap and a blurred copy replace the cover; on failure
     * the bitmap is recycled before the base failure handling.
     */
    public void selectedImagePath(final String images) {
        final Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + images);
        if (bitmap == null) {
            return;
        }
        HealthService healthService = new HealthService();
        healthService.uploadMainPageBg(images, new WBViewCallBack(MainPageActivity.this, true, getString(R.string
                .mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object object) {

                mIvOrginView.setImageBitmap(bitmap);
                Bitmap bitmapBlur = CustomBlurBitmap.toBlur(bitmap, 10);
                mIvBlurView.setImageBitmap(bitmapBlur);
                WBSysUtils.toast(MainPageActivity.this, getString(R.string.mx_tip_handle_success), Toast.LENGTH_SHORT);
            }

            @Override
            public void failure(MXError error) {
                bitmap.recycle();
                super.failure(error);
            }
        });

    }

    /**
     * Drives the cover-change chain: a camera or album result is rotated upright, written to the
     * saved target path and sent to a square crop in place; the crop result then uploads that
     * path. The path is read back from MXContext, where the pick methods saved it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PICTURE:
                case REQUEST_CODE_IMAGE_PIC:
                case Crop.REQUEST_CROP:
                    String imagePath = MXContext.getInstance().getConversationPicPath();
                    Bitmap bitmap = null;
                    // The camera photo is rewritten at the same path after rotating by the degree
                    // ImageUtil reads from the file.
                    if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                        isSelectImage = false;
                        bitmap = ImageLoader.getInstance().loadImageSync("file://" + imagePath);
                        if (bitmap == null) {
                            return;
                        }

                        ImageUtil.compressBmpToFile(ImageUtil.rotateBitmapByDegree(bitmap, ImageUtil.getBitmapDegree(imagePath)), imagePath);
                        // Crop writes over its own input, so the uploaded file is the square crop
                        // of the rotated photo.
                        Crop.of(Uri.fromFile(new File(imagePath)), Uri.fromFile(new File(imagePath))).asSquare().start(this);
                    }
                    if (requestCode == REQUEST_CODE_IMAGE_PIC) {
                        String path = data.getStringExtra("single_path");
                        // An empty gallery pick breaks out of the switch and still reaches
                        // super.onActivityResult; a decode failure below returns before it.
                        if (path == null || "".equals(path)) {
                            break;
                        }
                        isSelectImage = true;
                        bitmap = ImageLoader.getInstance().loadImageSync("file://" + path);
                        if (bitmap == null) {
                            return;
                        }

                        ImageUtil.compressBmpToFile(ImageUtil.rotateBitmapByDegree(bitmap, ImageUtil.getBitmapDegree(path)), imagePath);
                        // The rotated copy goes into the target file and is cropped in place, so the
                        // album file keeps its content.
                        Crop.of(Uri.fromFile(new File(imagePath)), Uri.fromFile(new File(imagePath))).asSquare().start(this);

                    }
                    // Upload the cropped image as the new cover
                    if (requestCode == Crop.REQUEST_CROP) {
                        selectedImagePath(imagePath);

                    }

                    break;

            }
        } else {
            // A cancelled crop in the album flow reopens the gallery so another image can be
            // picked; a cancelled crop in the camera flow just ends the flow.
            if (resultCode == RESULT_CANCELED) {
                if (requestCode == Crop.REQUEST_CROP && isSelectImage) {
                    selectImageFromAlbum(true);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A rotation or resize recomputes the header as full width by half the new screen height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenHeight = localDisplayMetrics.heightPixels;
        int mScreenWidth = localDisplayMetrics.widthPixels;
        LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth, mScreenHeight / 2);
        mScrollView.setHeaderLayoutParams(localObject);
    }

    /**
     * Chart ranges: MONTH plots the whole monthly list, WEEK its last seven entries.
     */
    private enum DateType {
        MONTH, WEEK
    }

}
