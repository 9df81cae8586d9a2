/*
 * A pager adapter that turns a list of page kinds into fragments. Each position picks a fragment
 * by its ChildType, and the InfoTab at the same position in tabs supplies the flow id or the form
 * fields. Text pages get the app id, and URL pages get nothing. Every kind other than text, URL
 * and flow falls to a read-only form page, including attachment, AIP and DOCAIP. The context and
 * doc id passed to the constructor are not stored.
 */
package lorravan.com.componentlibrary.ui.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.form.FormContainerView;
import lorravan.com.componentlibrary.fragment.WorkFlowFlowFragment;
import lorravan.com.componentlibrary.fragment.WorkFlowInitUrlFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公文详情（DetailActivity）的分页：正文页为 TextFragment，网页页为 WorkFlowInitUrlFragment，
 * 流程页为 WorkFlowFlowFragment，表单及签章表单页以只读方式显示该页的字段。tabs 与页序一一对应。
 */
public class AdapterFragmentForCollection extends FragmentPagerAdapter {

    public enum ChildType {
        TAB_FORM, TAB_TEXT, TAB_ATTACHMENT, TAB_FLOW, TAB_AIP, TAB_DOCAIP, TAB_URL
    }

    /**
     * Copied from the caller's list in the constructor, so later edits to that list do not change
     * the page count or order.
     */
    private final List<ChildType> mChildIndex = new ArrayList<>();
    private final List<InfoTab> tabs;
    private final String app_id;

    public AdapterFragmentForCollection(Context context, FragmentManager fm, List<ChildType> childIndex, String docId,
                                        List<InfoTab> tabs, String app_id) {
        super(fm);
        mChildIndex.addAll(childIndex);
        this.tabs = tabs;
        this.app_id = app_id;
    }

    /**
     * Returns null when tabs is null or has no entry at the position; for example, position 3 with
     * two tabs gives null. Callers pass that null on instead of failing.
     */
    private InfoTab findTab(int position) {
        return tabs != null && position < tabs.size() ? tabs.get(position) : null;
    }

    @Override
    public Fragment getItem(int position) {
        switch (mChildIndex.get(position)) {
            case TAB_TEXT:
                return new TextFragment(app_id);
            case TAB_URL:
                return new WorkFlowInitUrlFragment();
            case TAB_FLOW:
                InfoTab flowTab = findTab(position);
                // Without a matching tab, the flow page is built with a null flow id.
                return new WorkFlowFlowFragment(flowTab == null ? null : flowTab.flowId);
            default:
                // Form, attachment, AIP and DOCAIP pages all land here. A null tab gives an empty
                // scrolling page.
                return ReadOnlyFormFragment.newInstance(findTab(position));
        }
    }

    @Override
    public int getCount() {
        return mChildIndex.size();
    }

    /**
     * 只读显示一个表单页的字段
     */
    public static class ReadOnlyFormFragment extends Fragment {
        private InfoTab tab;

        /**
         * The tab travels in the arguments Bundle as a Serializable under the key "tab", so the
         * fragment can be recreated from its arguments alone.
         */
        static ReadOnlyFormFragment newInstance(InfoTab tab) {
            ReadOnlyFormFragment fragment = new ReadOnlyFormFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("tab", tab);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ScrollView scrollView = new ScrollView(inflater.getContext());
            // Missing arguments, a missing tab or a tab without regions leave the page as an empty
            // ScrollView.
            tab = getArguments() == null ? null : (InfoTab) getArguments().getSerializable("tab");
            if (tab != null && tab.regions != null) {
                FormContainerView formView = new FormContainerView(inflater.getContext());
                formView.setOrientation(FormContainerView.VERTICAL);
                formView.setScrollView(scrollView);
                formView.setFormMap(new HashMap<String, Object>());
                scrollView.addView(formView);
                // Runs after the form is placed in the scroll view and given an empty form map.
                // Every other argument is a fixed value, so each form page is built the same way
                // from its tab.
                formView.initData(false, false, false, tab, null, null, new ArrayList<EditField>(),
                        new HashMap<String, Object>(), "1", 0, 0, null);
            }
            return scrollView;
        }
    }
}
