/*
 * Shows the selected alert's title, sender, source type and time as one block of text, read from
 * the ManageExcInfo held by the host detail activity. The view is built in code in onCreateView,
 * which then calls initViews itself to fill it.
 */
package lorravan.com.componentlibrary.htexceptionmanage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.htexceptionmanage.activity.ManageExceptionDetalActivity;
import lorravan.com.componentlibrary.htexceptionmanage.entity.ManageExcInfo;
import lorravan.com.componentlibrary.unit.DensityUtil;

/**
 * 提醒详情页：标题、来源人、来源类型和时间（宿主为 ManageExceptionDetalActivity）
 */
public class ManageExceptionFormFragment extends MyBaseFragment {
    private TextView textView;

    /**
     * Returns 0 because onCreateView is overridden and builds the view without a layout resource.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = new TextView(inflater.getContext());
        int padding = DensityUtil.dip2px(inflater.getContext(), 12);
        textView.setPadding(padding, padding, padding, padding);
        // mView is assigned before initViews runs, so the base class sees the view already built.
        mView = textView;
        initViews();
        return textView;
    }

    @Override
    protected void initViews() {
        // The cast requires the fragment to be attached to ManageExceptionDetalActivity; if
        // manageExcInfo is still null the text stays empty.
        ManageExcInfo info = ((ManageExceptionDetalActivity) getActivity()).manageExcInfo;
        if (info == null) {
            return;
        }
        // Sender and time fall back to an empty string when null; title and type are concatenated
        // as they are, so a null one prints as null.
        textView.setText("标题：" + info.getAlertTitle()
                + "\n来源：" + (info.getSourceUserName() == null ? "" : info.getSourceUserName())
                + "\n类型：" + info.getSourceType()
                + "\n时间：" + (info.getCreateTime() == null ? "" : info.getCreateTime()));
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
