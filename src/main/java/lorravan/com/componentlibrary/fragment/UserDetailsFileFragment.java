/*
 * Placeholder page: onCreateView creates a single centred TextView, initData sets its empty-state
 * text, initView has nothing to find and back presses are not handled.
 */
package lorravan.com.componentlibrary.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 人员详情的“我的文件”页，人员文件尚无数据来源，显示空状态
 */
public class UserDetailsFileFragment extends BaseFragment {

    private TextView tvEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tvEmpty = new TextView(inflater.getContext());
        tvEmpty.setGravity(Gravity.CENTER);
        return tvEmpty;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // Runs after onCreateView, so tvEmpty already exists.
        tvEmpty.setText("暂无文件");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
