/*
 * Base fragment that inflates the layout id a subclass returns, creates a cancelable loading
 * dialog tied to the host activity and then calls initViews. findViewById, getRootView and the
 * dialog helpers rely on onCreateView having run first.
 */
package lorravan.com.componentlibrary.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import lorravan.com.componentlibrary.dialog.LoadingDialog;
import lorravan.com.componentlibrary.listener.DownLoadStop;

import java.util.HashMap;

public abstract class BaseFragment extends Fragment {
    protected boolean isVisible;
    LoadingDialog mLoadingDialog;
    /**
     * 设置根布局资源id
     *
     * @return 布局资源id
     */
    protected abstract int getLayoutId();
    public View mView;
    public Bundle savedInstanceState;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mView = inflater.inflate(getLayoutId(), container, false);
        this.savedInstanceState = savedInstanceState;
        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setCanceledOnTouchOutside(true);
        // Called after mView and the dialog exist, so subclasses can use findViewById and
        // showDialog inside it.
        initViews();
        isVisible = getUserVisibleHint();
        return mView;
    }
    protected void runOnUiThread(Runnable action) {
        // When the fragment is detached the action is dropped without running.
        if (!isActivityAlive()) return;
        getActivity().runOnUiThread(action);
    }

    protected View getRootView() {
        return mView;
    }

    protected View findViewById(int rid) {
        return mView.findViewById(rid);
    }

    /**
     * 初始化视图
     */
    protected abstract void initViews();

    /**
     * 所属Activity是否存在
     *
     * @return Activity不为空时返回true
     */
    protected boolean isActivityAlive() {
        return getActivity() != null;
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /***
     * 返回键处理
     *
     * @return 是否已处理
     */
    public abstract boolean onBackPressed();


    public void showDialog() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Only valid after onCreateView, where mLoadingDialog is assigned.
     */
    public void setCancelable(boolean value) {
        mLoadingDialog.setCancelable(value);
    }

    public void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Only valid after onCreateView, where mLoadingDialog is assigned.
     */
    public void setValue(String value) {
        mLoadingDialog.setValue(value);
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public HashMap<String, String> getSingInfoMap() {
        return null;
    }

    public DownLoadStop getDownloadManager() {
        return null;
    }
}
