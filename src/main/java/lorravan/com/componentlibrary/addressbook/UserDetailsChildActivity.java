/*
 * Hosts a single user-detail child fragment. onCreate reads its options from the launching intent,
 * and when launched from the home entry (isHome) first writes the address-book display settings
 * from the intent into static Constant fields, with defaults for missing extras. initContent then
 * copies the intent values into the fragment's arguments and adds it to the content container. A
 * back press goes first to whichever fragment registered through setSelectedFragment, then to the
 * fragment back stack, and finishes the activity when neither handles it.
 */
package lorravan.com.componentlibrary.addressbook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentTransaction;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.Task.DownLoaderTask;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.fragment.BaseFragment;
import lorravan.com.componentlibrary.fragment.UpdateUserDetailsChildFragment;
import lorravan.com.componentlibrary.listener.AddressListener;
import lorravan.com.componentlibrary.listener.BackHandledInterface;

public class UserDetailsChildActivity extends BaseFragmentActivity implements AddressListener, BackHandledInterface {

    private Handler mHanlder = new Handler();
    private DownLoaderTask mDownLoaderTask;
    private String appName;//应用code编号
    private UpdateUserDetailsChildFragment mUserDetailsChildFragment;
    public BaseFragment mBaseFragment;
    /**
     * Stays -1 when the intent has no "isContact" extra and is passed to the fragment unchanged.
     */
    private int isContact = -1;//是否返回联系人
    private boolean isHome;//用于首页的标记
    private String com_addressbook_mobileconfig_templet;//通用组织样式是否隐藏
    private String com_addressbook_mobileconfig_user_top;//通用人员头部样式是否隐藏
    private int size;
    /**
     * As with isContact, -1 means the extra was absent.
     */
    private int isFunction;//标识是否从功能入口进入通用通讯录


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ht_activity_main);

        Intent intent = getIntent();
        // 0 when the extra is missing.
        size = intent.getIntExtra("size", 0);

        isContact = intent.getIntExtra("isContact", -1);
        isHome = intent.getBooleanExtra("isHome", false);
        //应用名称
        appName = intent.getStringExtra("appName");

        com_addressbook_mobileconfig_templet = intent.getStringExtra("com_addressbook_mobileconfig_templet");

        com_addressbook_mobileconfig_user_top = intent.getStringExtra("com_addressbook_mobileconfig_user_top");

        isFunction = intent.getIntExtra("isFunction", -1);

        // Constant fields are static, so values written here stay in effect for the rest of the
        // process, and when isHome is false they keep whatever was set before. Missing extras get
        // defaults: an empty root org id, header type "2", a list text template with {title} and
        // {mobile_phone} placeholders, and "0" for both the security background and
        // other-organization flags.
        if (isHome) {
            //表情皮肤

            if (getIntent().getStringExtra("com_addressbook_mobileconfig_mxpp") != null)
                getIntent().getStringExtra("com_addressbook_mobileconfig_mxpp");
            //应用图标
            if (getIntent().getStringExtra("com_addressbook_mobileconfig_contact") != null)
                getIntent().getStringExtra("com_addressbook_mobileconfig_contact");
            //通讯录数据权限
            Constant.ROOTNODE_STRINGID = getIntent().getStringExtra("com_addressbook_mobileconfig_dataroot_orgid") == null ? "" : getIntent().getStringExtra("com_addressbook_mobileconfig_dataroot_orgid");
            //通用样式
            Constant.ADDRESS_HEADER_TYPE = getIntent().getStringExtra("com_addressbook_mobileconfig_headertype") == null ? "2" : getIntent().getStringExtra("com_addressbook_mobileconfig_headertype");
            //通用件列表
            Constant.ADDRESS_LIST_MESSAGE = getIntent().getStringExtra("com_addressbook_mobileconfig_listinfo") == null ? "我的{title}，电话：{mobile_phone}" : getIntent().getStringExtra("com_addressbook_mobileconfig_listinfo");
            //密级
            Constant.IS_WATER_BACKGROUND = getIntent().getStringExtra("com_addressbook_mobileconfig_include_security") == null ? "0" : getIntent().getStringExtra("com_addressbook_mobileconfig_include_security");
            //是否显示非本单位人员
            Constant.com_addressbook_mobileconfig_otherorg_show = getIntent().getStringExtra("com_addressbook_mobileconfig_otherorg_show") == null ? "0" : getIntent().getStringExtra("com_addressbook_mobileconfig_otherorg_show");

        }
        // Must come after the extras are read, because it copies these fields into the fragment's
        // arguments.
        initContent();
    }

    @Override
    public void onClickChild(BaseFragment f) {
        // A click reported by the child fragment closes the whole activity.
        finish();
    }

    @SuppressLint("NewApi")
    private void initContent() {
        mUserDetailsChildFragment = new UpdateUserDetailsChildFragment();//人员详细
        Bundle bundle = new Bundle();
        bundle.putInt("size", size);
        bundle.putInt("isContact", isContact);
        bundle.putInt("isFunction", isFunction);
        bundle.putString("appName", appName);
        bundle.putString("com_addressbook_mobileconfig_templet", com_addressbook_mobileconfig_templet);
        bundle.putString("com_addressbook_mobileconfig_user_top", com_addressbook_mobileconfig_user_top);
        bundle.putBoolean("isHome", isHome);
        mUserDetailsChildFragment.setArguments(bundle);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        //添加通讯录人员列表
        transaction.add(R.id.content, mUserDetailsChildFragment);
        // The transaction is not added to the back stack, so this fragment by itself never raises
        // getBackStackEntryCount.
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        BaseFragment mBaseFragment = this.mBaseFragment;
        // Example: with no selected fragment and an empty back stack the activity finishes; if the
        // selected fragment's onBackPressed returns true nothing more happens; otherwise one
        // back-stack entry is popped when any exist.
        if (mBaseFragment == null || !mBaseFragment.onBackPressed()) {
            // Selected fragment did not consume the back press event.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        // Null until a fragment calls this, and in that case onBackPressed goes straight to the
        // back stack.
        this.mBaseFragment = selectedFragment;
    }

}
