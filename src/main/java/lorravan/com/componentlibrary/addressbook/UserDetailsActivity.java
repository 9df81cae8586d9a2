/*
 * Shows a user-details screen: onCreate loads the current user from BookInit, stores that user's
 * contacts in the application, binds the tab labels, cursor and back button, then fills a
 * ViewPager whose tab cursor follows the swipe. The setup calls must run in the order shown, since
 * the pager setup colours a label and the width setup sizes the cursor that InitTextView finds,
 * and initData reads the user loaded first. Tapping a label pages to its index, selecting a page
 * turns only its label blue and records currentIndex, and scrolling moves the cursor by a third of
 * the screen width per page.
 */
package lorravan.com.componentlibrary.addressbook;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.adapter.MyFragmentPagerAdapter;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.base.BaseApplication;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.dao.T_UserRelationshipDAO;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.fragment.BaseFragment;
import lorravan.com.componentlibrary.fragment.UpdateUserDetailsMessageFragment;
import lorravan.com.componentlibrary.fragment.UserDetailsFileFragment;
import lorravan.com.componentlibrary.fragment.UserDetailsWorkFragment;
import lorravan.com.componentlibrary.listener.AddressListener;
import lorravan.com.componentlibrary.listener.BackHandledInterface;
import lorravan.com.componentlibrary.listener.CallbackMX;

import java.util.ArrayList;

/*
 * 用户详情页
 *
 */
public class UserDetailsActivity extends BaseFragmentActivity implements AddressListener, BackHandledInterface {

    private TextView tvPeopleMessage, userName, tvWork, tvFile;
    /**
     * Loaded in onCreate from BookInit; initData calls getFullName on it without a null check, so
     * a current user must be set before this screen opens.
     */
    private SYS_User currentSYS_Department;
    private ViewPager mPager;
    /**
     * screenWidth stays 0 until initTabLineWidth runs; currentIndex is the last selected page,
     * starting at 0, and tells onPageScrolled which way a swipe is going.
     */
    private int screenWidth, currentIndex;
    private ImageView image, back;
    public BaseFragment mBaseFragment;
    private CallbackMX mCallbackMX;
    private ArrayList<BaseFragment> fragmentList;//fragment的List
    /**
     * Null when the launching intent carries no "app_id" extra.
     */
    public String app_id;//操作数据的id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ht_fragment_user_details);
        //获取当前人员信息
        currentSYS_Department = BookInit.getInstance().getCurrentUser();
        // 个人信息页按此判断对方是否已是常用联系人
        BaseApplication.getApplication(this).setContext(new T_UserRelationshipDAO(this).getContacts(BookInit.getInstance().getCrrentUserId()));
        InitTextView();
        InitViewPager();
        initTabLineWidth();
        initData();
        mCallbackMX = BookInit.getInstance().getmCallbackMX();
    }

    /*
     *  初始化数据
     */
    public void initData() {
        app_id = getIntent().getStringExtra("app_id");
        userName.setText("" + currentSYS_Department.getFullName());
    }

    public void InitTextView() {
        tvPeopleMessage = (TextView) findViewById(R.id.tv_people_message);
        userName = (TextView) findViewById(R.id.tv_user_name);
        tvWork = (TextView) findViewById(R.id.tv_work);
        tvFile = (TextView) findViewById(R.id.tv_file);
        image = (ImageView) findViewById(R.id.cursor);
        back = (ImageView) findViewById(R.id.back);

        tvPeopleMessage.setOnClickListener(new txListener(0));
        back.setOnClickListener(new txListener(0));
        tvWork.setOnClickListener(new txListener(1));
        tvFile.setOnClickListener(new txListener(2));
    }

    /**
     * 初始化ViewPager中fragment页
     */
    public void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.viewpager);
        fragmentList = new ArrayList<>();//fragment的List
        // The personal-info fragment is the shared instance held by BookInit, while the two below
        // are created new.
        UpdateUserDetailsMessageFragment mUserDetailsMessageFragment = BookInit.getInstance().getmUserDetailsMessageFragment();//个人信息
        UserDetailsFileFragment userDetailsFileFragment = new UserDetailsFileFragment();//我的文件
        UserDetailsWorkFragment userDetailsWorkFragment = new UserDetailsWorkFragment();//我的任务


        // The adapter pages over fragmentList, so the number of pages equals the number of
        // fragments added here.
        fragmentList.add(mUserDetailsMessageFragment);

        //创建自定义适配器
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        // Page 0 starts selected, so its label is coloured here; onPageSelected only colours
        // labels on later page changes.
        tvPeopleMessage.setTextColor(Color.BLUE);
        mPager.setCurrentItem(0);//设置当前页面
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

                // The cursor's params are changed in place and then set back below so the new
                // margin is laid out.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image
                        .getLayoutParams();
                Log.e("offset:", offset + "");
                /**
                 * offset是滑动的偏移量
                 */
                if (currentIndex == 0 && position == 0) {// 0-->1
                    // The margin is the cursor's start for currentIndex plus the swipe progress in
                    // thirds of the width; with screenWidth 1080 and offset 0.5 on a 0-to-1 swipe
                    // it is (int)(0.5 * 360 + 0) = 180.
                    params.leftMargin = (int) (offset * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3));
                } else if (currentIndex == 1 && position == 0) {// 1-->0
                    // Swiping back, offset falls from 1 toward 0, so the cursor sits (1 - offset)
                    // thirds left of its start; from page 1 at offset 0.25 on a 1080 screen that
                    // gives (int)(-0.75 * 360 + 360) = 90.
                    params.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3));
                } else if (currentIndex == 1 && position == 1) {// 1-->2
                    params.leftMargin = (int) (offset * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3));
                } else if (currentIndex == 2 && position == 1) {// 2-->1
                    // Any other pairing of currentIndex and position, such as currentIndex 0 with
                    // position 1, leaves the margin unchanged.
                    params.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3));
                }
                image.setLayoutParams(params);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // All labels go back to black first so that only the newly selected one ends up
                // blue.
                resetTextView();
                switch (position) {
                    case 0:
                        tvPeopleMessage.setTextColor(Color.BLUE);
                        break;
                    case 1:
                        tvWork.setTextColor(Color.BLUE);
                        break;
                    case 2:
                        tvFile.setTextColor(Color.BLUE);
                        break;
                }
                // Set after the colour change; onPageScrolled reads it on the next swipe to pick
                // the direction.
                currentIndex = position;
            }

        });

    }

    /*
     *  重置Text字体颜色
     */
    private void resetTextView() {
        tvPeopleMessage.setTextColor(Color.BLACK);
        tvWork.setTextColor(Color.BLACK);
        tvFile.setTextColor(Color.BLACK);
    }

    /*
     *  初始化图片宽度
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
        // One third of the screen width matches the three tab labels, and screenWidth is kept for
        // the margin maths in onPageScrolled.
        lp.width = screenWidth / 3;
        image.setLayoutParams(lp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu display.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly without offering the press to mBaseFragment, unlike
        // UserDetailsChildActivity.
        finish();
    }

    @Override
    public void onClickChild(BaseFragment f) {

    }

    private void initContent() {

    }

    /**
     * Each label gets its own listener holding the page index to open; the back button is given 0,
     * but its id check runs first, so it only closes the screen.
     */
    public class txListener implements View.OnClickListener {
        private int index = 0;

        public txListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else {
                mPager.setCurrentItem(index);
            }
        }

    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        // Keeps the fragment reported through BackHandledInterface; onBackPressed here does not
        // read it.
        this.mBaseFragment = selectedFragment;
    }

}
