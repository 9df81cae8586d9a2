/*
 * Hosts one GeneralFunctionFragment in the content container, passing it the intent's "size" extra
 * (0 when absent), and closes on back.
 */
package lorravan.com.componentlibrary.addressbook;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.fragment.BaseFragment;
import lorravan.com.componentlibrary.fragment.GeneralFunctionFragment;
import lorravan.com.componentlibrary.listener.BackHandledInterface;

public class UserMessageActivity extends BaseFragmentActivity implements BackHandledInterface {

    public BaseFragment mBaseFragment;

    private GeneralFunctionFragment mGeneralFunctionFragment;
    public int size;//判断是否搜索

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ht_activity_main);
        //获取搜索条件，做区别
        size = getIntent().getIntExtra("size", 0);
        // Must follow the read of size, since initContent copies it into the fragment's arguments.
        initContent();
    }

    /**
     * 功能说明：初始化界面
     */
    private void initContent() {
        mGeneralFunctionFragment = new GeneralFunctionFragment();//通用布局人员列表
        Bundle bundle = new Bundle();
        bundle.putInt("size", size);
        mGeneralFunctionFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, mGeneralFunctionFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly; the stored mBaseFragment is not given the press first.
        finish();
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        // Stores the fragment reported through BackHandledInterface; nothing in this activity
        // reads it.
        this.mBaseFragment = selectedFragment;
    }
}
