/*
 * Shows an alert's content, read from the host detail activity's ManageExcInfo. Content that looks
 * like a JSON object is parsed into SourceContentInfo and shown as labelled lines. Anything else,
 * or JSON that fails to parse, is shown as raw text inside a scrolling view.
 */
package lorravan.com.componentlibrary.htexceptionmanage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.htexceptionmanage.activity.ManageExceptionDetalActivity;
import lorravan.com.componentlibrary.htexceptionmanage.entity.ManageExcInfo;
import lorravan.com.componentlibrary.htexceptionmanage.entity.SourceContentInfo;
import lorravan.com.componentlibrary.unit.DensityUtil;

/**
 * 提醒内容页：内容为异常日志（JSON）时逐项显示功能、行为、异常标题、内容、时长和时间，否则原样显示
 */
public class ManageExceptionTextFragment extends MyBaseFragment {
    private TextView textView;

    /**
     * Returns 0 since the view tree is created in onCreateView rather than from a layout resource.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The text sits in a ScrollView so long exception content can be scrolled.
        ScrollView scrollView = new ScrollView(inflater.getContext());
        textView = new TextView(inflater.getContext());
        int padding = DensityUtil.dip2px(inflater.getContext(), 12);
        textView.setPadding(padding, padding, padding, padding);
        scrollView.addView(textView);
        mView = scrollView;
        initViews();
        return scrollView;
    }

    @Override
    protected void initViews() {
        // The cast requires ManageExceptionDetalActivity as host; a missing info or a null content
        // leaves the text empty.
        ManageExcInfo info = ((ManageExceptionDetalActivity) getActivity()).manageExcInfo;
        if (info == null || info.getAlertContent() == null) {
            return;
        }
        String content = info.getAlertContent();
        SourceContentInfo source = null;
        // Only text that starts with { after trimming is tried as JSON. For example, "disk full"
        // is shown raw, while {"functionName":"export"} becomes labelled lines.
        if (content.trim().startsWith("{")) {
            try {
                source = JSONObject.parseObject(content, SourceContentInfo.class);
            } catch (Exception e) {
                source = null;
            }
        }
        if (source == null) {
            textView.setText(content);
            return;
        }
        textView.setText("功能：" + source.getFunctionName()
                + "\n行为：" + source.getBehaviorName()
                + "\n异常：" + source.getExceptionTopic()
                + "\n内容：" + source.getExceptionContent()
                + "\n时长：" + source.getExceptionMillis()
                + "\n时间：" + source.getCreateTime());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
