/*
 * Shows a day's step-count leaderboard: a zoomable header with a blurred cover and the leader's
 * avatar, a row for the current user, an optional list of people who liked the user, and the full
 * ranking list. onCreate reads a JSON launch parameter to choose the date and the entry mode
 * ("like", "ranking" or neither), builds the views, then sends one request to HealthService. The
 * success callback parses the "me", "like_me" and "ranking" parts into fields and then fills the
 * sections in a fixed order. Row taps open a user's main page, and taps on a praise box either
 * send a like or open the praise list. Scroll offsets drive a scale and then a fade animation on
 * the leader avatar block, using distances taken from a third of the screen height.
 */
package com.welbefen.kit.health;

import com.welbefen.kit.internal.BaseActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.health.bean.HealthPeoplePO;
import com.welbefen.kit.health.bean.HealthPraiseMsgPo;
import com.welbefen.kit.health.bean.HealthRankingMsgPO;
import com.welbefen.kit.health.http.HealthService;
import com.welbefen.kit.health.setting.HealthSettingActivity;
import com.welbefen.kit.health.utils.DateUtils;
import com.welbefen.kit.health.utils.SpUtils;
import com.welbefen.kit.health.utils.StringUtils;
import com.welbefen.kit.health.view.CustomBlurBitmap;
import com.welbefen.kit.health.view.PullToZoomScrollViewEx;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the pull-to-zoom scroll listener so that the inner scroll view reports every offset
 * change to onInternalScrollChanged, which is registered in loadViewForCode.
 */
public class RankingsActivity extends BaseActivity implements PullToZoomScrollViewEx.OnScrollViewChangedListener {

    private ImageButton leftBack;

    private TextView headerTitle;

    private ImageButton rightButton;

    private PullToZoomScrollViewEx scrollViewEx;

    /**
     * Round avatar of the entry at index 0 of rankingsList, set in fillFirstView.
     */
    private ImageView firstAvatal;

    private TextView firstText;

    /**
     * Visible only while the ranking request is pending; both callbacks hide it again.
     */
    private ProgressBar firstLoading;

    /**
     * Container that receives the single row built by fillOneselfView.
     */
    private LinearLayout oneselfLayout;

    /**
     * Container for rows of people who liked the user; it is hidden when praiseList is empty.
     */
    private LinearLayout praiseLayout;

    /**
     * Container for one row per entry of rankingsList, in server order.
     */
    private LinearLayout rankingsLayout;

    /**
     * Zoom-header image that receives the blurred cover bitmap.
     */
    private ImageView coverImg;

    /**
     * Revealed only after a non-null ranking response arrives.
     */
    private RelativeLayout top100Img;


    //条目高度（dp）
    private final int item_h = 75;
    //头像缩放比例的除数
    private final float scale_min = 8;
    private final int times = 3;
    //屏幕高度的三分之一
    private int coverImgH;
    //最顶端小图头像添加布局
    private LinearLayout firstLayout;
    //ScrollView移动图像的距离
    private float move_scale_distance;
    //透明度变化的距离
    private float move_alpha_distance;

    /**
     * Created in onCreate and used both for the ranking request and for each like request.
     */
    private HealthService service;

    /**
     * Optional app info taken from the intent; it may be null and is passed through as is to the
     * settings screen.
     */
    private MXAppInfo mxAppInfo;

    private DisplayImageOptions options;

    private String type;//排行榜的类型，ranking或like

    /**
     * Day in yyyy-MM-dd form used for the ranking request, for like requests and for the praise
     * list; it comes from the launch JSON when present, otherwise from the current date.
     */
    private String dateParam;

    /**
     * Set only when the launch type is "like"; getRankingData reads the liker's user id from it.
     */
    private HealthPraiseMsgPo healthPraiseMsgPo;

    /**
     * Set only when the launch type is "ranking"; the fill methods then show its rank and step
     * values in place of the server's values for the current user.
     */
    private HealthRankingMsgPO healthRankingMsgPO;

    /**
     * Only ever appended to by parserRanking; index 0 is treated as the leader.
     */
    private List<HealthPeoplePO> rankingsList = new ArrayList<HealthPeoplePO>();//总的排行榜列表

    private List<HealthPeoplePO> praiseList = new ArrayList<HealthPeoplePO>();//赞个我的列表

    /**
     * Never reassigned after construction; parserHealthPeoplePo fills it from the "me" object.
     */
    private HealthPeoplePO oneSelf = new HealthPeoplePO();//自己那一行

    /**
     * Unblurred cover drawn in the zoom header; its alpha is lowered as the page scrolls.
     */
    private ImageView ivOrginView;

    /**
     * Raw launch JSON string, or null when the caller passed none.
     */
    private String params;

    /**
     * The parameter is only added when non-empty, so handleIntent then falls back to today's date;
     * no app info is attached here.
     */
    public static void startRankingsActivity(Context context, String params) {
        Intent intent = new Intent(context, RankingsActivity.class);
        if (!TextUtils.isEmpty(params)) {
            intent.putExtra("ranking_param", params);
        }
        context.startActivity(intent);
    }

    /**
     * Same as the other starter, but it also attaches the app info as a serializable extra when it
     * is not null.
     */
    public static void startRankingsActivity(Context context, String params, MXAppInfo mxAppInfo) {
        Intent intent = new Intent(context, RankingsActivity.class);
        if (!TextUtils.isEmpty(params)) {
            intent.putExtra("ranking_param", params);
        }
        if (mxAppInfo != null)
            intent.putExtra("health_mx_app_info", mxAppInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: handleIntent sets type and dateParam before getRankingData
        // reads them, and the views must be found and the content inflated before listeners are
        // attached and rows are added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_health_rankings);

        // Shared by every avatar load: it caches in memory and on disk, falls back to the default
        // avatar on an empty or failed URI, and draws the image with rounded corners.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.mx_default_icon_avatar)
                .showImageOnFail(R.drawable.mx_default_icon_avatar)
                .displayer(new RoundedBitmapDisplayer(200))
                .build();

        handleIntent();
        service = new HealthService();
        findViewById();
        loadViewForCode();
        setOnListener();
        getRankingData();
    }

    /**
     * Parses the launch JSON and derives type and dateParam. For {"type":"ranking", …} it copies
     * ranking, champion fields, date and step into healthRankingMsgPO, and dateParam becomes that
     * date. Unparsable JSON leaves jo and type null, so the code takes the today branch. A missing
     * "date" or "like_date" leaves dateParam null, and getRankingData later replaces it with
     * today.
     */
    private void handleIntent() {
        mxAppInfo = (MXAppInfo) getIntent().getSerializableExtra("health_mx_app_info");
        params = getIntent().getStringExtra("ranking_param");
        if (!TextUtils.isEmpty(params)) {
            JSONObject jo = null;
            try {
                // A parse error is only logged, and jo stays null.
                jo = JSONObject.parseObject(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            type = jo != null ? jo.getString("type") : null;
            if (TextUtils.equals("like", type)) {
                //赞
                healthPraiseMsgPo = new HealthPraiseMsgPo();
                healthPraiseMsgPo.setLike_username(jo.getString("like_username"));
                healthPraiseMsgPo.setLike_avatar(jo.getString("like_avatar"));
                healthPraiseMsgPo.setLike_userid(jo.getInteger("like_userid"));
                healthPraiseMsgPo.setDate(jo.getString("like_date"));
                dateParam = healthPraiseMsgPo.getDate();
            } else if (TextUtils.equals("ranking", type)) {
                //排名
                healthRankingMsgPO = new HealthRankingMsgPO();
                healthRankingMsgPO.setRanking(jo.getInteger("ranking"));
                healthRankingMsgPO.setChampion_avatar(jo.getString("champion_avatar"));
                healthRankingMsgPO.setChampion_userid(jo.getInteger("champion_userid"));
                healthRankingMsgPO.setDate(jo.getString("date"));
                healthRankingMsgPO.setStep(jo.getInteger("step"));

                dateParam = healthRankingMsgPO.getDate();
            } else {
                // Any other or missing type shows today's leaderboard.
                dateParam = DateUtils.getCurDateTime(new SimpleDateFormat("yyyy-MM-dd"));
            }
        } else {
            dateParam = DateUtils.getCurDateTime(new SimpleDateFormat("yyyy-MM-dd"));
        }
    }

    /**
     * This no-argument private method is distinct from Activity.findViewById(int), which it calls
     * for each header view.
     */
    private void findViewById() {
        leftBack = (ImageButton) findViewById(R.id.mx_health_header_left);
        headerTitle = (TextView) findViewById(R.id.mx_health_header_title);
        rightButton = (ImageButton) findViewById(R.id.mx_health_header_right);
        scrollViewEx = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
        firstLayout = (LinearLayout) findViewById(R.id.mx_health_first);
        firstAvatal = (ImageView) findViewById(R.id.mx_health_first_avatar);
        firstText = (TextView) findViewById(R.id.mx_health_first_text);
        firstLoading = (ProgressBar) findViewById(R.id.mx_health_first_loading);

        headerTitle.setText(R.string.mx_health_app_rankings);
        // The right header button opens the settings screen (see setOnListener), so it is made
        // visible here.
        rightButton.setVisibility(View.VISIBLE);
    }

    private void setOnListener() {
        leftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RankingsActivity.this.finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the possibly null app info along as is.
                HealthSettingActivity.startHealthSettingActivity(RankingsActivity.this, mxAppInfo, null);
            }
        });
    }

    /**
     * Inflates the zoom header and the scroll content, looks up the section containers inside the
     * content, and registers this activity as the scroll listener. It then sizes the header to the
     * full screen width and a third of the screen height. The distances use integer division
     * before the float assignment. For example, with a 1920 px screen height, coverImgH is 640,
     * move_scale_distance is 640 - 213 = 427 and move_alpha_distance is 213 - 71 = 142.
     */
    private void loadViewForCode() {
        View zoomView = View.inflate(this, R.layout.mx_health_main_page_zoom_view, null);
        View contentView = View.inflate(this, R.layout.mx_health_rankings_content_layout, null);
        scrollViewEx.setZoomView(zoomView);
        scrollViewEx.setScrollContentView(contentView);
        oneselfLayout = (LinearLayout) contentView.findViewById(R.id.mx_health_oneself_layout);
        praiseLayout = (LinearLayout) contentView.findViewById(R.id.mx_health_parise_layout);
        rankingsLayout = (LinearLayout) contentView.findViewById(R.id.mx_health_rankings_layout);
        top100Img = (RelativeLayout) contentView.findViewById(R.id.mx_health_top_100_img);

        // Both images are looked up in the zoom view, not the content view.
        coverImg = (ImageView) scrollViewEx.getZoomView().findViewById(R.id.activity_main_blur_img);
        ivOrginView = (ImageView) scrollViewEx.getZoomView().findViewById(R.id.activity_main_origin_img);

        ((PullToZoomScrollViewEx.InternalScrollView) scrollViewEx.getPullRootView()).setOnScrollViewChangedListener(this);


        DisplayMetrics dm = new DisplayMetrics();        //获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        coverImgH = screenHeight / 3;
        LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(screenWidth, coverImgH);
        scrollViewEx.setHeaderLayoutParams(localObject);
        scrollViewEx.setParallax(false);
        //缩放要移动的距离
        move_scale_distance = (coverImgH - coverImgH / 3);
        //透明要移动的距离
        move_alpha_distance = (coverImgH / 3 - coverImgH / 3 / 3);

    }

    //加载封面图，模糊后显示，并保留原图
    private void getCoverImg(String url) {
        // On completion the loaded bitmap is blurred into coverImg, and the original goes to
        // ivOrginView. A failed or cancelled load changes nothing beyond what the image loader
        // itself shows.
        ImageLoader.getInstance()
                .displayImage(ImageUtil.inspectUrl(url), coverImg, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Bitmap bmp = CustomBlurBitmap.toBlur(loadedImage, 10);
                        coverImg.setImageBitmap(bmp);
                        ivOrginView.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    /**
     * Builds the request for dateParam. The locally cached step count for today is only sent when
     * the cache is from today and the requested day is today. In "like" mode the liker's id is
     * sent with isOneself false. In "ranking" mode no id is sent and isOneself is true. Otherwise
     * the id is null and isOneself is false.
     */
    private void getRankingData() {
        if (TextUtils.isEmpty(dateParam)) {
            dateParam = DateUtils.getCurDateTime(new SimpleDateFormat("yyyy-MM-dd"));
        }
        SpUtils util = null;
        util = new SpUtils(RankingsActivity.this);
        MXCurrentUser user = MXAPI.getInstance(RankingsActivity.this).currentUser();
        // The key is suffixed with the current user's id, or 0 when no user is signed in; a user
        // with id 42 reads "health_sp_today_step42".
        String result = util.getString("health_sp_today_step" + (user != null ? user.getId() : 0), StringUtils.getDefaultVal());
        // The stored value is read as index 0 holding the day and index 1 holding the step count.
        String[] reader = StringUtils.handleSpValue(result);
        String stepValue = null;
        if (TextUtils.equals(reader[0], DateUtils.getcurrentDay())) {
            stepValue = reader[1];
        }
        String userId = null;
        boolean isOneself = false;
        if (TextUtils.equals(type, "like")) {
            userId = String.valueOf(healthPraiseMsgPo.getLike_userid());
            isOneself = false;
        } else if (TextUtils.equals(type, "ranking")) {
            userId = null;
            isOneself = true;
        }
        //只有当天的数据才上传本地步数
        if (!TextUtils.equals(dateParam, DateUtils.getCurDateTime(new SimpleDateFormat("yyyy-MM-dd")))) {
            stepValue = null;
        }
        // Shown here and hidden in both callbacks, so it disappears whether the request succeeds
        // or fails.
        firstLoading.setVisibility(View.VISIBLE);
        service.getRankingPoly(dateParam, stepValue, userId, isOneself, new WBViewCallBack(this) {
            @Override
            public void success(Object o) {
                super.success(o);
                // Hidden before the null check so that a null response does not leave the spinner
                // running.
                firstLoading.setVisibility(View.GONE);
                if (o == null) {
                    return;
                }
                top100Img.setVisibility(View.VISIBLE);
                // Parsing runs before filling because fillFirstView compares oneSelf's name with
                // the first ranking entry.
                JSONObject jo = (JSONObject) o;
                parserHealthPeoplePo(oneSelf, jo.getJSONObject("me"));
                parserPraise(jo.getJSONArray("like_me"));
                parserRanking(jo.getJSONArray("ranking"));

                fillOneselfView();//处理自己一行
                fillPraiseView();
                fillRankingView();
                fillFirstView();
            }

            @Override
            public void failure(MXError mxError) {
                super.failure(mxError);
                firstLoading.setVisibility(View.GONE);
            }
        });
    }

    private void fillOneselfView() {
        if (oneSelf == null) {
            MXCurrentUser user = MXAPI.getInstance(this).currentUser();
            if (user != null) {
                oneSelf.setAvatar_url(user.getAvatarUrl());
                oneSelf.setUser_name(user.getName());
                oneSelf.setUser_id(user.getId());
            }
        }
        View view = View.inflate(this, R.layout.mx_health_rankings_item, null);
        TextView numText = (TextView) view.findViewById(R.id.mx_health_rankings_item_num);
        ImageView avatarImg = (ImageView) view.findViewById(R.id.mx_health_rankings_item_avatar);
        TextView nameText = (TextView) view.findViewById(R.id.mx_health_rankings_item_name);
        TextView rankNumText = (TextView) view.findViewById(R.id.mx_health_rankings_item_rank_num);
        LinearLayout praiseBox = (LinearLayout) view.findViewById(R.id.mx_health_rankings_item_praise_layout);
        TextView praiseNumText = (TextView) view.findViewById(R.id.mx_health_rankings_item_praise_num);
        ImageView praiseImg = (ImageView) view.findViewById(R.id.mx_health_rankings_item_praise_img);
        TextView stepCountText = (TextView) view.findViewById(R.id.mx_health_rankings_item_step_count);
        // Both tags hold the same PO; openMainPage reads it from the row, and praisePeople reads
        // it from the praise icon.
        praiseImg.setTag(oneSelf);
        view.setTag(oneSelf);

        // The self row has no position number; its rank is shown through rankNumText instead.
        numText.setVisibility(View.INVISIBLE);
        ImageLoader.getInstance()
                .displayImage(ImageUtil.inspectUrl(oneSelf.getAvatar_url()), avatarImg, options);
        nameText.setText(oneSelf.getUser_name());
        // A ranking of 0 is treated as "no rank", and the rank label is hidden.
        if (oneSelf.getRanking() == 0)
            rankNumText.setVisibility(View.GONE);
        else {
            rankNumText.setVisibility(View.VISIBLE);
            rankNumText.setText(String.format(getString(R.string.mx_health_ranking_num), oneSelf.getRanking()));
        }
        praiseNumText.setText(String.valueOf(oneSelf.getLike_count()));
        // For the user's own row the icon is lit when anyone has liked them, not by has_like.
        if (oneSelf.getLike_count() > 0)
            praiseImg.setSelected(true);
        else
            praiseImg.setSelected(false);
        // The bigger-text colour starts at 10000 steps: 10000 gets it, 9999 does not.
        if (oneSelf.getStep_count() > 9999) {
            stepCountText.setTextColor(getResources().getColor(R.color.mx_health_bigger_text_color));
        } else {
            stepCountText.setTextColor(getResources().getColor(R.color.mx_health_smaller_text_color));
        }
        stepCountText.setText(String.valueOf(oneSelf.getStep_count()));
        // Every row is 75 dp tall (item_h), converted to pixels.
        oneselfLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                WindowUtils.dip2px(this, item_h)));
        //处理从指定入口进入，修改自己的步数和排名
        if (TextUtils.equals(type, "ranking")) {
            rankNumText.setText(String.format(getString(R.string.mx_health_ranking_num), healthRankingMsgPO.getRanking()));
            stepCountText.setText(String.valueOf(healthRankingMsgPO.getStep()));
        }
        // On the own row the praise box opens the list of likers for dateParam instead of sending
        // a like.
        praiseBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HealthPraiseActivity.startHealthPraiseActivity(RankingsActivity.this, dateParam);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainPage(v);
            }
        });
    }

    /**
     * praiseList is only filled in "like" mode (see parserPraise), so in every other mode this
     * section stays hidden and no rows are added.
     */
    private void fillPraiseView() {
        if (praiseList.size() == 0) {
            praiseLayout.setVisibility(View.GONE);
        } else {
            praiseLayout.setVisibility(View.VISIBLE);
        }
        // Each row mirrors the self row, except that its icon follows has_like and its praise box
        // sends a like through praisePeople.
        for (final HealthPeoplePO hpo : praiseList) {
            View view = View.inflate(this, R.layout.mx_health_rankings_item, null);
            TextView numText = (TextView) view.findViewById(R.id.mx_health_rankings_item_num);
            ImageView avatarImg = (ImageView) view.findViewById(R.id.mx_health_rankings_item_avatar);
            TextView nameText = (TextView) view.findViewById(R.id.mx_health_rankings_item_name);
            TextView rankNumText = (TextView) view.findViewById(R.id.mx_health_rankings_item_rank_num);
            LinearLayout praiseBox = (LinearLayout) view.findViewById(R.id.mx_health_rankings_item_praise_layout);
            final TextView praiseNumText = (TextView) view.findViewById(R.id.mx_health_rankings_item_praise_num);
            final ImageView praiseImg = (ImageView) view.findViewById(R.id.mx_health_rankings_item_praise_img);
            TextView stepCountText = (TextView) view.findViewById(R.id.mx_health_rankings_item_step_count);
            praiseImg.setTag(hpo);
            view.setTag(hpo);
            {
                numText.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance()
                        .displayImage(ImageUtil.inspectUrl(hpo.getAvatar_url()),
                                avatarImg, options);
                nameText.setText(hpo.getUser_name());
                if (hpo.getRanking() == 0)
                    rankNumText.setVisibility(View.GONE);
                else {
                    rankNumText.setVisibility(View.VISIBLE);
                    rankNumText.setText(String.format(getString(R.string.mx_health_ranking_num), hpo.getRanking()));
                }
                praiseNumText.setText(String.valueOf(hpo.getLike_count()));

                if (hpo.isHas_like()) {
                    praiseImg.setSelected(true);
                } else {
                    praiseImg.setSelected(false);
                }

                if (hpo.getStep_count() > 9999) {
                    stepCountText.setTextColor(getResources().getColor(R.color.mx_health_bigger_text_color));
                } else {
                    stepCountText.setTextColor(getResources().getColor(R.color.mx_health_smaller_text_color));
                }
                stepCountText.setText(String.valueOf(hpo.getStep_count()));
                praiseLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        WindowUtils.dip2px(this, item_h)));
            }
            // The click hands the row's own icon and count views to praisePeople, which reads the
            // person from the icon's tag and updates these two views.
            praiseBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    praisePeople(praiseImg, praiseNumText);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMainPage(v);
                }
            });
        }
    }

    /**
     * Adds one row per ranking entry. Its position number comes from the entry's ranking, and the
     * separate rank label stays hidden. The like icon shows "received likes" for the signed-in
     * user's own entry and "already liked" for everyone else.
     */
    private void fillRankingView() {
        for (final HealthPeoplePO hpo : rankingsList) {
            View view = View.inflate(this, R.layout.mx_health_rankings_item, null);
            TextView numText = (TextView) view.findViewById(R.id.mx_health_rankings_item_num);
            ImageView avatarImg = (ImageView) view.findViewById(R.id.mx_health_rankings_item_avatar);
            TextView nameText = (TextView) view.findViewById(R.id.mx_health_rankings_item_name);
            TextView rankNumText = (TextView) view.findViewById(R.id.mx_health_rankings_item_rank_num);
            LinearLayout praiseBox = (LinearLayout) view.findViewById(R.id.mx_health_rankings_item_praise_layout);
            final TextView praiseNumText = (TextView) view.findViewById(R.id.mx_health_rankings_item_praise_num);
            final ImageView praiseImg = (ImageView) view.findViewById(R.id.mx_health_rankings_item_praise_img);
            TextView stepCountText = (TextView) view.findViewById(R.id.mx_health_rankings_item_step_count);
            praiseImg.setTag(hpo);
            view.setTag(hpo);

            numText.setVisibility(View.VISIBLE);
            numText.setText(String.valueOf(hpo.getRanking()));
            ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(hpo.getAvatar_url()), avatarImg, options);
            nameText.setText(hpo.getUser_name());
            rankNumText.setVisibility(View.GONE);
            praiseNumText.setText(String.valueOf(hpo.getLike_count()));

            //需要改变在总排行榜中赞的状态
            MXCurrentUser user = MXAPI.getInstance(this).currentUser();
            if (user != null) {
                //当前用户的ID与数据中的ID相同，则根据赞的总数显示
                if (hpo.getUser_id() == user.getId()) {
                    if (hpo.getLike_count() > 0) {
                        praiseImg.setSelected(true);
                    } else {
                        praiseImg.setSelected(false);
                    }
                } else {
                    if (hpo.isHas_like()) {
                        praiseImg.setSelected(true);
                    } else {
                        praiseImg.setSelected(false);
                    }
                }
            } else {
                //当未登录的时候显示是否赞过
                if (hpo.isHas_like()) {
                    praiseImg.setSelected(true);
                } else {
                    praiseImg.setSelected(false);
                }
            }

            if (hpo.getStep_count() > 9999) {
                stepCountText.setTextColor(getResources().getColor(R.color.mx_health_bigger_text_color));
            } else {
                stepCountText.setTextColor(getResources().getColor(R.color.mx_health_smaller_text_color));
            }
            stepCountText.setText(String.valueOf(hpo.getStep_count()));
            rankingsLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowUtils.dip2px(this, item_h)));

            praiseBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    praisePeople(praiseImg, praiseNumText);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMainPage(v);
                }
            });

            //处理从指定入口进入，修改自己的步数
            if (TextUtils.equals(type, "ranking")) {
                if (user != null && hpo.getUser_id() == user.getId())
                    stepCountText.setText(String.valueOf(healthRankingMsgPO.getStep()));
            }
        }
    }

    /**
     * Does nothing when the ranking is empty, which leaves the header without a cover or leader
     * avatar. Otherwise the cover and avatar come from entry 0. The caption says "me" when
     * oneSelf's non-empty name equals the leader's name; otherwise it formats the leader's name
     * into the string.
     */
    private void fillFirstView() {
        if (rankingsList.size() > 0) {
            //设置cover
            getCoverImg(rankingsList.get(0).getImage_url());
            //设置第一名头像
            ImageLoader.getInstance()
                    .displayImage(ImageUtil.inspectUrl(rankingsList.get(0).getAvatar_url()), firstAvatal, options);

            if (!TextUtils.isEmpty(oneSelf.getUser_name()) && oneSelf.getUser_name().equals(rankingsList.get(0).getUser_name())) {
                firstText.setText(getString(R.string.mx_chat_health_my_home_take_cover_me));
            } else {
                firstText.setText(String.format(getString(R.string.mx_health_first_text), rankingsList.get(0).getUser_name()));
            }
        }
    }

    /**
     * A null array is ignored, and entries are kept only in "like" mode, so praiseList stays empty
     * in the other modes.
     */
    private void parserPraise(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        if (TextUtils.equals("like", type)) {
            if (jsonArray.size() != 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    HealthPeoplePO hpo = new HealthPeoplePO();
                    parserHealthPeoplePo(hpo, jsonArray.getJSONObject(i));
                    praiseList.add(hpo);
                }
            }
        }
    }

    /**
     * Keeps server order; fillFirstView and the cover depend on entry 0 being the leader.
     */
    private void parserRanking(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            HealthPeoplePO hpo = new HealthPeoplePO();
            parserHealthPeoplePo(hpo, jsonArray.getJSONObject(i));
            rankingsList.add(hpo);
        }
    }

    /**
     * Copies fields from jo into po in the listed order. Any exception, including the one raised
     * when jo is null, is logged and stops the copying, so fields already set keep their new
     * values and the rest keep their old ones.
     */
    private void parserHealthPeoplePo(HealthPeoplePO po, JSONObject jo) {
        if (po == null) {
            return;
        }
        try {
            po.setAccount_id(jo.getInteger("account_id"));
            po.setUser_name(jo.getString("user_name"));
            po.setStep_count(jo.getInteger("step_count"));
            po.setLike_count(jo.getInteger("like_count"));
            po.setRunning_date(jo.getString("running_date"));
            po.setAvatar_url(jo.getString("avatar_url"));
            po.setHas_like(jo.getBoolean("has_like"));
            po.setImage_url(jo.getString("image_url"));
            po.setUser_id(jo.getInteger("user_id"));
            po.setRanking(jo.getInteger("ranking"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping your own entry opens your praise list, and nothing happens when no user is signed
     * in. For someone else, a like is sent only if has_like is false. The flag is set before the
     * request so that repeated taps send nothing. Success lights the icon and shows the server's
     * "like_count", while failure clears the flag and the icon. A null success response leaves the
     * flag set and the views unchanged.
     */
    private void praisePeople(final ImageView imageView, final TextView textView) {
        final HealthPeoplePO hpo = (HealthPeoplePO) imageView.getTag();
        MXCurrentUser user = MXAPI.getInstance(RankingsActivity.this).currentUser();
        if (user != null) {
            if (user.getId() == hpo.getUser_id()) {
                HealthPraiseActivity.startHealthPraiseActivity(RankingsActivity.this, dateParam);
            } else {
                if (!hpo.isHas_like()) {
                    hpo.setHas_like(true);//防止做重复点击发送重复请求
                    service.postPraisePeople(hpo.getUser_id(), dateParam, new WBViewCallBack(RankingsActivity.this) {
                        @Override
                        public void success(Object o) {
                            super.success(o);
                            if (o == null) {
                                return;
                            }
                            JSONObject jo = (JSONObject) o;
                            String nums = jo.getString("like_count");
                            imageView.setSelected(true);
                            textView.setText(nums);
                            hpo.setHas_like(true);

                        }

                        @Override
                        public void failure(MXError mxError) {
                            super.failure(mxError);
                            hpo.setHas_like(false);
                            imageView.setSelected(false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Marks the target as first only when its ranking is exactly 1; the PO comes from the row's
     * tag.
     */
    private void openMainPage(View v) {
        HealthPeoplePO hpo = (HealthPeoplePO) v.getTag();
        boolean isFirst = hpo.getRanking() == 1 ? true : false;
        MainPageActivity.startMainPageActivity(this, hpo.getUser_id(), hpo.getUser_name(), isFirst);
    }


    /**
     * The previous and current scale and alpha values; starting at 1 makes the first animation
     * begin from full size and full opacity.
     */
    private float xLast = 1;
    private float xThis = 1;
    private float yLast = 1;
    private float yThis = 1;
    private float alphaLast = 1;
    private float alphaThis = 1;

    //缩放头像布局
    private void scaleAnim(float lastX, float thisX, float lastY, float thisY) {
        // Scales from the previous factor to the new one around the view's centre.
        ScaleAnimation anim = new ScaleAnimation(
                lastX, thisX,
                lastY, thisY,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(100);
        // Fill-after keeps the end state, so the next animation's start value matches what is on
        // screen.
        anim.setFillAfter(true);
        firstLayout.startAnimation(anim);
    }

    //设置透明
    private void alphaAnim(float lastAlpha, float thisAlpha) {
        AlphaAnimation anim = new AlphaAnimation(lastAlpha, thisAlpha);
        anim.setDuration(100);
        anim.setFillAfter(true);
        // Starting this replaces any animation already running on firstLayout, including a scale
        // animation.
        firstLayout.startAnimation(anim);
    }

    /**
     * Maps the scroll offset t to a progress value from 0 to 1 over move_scale_distance. With
     * coverImgH 640 (distance 427): t=0 gives progress 0, image alpha 255 and factor 1; t=213
     * gives progress about 0.499, alpha 127 and factor about 0.938. From t=427 on, progress is 1
     * and the fade branch runs instead.
     */
    @Override
    public void onInternalScrollChanged(int l, int t, int oldl, int oldt) {
        double scale = 1.0d;
        if (t < move_scale_distance) {
            scale = (double) t / (double) move_scale_distance;
        }

        // The unblurred cover fades from alpha 255 to 0 over the scale distance.
        ivOrginView.setImageAlpha((int) (255 - 255 * scale));

        // Dividing by scale_min (8) caps the shrink at 1/8, so the block shrinks to at most 0.875
        // of its size.
        float scale_result = (float) (scale / scale_min);

        xLast = xThis;
        yLast = yThis;
        xThis = 1 - scale_result;
        yThis = 1 - scale_result;
        // This equals 1/scale_min only when progress has reached 1, that is, once t is at least
        // move_scale_distance. Only then does the fade run; with distances 427 and 142, t=498
        // gives alpha 0.5 and t=569 gives 0.
        if (scale_result >= 1 / scale_min) {

            alphaLast = alphaThis;
            alphaThis = 1 - (t - move_scale_distance) / move_alpha_distance;
            alphaAnim(alphaLast, alphaThis);

        } else {
            scaleAnim(xLast, xThis, yLast, yThis);
        }
    }

    /**
     * 重新设置ZoomScrollView等参数
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resizes the zoom header to the new screen width and a third of the new height; the move
        // distances computed in loadViewForCode are left unchanged.
        super.onConfigurationChanged(newConfig);

        DisplayMetrics dm = new DisplayMetrics();        //获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        coverImgH = screenHeight / 3;
        LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(screenWidth, coverImgH);
        scrollViewEx.setHeaderLayoutParams(localObject);

    }
}
