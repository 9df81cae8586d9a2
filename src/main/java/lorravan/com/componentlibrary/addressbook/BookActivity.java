/*
 * Reads address-book settings from the launching intent, writes most of them into static Constant
 * fields and the BookInit singleton, then adds an AddressFragment to R.id.content with the rest as
 * fragment arguments. Missing extras get defaults, for example "0" for user_top and "-1" for the
 * mxpp and contact flags. When both parsed flags are 0 it also opens UserDetailsChildActivity with
 * a parameter map and finishes. On back press, an app id found among AppliationCenterDao's
 * bottom-bar apps sends the user to the home screen instead of closing the activity.
 */
package lorravan.com.componentlibrary.addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.Task.DownLoaderTask;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.fragment.AddressFragment;
import lorravan.com.componentlibrary.fragment.BaseFragment;
import lorravan.com.componentlibrary.listener.AddressListener;
import lorravan.com.componentlibrary.listener.BackHandledInterface;
import lorravan.com.componentlibrary.unit.ActivityUnit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BookActivity extends BaseFragmentActivity implements AddressListener, BackHandledInterface {
    private BaseFragment mContent;
    public BaseFragment mBaseFragment;
    private DownLoaderTask mDownLoaderTask;
    private Handler mHanlder = new Handler();
    private AddressFragment mAddressFragment;
    private JSONObject jsonObject;
    private String app_id;
    private String appName, appShortName, com_addressbook_mobileconfig_templet, com_addressbook_mobileconfig_user_top;
    // 是否是首页
    private boolean isHome;
    private ImageView btn_daiban_person;
    private String addressFragmentType = "";
    private ImageButton title_right_new_function;

    //判断是否开启了功能模块和是否启动通讯录
    private int isFunction = -1;
    private int isContact = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ht_activity_main);
        addressFragmentType = getIntent().getStringExtra("addressFragmentType");
        app_id = getIntent().getStringExtra("app_id");
        appName = getIntent().getStringExtra("appName");
        appShortName = getIntent().getStringExtra("appShortName");
        com_addressbook_mobileconfig_templet = getIntent().getStringExtra("com_addressbook_mobileconfig_templet");
        // Only a null extra falls back to "0"; an empty string is kept, unlike the
        // TextUtils.isEmpty checks further down.
        com_addressbook_mobileconfig_user_top = getIntent().getStringExtra("com_addressbook_mobileconfig_user_top") == null ? "0" : getIntent().getStringExtra("com_addressbook_mobileconfig_user_top");
        isHome = getIntent().getBooleanExtra("isHome", false);
        // Records the app id on the BookInit singleton before any fragment is created.
        BookInit.getInstance().setTxlAppId(app_id);

        String com_addressbook_mobileconfig_mxpp = getIntent().getStringExtra("com_addressbook_mobileconfig_mxpp") == null ? "-1" : getIntent().getStringExtra("com_addressbook_mobileconfig_mxpp");
        String com_addressbook_mobileconfig_contact = getIntent().getStringExtra("com_addressbook_mobileconfig_contact") != null ? getIntent().getStringExtra("com_addressbook_mobileconfig_contact") : "-1";

        // These Constant fields are static, so the values set here persist in the process and are
        // seen by every later reader, not only this activity's fragment.
        Constant.ROOTNODE_STRINGID = getIntent().getStringExtra("com_addressbook_mobileconfig_dataroot_orgid") == null ? "" : getIntent().getStringExtra("com_addressbook_mobileconfig_dataroot_orgid");
        Constant.ADDRESS_HEADER_TYPE = getIntent().getStringExtra("com_addressbook_mobileconfig_headertype") == null ? "2" : getIntent().getStringExtra("com_addressbook_mobileconfig_headertype");
        Constant.ADDRESS_LIST_MESSAGE = getIntent().getStringExtra("com_addressbook_mobileconfig_listinfo") == null ? "我的{title}，电话：{mobile_phone}" : getIntent().getStringExtra("com_addressbook_mobileconfig_listinfo");
        Constant.IS_WATER_BACKGROUND = getIntent().getStringExtra("com_addressbook_mobileconfig_include_security") == null ? "0" : getIntent().getStringExtra("com_addressbook_mobileconfig_include_security");
        // isEmpty counts both null and "" as missing, so an empty extra also yields the default
        // "1".
        Constant.com_addressbook_mobileconfig_home_phone_secrecy = TextUtils.isEmpty(getIntent().getStringExtra("com_addressbook_mobileconfig_home_phone_secrecy")) ? "1" : getIntent().getStringExtra("com_addressbook_mobileconfig_home_phone_secrecy");
        Constant.com_addressbook_mobileconfig_office_phone_secrecy = TextUtils.isEmpty(getIntent().getStringExtra("com_addressbook_mobileconfig_office_phone_secrecy")) ? "1" : getIntent().getStringExtra("com_addressbook_mobileconfig_office_phone_secrecy");
        Constant.com_addressbook_mobileconfig_mobile_phone_secrecy = !TextUtils.isEmpty(getIntent().getStringExtra("com_addressbook_mobileconfig_mobile_phone_secrecy")) ? getIntent().getStringExtra("com_addressbook_mobileconfig_mobile_phone_secrecy") : "1";


        Constant.com_addressbook_mobileconfig_otherorg_show = TextUtils.isEmpty(getIntent().getStringExtra("com_addressbook_mobileconfig_otherorg_show")) ? "0" : getIntent().getStringExtra("com_addressbook_mobileconfig_otherorg_show");
        Constant.com_addressbook_mobileconfig_viewtype = TextUtils.isEmpty(getIntent().getStringExtra("com_addressbook_mobileconfig_viewtype")) ? "0" : getIntent().getStringExtra("com_addressbook_mobileconfig_viewtype");
        Constant.com_addressbook_mobileconfig_viewtype1_level = TextUtils.isEmpty(getIntent().getStringExtra("com_addressbook_mobileconfig_viewtype1_level")) ? "0" : getIntent().getStringExtra("com_addressbook_mobileconfig_viewtype1_level");
        // Integer.parseInt throws NumberFormatException on a non-numeric extra. A login type of 1
        // ignores mxpp and forces 0, so type 1 with mxpp "1" still gives isFunction 0.
        isFunction = Integer.parseInt(ConcreteLogin.getInstance().getType() != 1 ? com_addressbook_mobileconfig_mxpp : "0");
        isContact = Integer.parseInt(com_addressbook_mobileconfig_contact);
        // True only for a contact value of exactly 1; the default -1 gives false.
        Constant.IS_CONTACT = isContact == 1 ? true : false;
        Constant.START_TYPE = addressFragmentType;
        // Runs after every field above is filled, since it copies them into the fragment's
        // arguments.
        initContent();
    }


    @Override
    public void onClickChild(BaseFragment f) {
        switchContent(f);
    }

    public void switchContent(BaseFragment to) {
    }

    private void initContent() {

        // The book type is the addressFragmentType extra and may be null; onBackPressed overwrites
        // it with "tab" for bottom-bar apps.
        BookInit.getInstance().setBookType(addressFragmentType);

        if (mAddressFragment == null) {
            mAddressFragment = new AddressFragment();
        }

        // Both flags 0 sends the user to UserDetailsChildActivity, passing the same settings as a
        // map, and finishes this activity.
        if (isFunction == 0 && isContact == 0) {

            Map params = new HashMap();
            params.put("isContact", isContact);
            params.put("isFunction", isFunction);
            params.put("appName", appName);
            params.put("com_addressbook_mobileconfig_templet", com_addressbook_mobileconfig_templet);
            params.put("com_addressbook_mobileconfig_user_top", com_addressbook_mobileconfig_user_top);
            params.put("isHome", isHome);
            ActivityUnit.switchTo(this, UserDetailsChildActivity.class, params);
            finish();

        }

        // Flags go in as ints and the rest as strings, so the fragment must read them with the
        // matching Bundle getters.
        Bundle args = new Bundle();
        args.putInt("isContact", isContact);
        args.putInt("isFunction", isFunction);
        args.putString("appShortName", appShortName);
        args.putString("appName", appName);
        args.putString("com_addressbook_mobileconfig_templet", com_addressbook_mobileconfig_templet);
        args.putString("com_addressbook_mobileconfig_user_top", com_addressbook_mobileconfig_user_top);
        args.putBoolean("isHome", isHome);
        args.putString("app_id", app_id);
        mAddressFragment.setArguments(args);
        BookInit.getInstance().setmAddressFragment(mAddressFragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, mAddressFragment);
        mContent = mAddressFragment;
        // commitAllowingStateLoss lets the add proceed even after state has been saved, but such a
        // transaction is lost if the activity is later restored from that state.
        transaction.commitAllowingStateLoss();
    }
    @Override
    public void onBackPressed() {
        // Reads the bottom-bar apps on each back press; ids are compared as text, so app_id must
        // equal the decimal form of a bottom-bar app's id.
        AppliationCenterDao centerDao = new AppliationCenterDao(this);
        List<AppInfo> appInfos = centerDao.getButtomInfo();
        boolean isMain = false;//是否是主页面的组件，是不可以直接退出该组件
        for (AppInfo appInfo : appInfos) {
            String bottomId = appInfo.getApp_id() + "";
            if (TextUtils.equals(app_id, bottomId)) {
                isMain = true;
                break;
            }
        }
        // A bottom-bar app belongs to the main screen, so rather than closing it the home activity
        // is started, which moves this task behind the launcher, and the book type is reset to
        // "tab".
        if (isMain) {
            BookInit.getInstance().setBookType("tab");
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        } else {
            finish();
        }

    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        // Fragments report which of them is selected through BackHandledInterface; the value is
        // only stored.
        this.mBaseFragment = selectedFragment;
    }

}
