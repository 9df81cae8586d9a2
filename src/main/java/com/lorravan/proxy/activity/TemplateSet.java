/*
 * Lets the user browse home-page templates in a swipeable banner and pick one. When the activity
 * is created, initUrl requests the theme list; its response fills templateResultList and images in
 * the same order and then starts the banner. Swiping updates position and the state of the action
 * button. Clicking the button runs saveTemplate, which posts the chosen theme and, on a 200 code,
 * records it in the BookInit singleton and closes the screen.
 */
package com.lorravan.proxy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.callback.TemplateAllCallback;
import lorravan.com.componentlibrary.entity.SaveTemplateRoot;
import lorravan.com.componentlibrary.entity.TemplateResult;
import lorravan.com.componentlibrary.entity.TemplateRoot;
import lorravan.com.componentlibrary.homepage.GlideImageLoader;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Both listener interfaces are implemented here, so banner clicks and page changes are handled by
 * this activity.
 */
public class TemplateSet extends BaseFragmentActivity implements OnBannerListener, ViewPager.OnPageChangeListener {
    private Banner banner;

    private ImageButton leftBackButton;

    private TextView tv_home_style;

    /**
     * URLs are added in the same order as templateResultList, so banner page N shows the picture
     * of template N.
     */
    private List<String> images = new ArrayList<>();

    /**
     * The default of 0 matches the banner's first page until onPageSelected reports another page.
     */
    private int position;

    /**
     * This stays null until the theme request succeeds, which is why saveTemplate guards against
     * null.
     */
    private List<TemplateResult> templateResultList;

    private ProgressBar viewProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_page);
        initView();
    }

    private void initView() {
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("首页模板设置");
        viewProgress = (ProgressBar) findViewById(R.id.viewProgress);
        tv_home_style = (TextView) findViewById(R.id.tv_home_style);
        tv_home_style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               saveTemplate();
            }
        });

        leftBackButton = (ImageButton) findViewById(R.id.title_left_button);
        leftBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TemplateSet.this.finish();
            }
        });

        banner = (Banner) findViewById(R.id.banner);
        //设置banner样式
        banner.setImageLoader(new GlideImageLoader());
        //设置轮播时间
        banner.setDelayTime(2000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(7);
        banner.setOnBannerListener(this);

        //关闭自动轮播
        banner.isAutoPlay(false);
        banner.setIndicatorGravity(6);

        // initUrl only sends the request; the banner gets its images and starts in the response
        // callback.
        initUrl();

        //设置ViewPager切换监听
        banner.setOnPageChangeListener(this);
    }

    private void saveTemplate() {
        // 模板列表尚未加载时不处理
        if (templateResultList == null || position < 0 || position >= templateResultList.size()) {
            return;
        }
        // The template is captured now, so a swipe made while the request is in flight cannot
        // change what the success branch stores.
        final TemplateResult selected = templateResultList.get(position);
        String URL = ServerUrlConstant.SERVER_EMPAPI_URL()+ "section/saveUserdefinePortalTheme";
        Map<String, Object> params = new HashMap<>();
        params.put("userId", OAConText.getInstance(this).UserID);
        params.put("themeId", templateResultList.get(position).getThemeId());
        params.put("portalId", BookInit.getInstance().getPortalId());
        NetRequestUtil.postString(URL, params, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the activity stays open and the singleton is left unchanged.
                System.out.print("failed");
            }

            @Override
            public void onResponse(final String response, int id) {
                // Gson returns null for an empty body, so the null check keeps an empty reply from
                // crashing.
                SaveTemplateRoot saveTemplateRoot = new Gson().fromJson(response, SaveTemplateRoot.class);
                if (saveTemplateRoot != null && saveTemplateRoot.getCode() == 200 ) {
                    // Writing to the singleton lets other screens see the new theme.
                    // onPageSelected also compares against this id.
                    BookInit.getInstance().currentTemplateThemeId = selected.getThemeId();
                    BookInit.getInstance().templateUrl = selected.getUrl();
                    BookInit.getInstance().isTemplate = true;
                    TemplateSet.this.finish();
                }
            }
        });
    }

    private void initUrl() {
        String URL = ServerUrlConstant.SERVER_EMPAPI_URL() + "section/getPortalThemes";
        Map<String, Object> params = new HashMap<>();
        params.put("userId", OAConText.getInstance(this).UserID);
        params.put("portalDeviceType", "0");
        params.put("portalId", BookInit.getInstance().getPortalId());
        NetRequestUtil.postString(URL, params, new TemplateAllCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                System.out.print("failed");
            }

            @Override
            public void onResponse(final TemplateRoot response, int id) {
                // A code other than 200 leaves the progress bar showing and the banner empty.
                if (response != null &&  response.getCode() ==200) {
                    try {
                        viewProgress.setVisibility(View.GONE);
                        // If getResult returns null, the loop throws and the catch absorbs it. The
                        // progress bar is already hidden, so the screen shows an empty banner.
                        templateResultList = response.getResult();
                        for (TemplateResult result : response.getResult()) {
                            // Entries are appended rather than replaced, so running this callback
                            // twice would duplicate every picture.
                            images.add(result.getPicUrl());
                        }
                        banner.setImages(images);
                        banner.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Tapping an image does nothing; a template is chosen only through the button.
     */
    @Override
    public void OnBannerClick(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The stored position is what saveTemplate later reads.
     */
    @Override
    public void onPageSelected(final int position) {
        this.position = position;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // TextUtils.equals treats two nulls as equal. So when no theme has been chosen
                // yet, a null current id against a theme id such as "3" is unequal, and the button
                // stays enabled.
                if (TextUtils.equals(BookInit.getInstance().currentTemplateThemeId, templateResultList.get(position).getThemeId())) {
                    tv_home_style.setText("正在使用中");
                    tv_home_style.setTextColor(getResources().getColor(R.color.huise));
                    tv_home_style.setEnabled(false);
                } else {
                    tv_home_style.setText("使用此模板");
                    tv_home_style.setTextColor(getResources().getColor(R.color.white));
                    tv_home_style.setEnabled(true);
                }
            }
        });
    }

    /**
     * Scroll state is not needed, because only the settled page matters.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
