/*
 * Gives contact-book pages a fixed start-up order. The subclass builds its view in onCreateView,
 * then onActivityCreated calls initView and initData on that view. The host is captured in
 * onCreate, and each onStart registers the page with it again, so after switching pages the page
 * that started most recently is the one that receives back presses.
 */
package lorravan.com.componentlibrary.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import lorravan.com.componentlibrary.listener.BackHandledInterface;

/**
 * 通讯录页面的 Fragment 基类：视图创建后依次调用 initView、initData；宿主实现
 * BackHandledInterface 时，本页显示即登记为当前页，以便宿主把返回键交给 onBackPressed。
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Null when the host activity does not implement BackHandledInterface; onStart checks for
     * that.
     */
    protected BackHandledInterface mBackHandledInterface;

    /**
     * 查找并保存视图
     */
    protected abstract void initView();

    /**
     * 填充数据
     */
    protected abstract void initData();

    /**
     * 返回键处理
     *
     * @return 已处理时返回 true
     */
    public abstract boolean onBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof BackHandledInterface) {
            mBackHandledInterface = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs before initData, so initData can use the views found there.
        initView();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mBackHandledInterface != null) {
            mBackHandledInterface.setSelectedFragment(this);
        }
    }
}
