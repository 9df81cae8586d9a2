package com.welbefen.kit.internal.im;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.ViewPager;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuMenu;
import com.welbefen.kit.internal.common.bean.im.ConversationSmiley;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.NoScrollGridView;
import com.welbefen.kit.internal.common.view.WrapContentHeightViewPager;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationAppPanelGridAdapter;
import com.welbefen.kit.internal.im.adapter.ConversationMessageAdapter;
import com.welbefen.kit.internal.im.adapter.ConversationSmileyAdapter;
import com.welbefen.kit.internal.im.adapter.ConversationSmileyViewPagerAdapter;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.widget.OcuMenuView;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息面板
 */
public class ConversationActivity extends TakePhotoActivity implements
        SensorEventListener {
    private ConversationMessageAdapter adapter;

    protected Conversation mConversation;
    private ViewStub normalFooterLayout;
    private ViewStub ocuFooterLayout;
    private LinearLayout textToListSwitchLayout;
    private ImageView textToListSwitch;
    private ImageView listToTextSwitch;
    private boolean ocuSwitchToInput;
    private LinearLayout menuContainer;
    private LinearLayout request_loading;
    private LinearLayout subMenuContainer;
    private OcuMenuView ocuMenuView;
    private ViewStub mutiChoiceModeLayout;
    private ConversationService service;
    private Handler conversationMessageHandler;
    private RelativeLayout app_panel;
    private ImageButton smileButton;
    private ConversationEditText textContent;
    private WrapContentHeightViewPager app_panel_flipper;
    private FrameLayout message_bottom_panel;
    private boolean smileButtonState;
    private int smileFlag;
    private List<View> appPageViews;
    private LinearLayout app_panel_dot;
    private List<ImageView> appPointViews;
    private LinearLayout message_smiley_panel;
    private ViewPager smiley_panel_flipper;
    private LinearLayout smiley_panel_dot;
    private List<View> pageViews;
    private List<ConversationSmileyAdapter> smileyAdapters;
    private List<ImageView> pointViews;
    private int currentSmileyPage;
    private ConversationOcuInfo cOcuInfo;
    private ConversationOCUOwner cOcuOwner;

    /**
     * Builds the app panel pager. appPageViews must already be a list before this runs; pages are
     * appended to it, never cleared. A list with no menus yields only the two blank pages.
     */
    @SuppressWarnings("deprecation")
    private void handleAppViewFlipper(List<ConversationMenuInfo> menus) {
        message_bottom_panel = (FrameLayout) findViewById(R.id.message_bottom_panel);
        app_panel = (RelativeLayout) findViewById(R.id.app_panel);
        app_panel_flipper = (WrapContentHeightViewPager) findViewById(R.id.app_panel_flipper);
        app_panel_dot = (LinearLayout) findViewById(R.id.app_panel_dot);
        // Split the menus into pages of at most 8 entries
        List<ConversationMenuInfo> widgetPage = null;
        List<List<ConversationMenuInfo>> pages = new ArrayList<List<ConversationMenuInfo>>();
        int index = 0;
        for (int i = 0; i < menus.size(); i++) {
            if (index == 0) {
                widgetPage = new ArrayList<ConversationMenuInfo>();
            }
            if (index < 8 && null != widgetPage) {
                widgetPage.add(menus.get(i));
                index++;
            }
            // && binds tighter than ||, so a page closes when it reaches 8 entries, or when the
            // last menu has been added and the page is not empty. For example, 10 menus give pages
            // of 8 and 2, and 16 menus give exactly two pages of 8.
            if (index == 8 || i == menus.size() - 1
                    && !widgetPage.isEmpty()) {
                pages.add(widgetPage);
                index = 0;
            }
        }
        // Blank page before and after the real pages, used to bounce back at the ends
        View view = new View(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        // Index 0 of appPageViews is always this blank view. The grid pages follow at indexes 1 to
        // pages.size(), and the trailing blank comes last.
        appPageViews.add(view);
        for (int a = 0; a < pages.size(); a++) {
            NoScrollGridView gridView = new NoScrollGridView(this);
            ConversationAppPanelGridAdapter adapter = new ConversationAppPanelGridAdapter(
                    this, pages.get(a), mConversation.isMultiUser());
            adapter.setHandler(conversationMessageHandler);
            gridView.setAdapter(adapter);
            // 4 columns by at most 8 entries gives at most two rows per page.
            gridView.setNumColumns(4);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setPadding(0, 30, 0, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));
            gridView.setGravity(Gravity.CENTER);
            appPageViews.add(gridView);
        }

        View view1 = new View(this);
        view1.setBackgroundColor(Color.TRANSPARENT);
        appPageViews.add(view1);
        appPointViews = new ArrayList<ImageView>();
        // There is one dot per pager item, blanks included, so appPointViews.size() equals
        // appPageViews.size(). For example, 10 menus give 4 items, and dots 0 and 3 are hidden.
        for (int b = 0; b < appPageViews.size(); b++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.mx_d1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 10;
            params.rightMargin = 10;
            app_panel_dot.addView(imageView, params);
            if (b == 0 || b == appPageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            // Dot 1 starts lit to match setCurrentItem(1) below.
            if (b == 1) {
                imageView.setBackgroundResource(R.drawable.mx_d2);
            }
            appPointViews.add(imageView);

        }
        app_panel_flipper.setAdapter(new ConversationSmileyViewPagerAdapter(
                appPageViews));
        // Opens on the first real page, not the leading blank.
        app_panel_flipper.setCurrentItem(1);
        app_panel_flipper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                drawAppPoint(arg0);
                if (null == appPageViews || appPageViews.size() == 0)
                    return;
                // Landing on a blank edge page jumps back to its real neighbour and relights that
                // dot. With 4 items, reaching item 3 jumps to item 2, and reaching item 0 jumps to
                // item 1.
                if (arg0 == appPointViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        app_panel_flipper.setCurrentItem(arg0 + 1);
                        appPointViews.get(1).setBackgroundResource(
                                R.drawable.mx_d2);
                    } else {
                        int number = arg0 - 1;
                        app_panel_flipper.setCurrentItem(number);
                        appPointViews.get(number).setBackgroundResource(
                                R.drawable.mx_d2);
                    }
                }
            }

        });
    }

    /**
     * Builds the smiley pager with the same layout: a blank page, one grid per emoji list, then a
     * trailing blank. pageViews must already be a list before this runs.
     */
    @SuppressWarnings("deprecation")
    private void handleSmileyViewFlipper() {
        message_smiley_panel = (LinearLayout) findViewById(R.id.message_smiley_panel);
        smiley_panel_flipper = (ViewPager) findViewById(R.id.smiley_panel_flipper);
        smiley_panel_dot = (LinearLayout) findViewById(R.id.smiley_panel_dot);
        View view = new View(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(view);
        List<List<ConversationSmiley>> emojiLists = ConversationSmileyConversionUtil
                .getInstace(this).emojiLists;
        smileyAdapters = new ArrayList<>();
        for (int a = 0; a < emojiLists.size(); a++) {
            GridView gridView = new GridView(this);
            ConversationSmileyAdapter adapter = new ConversationSmileyAdapter(
                    this, emojiLists.get(a));
            gridView.setAdapter(adapter);
            smileyAdapters.add(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // Looks the smiley up through currentSmileyPage, not through the clicked grid,
                    // so that index has to follow the page being shown.
                    ConversationSmileyAdapter tempAdapter = (ConversationSmileyAdapter) smileyAdapters
                            .get(currentSmileyPage);
                    ConversationSmiley bean = (ConversationSmiley) tempAdapter
                            .getItem(arg2);
                    int selectionStart = textContent.getSelectionStart();
                    // The delete key is recognised by its image resource, not by its key.
                    if (bean.getImageID() == R.drawable.mx_del_btn) {
                        String text = textContent.getText().toString();
                        // With the cursor at 0, or with no selection (-1), nothing is deleted.
                        if (selectionStart > 0) {
                            int indexofSmiley = ConversationSmileyConversionUtil
                                    .getInstace(ConversationActivity.this)
                                    .deleteLastSmiley(text);
                            // A -1 here falls back to deleting the single character before the
                            // cursor.
                            if (indexofSmiley != -1) {
                                textContent.getText().delete(indexofSmiley,
                                        selectionStart);
                                smileButtonState = true;
                                smileButton
                                        .setBackgroundResource(R.drawable.mx_input_smile_blue);
                                smileFlag = 0;
                            } else {
                                textContent.getText().delete(
                                        selectionStart - 1, selectionStart);
                            }
                        }

                    } else {
                        // Entries with an empty key insert nothing and leave the button state
                        // alone.
                        if (!TextUtils.isEmpty(bean.getKey())) {
                            SpannableString smileyString = ConversationSmileyConversionUtil
                                    .getInstace(ConversationActivity.this)
                                    .addFace(ConversationActivity.this,
                                            bean.getImageID(), bean.getKey());
                            // The smiley is inserted at the cursor, so text after the cursor is
                            // kept.
                            textContent.getText().insert(selectionStart,
                                    smileyString);
                            smileButtonState = true;
                            smileButton
                                    .setBackgroundResource(R.drawable.mx_input_smile_blue);
                            smileFlag = 0;
                        }
                    }
                }
            });
            // Smiley pages use 7 columns, against 4 on the app panel.
            gridView.setNumColumns(7);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setPadding(5, 50, 5, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));
            gridView.setGravity(Gravity.CENTER);
            pageViews.add(gridView);
        }

        View view1 = new View(this);
        view1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(view1);
        pointViews = new ArrayList<ImageView>();
        for (int b = 0; b < pageViews.size(); b++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.mx_d1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 10;
            params.rightMargin = 10;
            smiley_panel_dot.addView(imageView, params);
            if (b == 0 || b == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (b == 1) {
                imageView.setBackgroundResource(R.drawable.mx_d2);
            }
            pointViews.add(imageView);

        }
        smiley_panel_flipper.setAdapter(new ConversationSmileyViewPagerAdapter(
                pageViews));
        smiley_panel_flipper.setCurrentItem(1);
        // Pager item 1 is smileyAdapters index 0. This offset of one holds for every page.
        currentSmileyPage = 0;
        smiley_panel_flipper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Maps the pager index to the adapter index. On the blank edge pages this gives -1
                // or one past the last adapter, until the jump below selects a real page.
                currentSmileyPage = arg0 - 1;
                draw_Point(arg0);
                if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        smiley_panel_flipper.setCurrentItem(arg0 + 1);
                        pointViews.get(1).setBackgroundResource(
                                R.drawable.mx_d2);
                    } else {
                        int number = arg0 - 1;
                        smiley_panel_flipper.setCurrentItem(number);
                        pointViews.get(number).setBackgroundResource(
                                R.drawable.mx_d2);
                    }
                }
            }
        });
    }

    /**
     * The loop starts at 1 because dot 0 belongs to the hidden leading blank. Only the dot whose
     * index matches is lit.
     */
    private void draw_Point(int index) {
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.mx_d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.mx_d1);
            }
        }

    }

    private void drawAppPoint(int index) {
        for (int i = 1; i < appPointViews.size(); i++) {
            if (index == i) {
                appPointViews.get(i).setBackgroundResource(R.drawable.mx_d2);
            } else {
                appPointViews.get(i).setBackgroundResource(R.drawable.mx_d1);
            }
        }
    }

    /**
     * Must run only once per inflated layout. ViewStub.inflate throws when called a second time.
     */
    private void handleFooterView() {

        // BASIC accounts get no input footer at all. A null info, or any other type, gets the
        // normal input footer.
        if (cOcuInfo == null
                || cOcuInfo.getOcuType() != ConversationOcuInfo.OCU_TYPE.BASIC) {
            normalFooterLayout = (ViewStub) findViewById(R.id.conversation_footer_normal);
            normalFooterLayout.inflate();
            handleNormalFooter();
            // The OCU footer is added only for ADVANCED accounts with at least one menu. This
            // guarantees getOcuMenus() is non-empty inside handleOcuFooter.
            if (cOcuInfo != null && cOcuInfo.getOcuType() == ConversationOcuInfo.OCU_TYPE.ADVANCED
                    && cOcuInfo.getOcuMenus() != null
                    && cOcuInfo.getOcuMenus().size() > 0) {
                ocuFooterLayout = (ViewStub) findViewById(R.id.conversation_footer_ocu);
                handleOcuFooter();
            }
        }

        // Looked up for every account type, BASIC included, but not inflated here.
        mutiChoiceModeLayout = (ViewStub) findViewById(R.id.conversation_pop_multichoice);

    }

    private void handleOcuFooter() {
        textToListSwitchLayout = (LinearLayout) findViewById(R.id.footer_texttolist_container);
        textToListSwitchLayout.setVisibility(View.VISIBLE);
        textToListSwitch = (ImageView) findViewById(R.id.footer_texttolist_switcher);
        ocuFooterLayout = (ViewStub) findViewById(R.id.conversation_footer_ocu);
        ocuFooterLayout.inflate();
        // When true, the OCU menu footer is shown instead of the input footer. After inflation,
        // setVisibility on a ViewStub is applied to the inflated view, which is why the stub
        // fields can toggle the footers.
        if (ocuSwitchToInput) {
            ocuFooterLayout.setVisibility(View.VISIBLE);
            normalFooterLayout.setVisibility(View.GONE);
        } else {
            ocuFooterLayout.setVisibility(View.GONE);
            normalFooterLayout.setVisibility(View.VISIBLE);
        }
        textToListSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ocuSwitchToInput = !ocuSwitchToInput;
                if (ocuSwitchToInput) {
                    ocuFooterLayout.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) ConversationActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
                    normalFooterLayout.setVisibility(View.GONE);
                } else {
                    ocuFooterLayout.setVisibility(View.GONE);
                    normalFooterLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        listToTextSwitch = (ImageView) findViewById(R.id.conversation_footer_switch2input);

        listToTextSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ocuSwitchToInput = !ocuSwitchToInput;
                if (ocuSwitchToInput) {
                    ocuFooterLayout.setVisibility(View.VISIBLE);
                    normalFooterLayout.setVisibility(View.GONE);
                } else {
                    ocuFooterLayout.setVisibility(View.GONE);
                    normalFooterLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        menuContainer = (LinearLayout) findViewById(R.id.conversation_footer_menu_container);
        request_loading = (LinearLayout) findViewById(R.id.request_loading);

        // Without an owner, the switchers stay wired but no menu buttons are built.
        if (cOcuOwner == null)
            return;

        // At most 3 menus are shown
        int ocuMenuNum = cOcuInfo.getOcuMenus().size();
        // Each button has weight 1, so the weight sum makes the buttons share the width equally.
        // For example, 5 menus give 3 buttons, each one third wide.
        if (cOcuInfo.getOcuMenus().size() <= 2) {
            menuContainer.setWeightSum(cOcuInfo.getOcuMenus().size());
        } else {
            ocuMenuNum = 3;
            menuContainer.setWeightSum(3);
        }
        // Cleared first so that a rebuild does not stack buttons on top of old ones.
        menuContainer.removeAllViews();
        subMenuContainer = (LinearLayout) findViewById(R.id.ocu_submenu_container);
        subMenuContainer.removeAllViews();
        for (int i = 0; i < ocuMenuNum; i++) {
            ConversationOcuMenu menuItem = (ConversationOcuMenu) cOcuInfo.getOcuMenus().get(i);
            // The field keeps only the last button built. Each listener is given its own menuItem
            // and view.
            ocuMenuView = new OcuMenuView(this, menuItem, i);
            ocuMenuView.setOnClickListener(new MenuClickImpl(menuItem));
            ocuMenuView.setOnSubMenuClickListener(new SubMenuClickListener(menuItem, ocuMenuView));
            menuContainer.addView(ocuMenuView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

    }

    /**
     * The menu content is used as the URL, with no extra parameters.
     */
    private void handleWEBMenu(ConversationOcuMenu ocuMenu) {
        String url = ocuMenu.getContent();
        handleWEBUrl(url, null);
    }

    /**
     * Returns the left margin that centres the popup under tab index among total tabs, after the
     * switcher's width. total must be greater than 0. Only the right edge is clamped. For example,
     * with a screen of 1080, a switcher of 120, 3 tabs and a popup of 400, each tab is 320 wide.
     * Index 1 gives 120+320+160-200 = 400. Index 2 gives 720, which overflows (720+400 > 1080) and
     * becomes 1080-400-2 = 678.
     */
    public int getLeftMargin(int total, int index) {

        int footer_sw_width = getResources().getDimensionPixelSize(R.dimen.mx_footer_texttolist_switcher_width);
        int popupWidth = getResources().getDimensionPixelSize(R.dimen.mx_footer_tab_pop_width);
        int screenWidth = WindowUtils.getScreenWidth(this);
        int everyWidth = (screenWidth - footer_sw_width) / total;
        int leftmargin = footer_sw_width + index * everyWidth + everyWidth / 2 - popupWidth / 2;
        if (leftmargin + popupWidth > screenWidth) {
            leftmargin = screenWidth - popupWidth - 2;
        }


        return leftmargin;
    }

    private void handleAPIMenu(ConversationOcuMenu ocuMenu) {
        // The loading view stays visible until the callback arrives. Both success and failure hide
        // it before passing on to the base callback.
        request_loading.setVisibility(View.VISIBLE);
        service.handleConversationAPIEvent(
                mConversation.getConversation_id(),
                ocuMenu.getId(), new WBViewCallBack(
                        this) {

                    @Override
                    public void success(Object result) {
                        request_loading.setVisibility(View.GONE);
                        super.success(result);
                    }

                    @Override
                    public void failure(MXError error) {
                        request_loading.setVisibility(View.GONE);
                        super.failure(error);
                    }

                }
        );

    }

    /**
     * 点击卡片消息，处理点击事件
     */
    private void handleArticle(ConversationMessageArticle cma) {
        // An external article listener gets the first chance to handle the click. If it returns
        // true, handling stops here.
        ChatManager.OnArticleMessageClickLstener lstener = MXUIEngine.getInstance().getChatManager().getOnArticleMessageClickLstener();
        boolean isConsumedEvent = false;
        if (lstener != null) {
            isConsumedEvent = lstener.onClick(cma.getUrl(), cma.getApp_url(), String.valueOf(mConversation.getConversation_id()));
        }
        if (isConsumedEvent) {
            return;
        }

        // A null or empty app_url opens the web URL instead, passing the conversation id as
        // "conversation_id=<id>".
        if (cma.getApp_url() == null || "".equals(cma.getApp_url())) {
            String extParam = "conversation_id" + "=" + mConversation.getConversation_id();
            handleWEBUrl(cma.getUrl(), extParam);

        } else {
            NativeOperation operation = new NativeOperation();
            // Draft conversations do not pass their id to the native app.
            if (!mConversation.isDraft()) {
                operation.getExtParamMap().put("conversation_id", String.valueOf(mConversation.getConversation_id()));
            }
            operation.construct(cma.getApp_url());
            // If the launch fails, handling falls back to handleAppUrl. A successful launch
            // continues to handleFileDownload.
            boolean isLaunched = UrlAppLaunchHelper.getInstance().launch(this, operation, null);
            if (!isLaunched) {
                handleAppUrl(cma);
            } else {
                handleFileDownload(cma);
            }
        }

    }

}
