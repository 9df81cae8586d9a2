/*
 * Supplies the pages of a workflow view pager from a list of ChildType values given at
 * construction, where the type at each position decides what that page holds. Most pages are
 * fragments built by makeModule and cached per position through weak references; the PDF-sign page
 * is instead the window of an activity started through the LocalActivityManager. getItem hands
 * makeModule the InfoTab at the same index when the tabs list reaches that far, so tabs and types
 * are matched by position. setPrimaryItem records the shown fragment and registers a form-detail
 * fragment with ComponentInit, while the PDF-sign page bypasses instantiateItem's,
 * setPrimaryItem's and destroyItem's fragment handling, and setPdfSignFile has to be called before
 * that page is built for its file to be shown.
 */
package lorravan.com.componentlibrary.adapter;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.base.BaseFragment;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.entity.TableInfo;
import lorravan.com.componentlibrary.fragment.WorkFlowAttachmentFragment;
import lorravan.com.componentlibrary.fragment.WorkFlowFlowFragment;
import lorravan.com.componentlibrary.fragment.WorkFlowFormDetailFragment;
import lorravan.com.componentlibrary.fragment.WorkFlowInitUrlFragment;
import lorravan.com.componentlibrary.fragment.WorkFlowTextFragment;
import lorravan.com.componentlibrary.htnativestartformplugin.fragment.StartFormSecondFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkFlowForCollectionSecondAdapter extends FragmentPagerAdapter {

    public static String Type[] = {};

    public List<InfoTab> tabs;
    public List<TableInfo> tabs_info;
    public String app_id;
    /**
     * Set by setPrimaryItem to the fragment being shown; the PDF-sign page never becomes current.
     */
    Fragment currentFragment;
    /**
     * Needed only for the PDF-sign page; the first two constructors set it, the isEditable one
     * does not.
     */
    public LocalActivityManager localActivityManager;
    public File pdfSignFile;
    private FragmentManager mFm;
    /**
     * Position-to-fragment cache; a weakly held fragment can be reclaimed, after which getItem
     * builds a new one.
     */
    private HashMap<Integer, WeakReference<BaseFragment>> mFragments = new HashMap<Integer, WeakReference<BaseFragment>>();
    private Context mContext;
    /**
     * Handed to StartFormSecondFragment; stays true unless the third constructor supplies another
     * value.
     */
    private Boolean isEditable = true;
    public enum ChildType {
        TAB_FORM,//表单
        TAB_TEXT,//正文
        TAB_ATTACHMENT,//附件
        TAB_FLOW,//流程图
        TAB_START_FORM,//发起表单
        TAB_AIP,//阅批表单
        TAB_URL,//web
        TAB_DOCAIP,
        TAB_OFD_DOC,
        TAB_OFD_FORM,
        TAB_SCHEDULE_FORM,
        TAB_PDF_SIGN
    }

    private View pdfSignTab;

    private int mChildCount = 0;
    /**
     * Page type per position; its size is the page count, and every override here indexes it by
     * position.
     */
    private List<ChildType> mChildIndex = new ArrayList<ChildType>();
    private String currentDocId;

    /**
     * Passed unchanged to WorkFlowFormDetailFragment; stays 0 when the first constructor is used.
     */
    private int com_workflow_mobileconfig_include_options;

    public WorkFlowForCollectionSecondAdapter(Context context, FragmentManager fm, List<ChildType> childType, LocalActivityManager manager) {
        super(fm);
        // Copies the caller's list, so later changes to that list do not change the pages.
        mChildIndex.addAll(childType);
        mContext = context.getApplicationContext();
        mFm = fm;
        localActivityManager = manager;

    }

    public WorkFlowForCollectionSecondAdapter(Context context, FragmentManager fm, List<ChildType> childType, String docId, List<InfoTab> tabs, String app_id, int com_workflow_mobileconfig_include_options, LocalActivityManager manager) {
        super(fm);
        Log.e("SpiderLine", "WorkFlowForCollectionAdapter");
        mChildIndex.addAll(childType);
        mContext = context.getApplicationContext();
        mFm = fm;
        // Tabs pair with pages by index: tabs.get(i) goes to the page at position i.
        this.tabs = tabs;
        currentDocId = docId;
        this.app_id = app_id;
        this.com_workflow_mobileconfig_include_options = com_workflow_mobileconfig_include_options;
        localActivityManager = manager;

    }

    public WorkFlowForCollectionSecondAdapter(Context context, FragmentManager fm, List<ChildType> childType, String docId, List<InfoTab> tabs, String app_id, int com_workflow_mobileconfig_include_options, Boolean isEditable) {
        super(fm);
        mChildIndex.addAll(childType);
        mContext = context.getApplicationContext();
        mFm = fm;
        this.tabs = tabs;
        currentDocId = docId;
        this.app_id = app_id;
        this.com_workflow_mobileconfig_include_options = com_workflow_mobileconfig_include_options;
        this.isEditable = isEditable;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The PDF-sign page is an activity's decor view added straight into the container, so
        // FragmentPagerAdapter's own instantiation is skipped for it.
        if (mChildIndex.get(position) == ChildType.TAB_PDF_SIGN) {
            // Shows the file from setPdfSignFile when it exists, otherwise blank.pdf at the root
            // of external storage.
            if (getPdfSignFile()!=null && getPdfSignFile().exists()){
                Uri uri = Uri.fromFile(getPdfSignFile());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setClassName(mContext, "lorravan.com.componentlibrary.pdfsign.BookShower");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The view is kept in pdfSignTab and also returned as the page object, which
                // isViewFromObject then matches by identity.
                container.addView((pdfSignTab = getView("flow", intent)));
                return pdfSignTab;
            }else{
                Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath().toString() + "/blank.pdf"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setClassName(mContext, "lorravan.com.componentlibrary.pdfsign.BookShower");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                container.addView((pdfSignTab = getView("flow", intent)));
                return pdfSignTab;
            }
        }

        // Fragment pages go through FragmentPagerAdapter, which calls getItem only when the
        // FragmentManager holds no fragment for this position.
        return super.instantiateItem(container, position);
    }


    public View getView(String id, Intent intent) {
        return localActivityManager.startActivity(id, intent).getDecorView();
    }

    @Override
    public Fragment getItem(int position) {
        // A cached fragment is reused while still reachable; a cleared reference falls through and
        // the new fragment replaces it in the map.
        if (mFragments.containsKey(position)) {

            WeakReference<BaseFragment> kittenPicture = mFragments.get(position);

            if (kittenPicture.get() != null) {

                return kittenPicture.get();
            }
        }
        BaseFragment fragment = null;
        // With two tabs and four pages, positions 2 and 3 get a null tab, so a TAB_FORM or
        // TAB_FLOW page there yields no fragment.
        if (tabs != null) {
            if (position < tabs.size()) {
                fragment = makeModule(position, tabs.get(position));
            } else {
                fragment = makeModule(position, null);
            }


            // Null results are not cached, so each later call for that position asks makeModule
            // again.
            if (fragment != null) {

                WeakReference<BaseFragment> objectWeakReference = new WeakReference<>(fragment);

                mFragments.put(position, objectWeakReference);
            }

            return fragment;
        } else {
            fragment = makeModule(position, null);
            if (fragment != null) {

                WeakReference<BaseFragment> objectWeakReference = new WeakReference<>(fragment);

                mFragments.put(position, objectWeakReference);
            }
            return fragment;
        }
    }

    private BaseFragment makeModule(int moduleId, InfoTab tab) {
        // TAB_AIP, TAB_DOCAIP, TAB_SCHEDULE_FORM and TAB_PDF_SIGN break out and return null, as do
        // TAB_FORM and TAB_FLOW without a tab.
        switch (mChildIndex.get(moduleId)) {
            case TAB_AIP:
                break;
            case TAB_ATTACHMENT:
                return new WorkFlowAttachmentFragment(app_id);
            case TAB_DOCAIP:
                break;
            case TAB_FLOW:
                if (tab != null) {
                    return new WorkFlowFlowFragment(tab.flowId);
                }
                break;
            case TAB_FORM:
                if (tab != null) {
                    return new WorkFlowFormDetailFragment(tab, app_id, com_workflow_mobileconfig_include_options);
                }
                break;
            case TAB_START_FORM:
                // Unlike form and flow pages, a start-form page is built even when tab is null.
                return new StartFormSecondFragment(tab, app_id, isEditable);

            case TAB_TEXT:
                return new WorkFlowTextFragment(app_id);
            case TAB_URL:
                return new WorkFlowInitUrlFragment();
            case TAB_SCHEDULE_FORM:
                break;
            case TAB_PDF_SIGN:
                break;
            // Reached by TAB_OFD_DOC and TAB_OFD_FORM, the only types without a case, which get a
            // text page.
            default:
                return new WorkFlowTextFragment(app_id);
        }
        return null;
    }

    public boolean isTabForm() {
        if (mChildIndex.contains(ChildType.TAB_FORM)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the position of the first TAB_FORM page, not a count: types [TEXT, FORM, FORM] give
     * 1. It also gives 0 when there is no form page, so isTabForm tells that case apart from a
     * form at position 0.
     */
    public int tabFormCount() {
        int tabInt = 0;

        for (int i = 0; i < mChildIndex.size(); i++) {

            if (mChildIndex.get(i) == ChildType.TAB_FORM) {
                tabInt = i;
                break;
            }
        }
        return tabInt;
    }

    @Override
    public int getCount() {
        return mChildIndex.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        if (o instanceof Fragment){
            return ((Fragment) o).getView() == view;
        }
        return o == view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The PDF-sign object is a View, so the Fragment cast below would throw ClassCastException
        // for it.
        if (mChildIndex.get(position) == ChildType.TAB_PDF_SIGN) {

        } else {
            currentFragment = (Fragment) object;
            if (currentFragment instanceof WorkFlowFormDetailFragment) {
                // Makes the visible form-detail fragment ComponentInit's form callback listener;
                // moving to another kind of page leaves the last one registered.
                ComponentInit.getInstance().setmCallbackFormListener((WorkFlowFormDetailFragment) currentFragment);
            }
            super.setPrimaryItem(container, position, object);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only fragment pages are handed to FragmentPagerAdapter; the PDF-sign view is left in the
        // container.
        if (mChildIndex.get(position) == ChildType.TAB_PDF_SIGN) {

        } else {
            super.destroyItem(container, position, object);
        }
    }


    public void setPdfSignFile(File newPdfSignFile) {
        pdfSignFile = newPdfSignFile;
    }

    public File getPdfSignFile() {
        return pdfSignFile;
    }
}
