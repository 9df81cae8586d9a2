/*
 * Backs a view pager whose pages are chosen, one per position, by a list of tab kinds. Most
 * positions are served as fragments built on demand in makeModule from the matching InfoTab and
 * the app id, and they are kept in a position-keyed map of weak references so a live fragment is
 * handed back again. The PDF signing position is handled differently: it hosts the decor view of
 * an activity started through the LocalActivityManager. setPrimaryItem, destroyItem and
 * isViewFromObject each branch so that this view-backed page never goes down the fragment path.
 */
package lorravan.com.componentlibrary.adapter;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.base.BaseFragment;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.fragment.ScheduleFormFragment;
import lorravan.com.componentlibrary.fragment.WorkFlowAttachmentFragment;
import lorravan.com.componentlibrary.fragment.WorkFlowFlowFragment;
import lorravan.com.componentlibrary.fragment.WorkFlowFormDetailFragment;
import lorravan.com.componentlibrary.fragment.WorkFlowInitUrlFragment;
import lorravan.com.componentlibrary.fragment.WorkFlowTextFragment;
import lorravan.com.componentlibrary.htnativestartformplugin.fragment.StartFormFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkFlowForCollectionAdapter extends FragmentPagerAdapter {
	/**
	 * 标签页类型
	 */
	public static enum ChildType {
		TAB_FORM, TAB_TEXT, TAB_ATTACHMENT, TAB_FLOW, TAB_START_FORM, TAB_AIP, TAB_URL, TAB_DOCAIP, TAB_OFD_DOC, TAB_OFD_FORM
		,TAB_SCHEDULE_FORM,TAB_PDF_SIGN
	};
	Fragment currentFragment;
	public static  String[] Type = new String[]{};
	public List<InfoTab> tabs;
	private String currentDocId;
	private Context mContext;
	public String app_id;
	/**
	 * Weak references let the system reclaim a fragment; getItem builds a new one when the
	 * referent has been cleared.
	 */
	private HashMap<Integer, WeakReference<BaseFragment>> mFragments = new HashMap<Integer, WeakReference<BaseFragment>>();
	private int com_workflow_mobileconfig_include_options;
	private int mChildCount = 0;
	private List<ChildType> mChildIndex = new ArrayList<>();
	private FragmentManager mFm;
	public LocalActivityManager localActivityManager;


	public WorkFlowForCollectionAdapter(Context appContext,
										FragmentManager fm, List<ChildType> childIndex, LocalActivityManager localActivityManager) {
		super(fm);
		// The caller's list is copied, so later changes to it do not alter the page count or the
		// kind of page at any position.
		mChildIndex.addAll(childIndex);
		mContext = appContext.getApplicationContext();
		mFm = fm;
		// This constructor leaves tabs null, so makeModule always receives a null InfoTab.
		this.localActivityManager=localActivityManager;
	}

	public WorkFlowForCollectionAdapter(Context appContext, FragmentManager fm,List<ChildType> childIndex, String currentDocId, List<InfoTab> tabs, String appId,int com_workflow_mobileconfig_include_options) {
		super(fm);
		mChildIndex.addAll(childIndex);
		mContext = appContext.getApplicationContext();
		mFm = fm;
		this.tabs = tabs;
		this.currentDocId = currentDocId;
		this.app_id = appId;
		// No LocalActivityManager is set here, while instantiateItem relies on one for a
		// TAB_PDF_SIGN position.
		this.com_workflow_mobileconfig_include_options = com_workflow_mobileconfig_include_options;
	}

	public WorkFlowForCollectionAdapter(Context appContext, FragmentManager fm,List<ChildType> childIndex, String currentDocId, List<InfoTab> tabs, String appId,int com_workflow_mobileconfig_include_options, LocalActivityManager localActivityManager) {
		super(fm);
		mChildIndex.addAll(childIndex);
		mContext = appContext.getApplicationContext();
		mFm = fm;
		this.tabs = tabs;
		this.currentDocId = currentDocId;
		this.app_id = appId;
		this.com_workflow_mobileconfig_include_options = com_workflow_mobileconfig_include_options;
		this.localActivityManager=localActivityManager;
	}

	private View pdfSignTab;
	public File pdfSignFile;

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For the PDF signing page, the returned object is the added View itself rather than a
		// Fragment, which isViewFromObject accepts by identity.
		if(ChildType.TAB_PDF_SIGN==mChildIndex.get(position)){
			if (getPdfSignFile()!=null&&getPdfSignFile().exists()){
				Uri uri = Uri.fromFile(getPdfSignFile());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setClassName(mContext, "lorravan.com.componentlibrary.pdfsign.BookShower");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pdfSignTab = getView("flow", intent);
				container.addView(pdfSignTab);
				return pdfSignTab;
			}else {
				// When no usable signing file exists, the viewer is pointed at blank.pdf in the
				// root of external storage instead.
				Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath().toString() + "/blank.pdf"));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setClassName(mContext, "lorravan.com.componentlibrary.pdfsign.BookShower");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pdfSignTab = getView("flow", intent);
				container.addView(pdfSignTab);
				return pdfSignTab;
			}
		}else {
			return super.instantiateItem(container, position);
		}
	}

	public View getView(String id, Intent intent) {
		// Starting the activity under the given id yields its Window, and that window's decor view
		// is what gets placed in the pager.
		return localActivityManager.startActivity(id, intent).getDecorView();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// A cached entry is reused only while its referent is alive; a cleared reference falls
		// through, and the new fragment replaces it in the map.
		if (mFragments.containsKey(position)) {
			WeakReference<BaseFragment> mReferenceFragments = mFragments.get(position);
			if(mReferenceFragments.get()!=null)
			{
				return mReferenceFragments.get();
			}
		}
		// Tabs are matched to pages by position, so a position past the end of tabs is built with
		// a null InfoTab.
		if (null != tabs && position < tabs.size()) {
			fragment = makeModule(position, tabs.get(position));
		} else {
			fragment = makeModule(position, null);

		}
		if(fragment!=null){
			WeakReference<BaseFragment> fragmentWeakReference = new WeakReference<>((BaseFragment) fragment);
			mFragments.put(position, fragmentWeakReference);
		}
		return fragment;
	}
	/**
	 * Returns null for TAB_AIP, TAB_PDF_SIGN and TAB_DOCAIP, and for TAB_FORM or TAB_FLOW when tab
	 * is null; getItem then caches nothing for that position.
	 */
	private BaseFragment makeModule(int pos, InfoTab tab) {
		BaseFragment mine = null;
		switch (mChildIndex.get(pos)) {
			case TAB_FORM:
				if (tab != null)
					mine = new WorkFlowFormDetailFragment(tab, app_id, com_workflow_mobileconfig_include_options);
				break;
			case TAB_TEXT:
				mine = new WorkFlowTextFragment(app_id);
				break;
			case TAB_ATTACHMENT:
				mine = new WorkFlowAttachmentFragment(app_id);
				break;
			case TAB_FLOW:
				if (tab != null)
					mine = new WorkFlowFlowFragment(tab.flowId);
				break;
			case TAB_AIP:
			case TAB_PDF_SIGN:
			case TAB_DOCAIP:
				break;
			case TAB_START_FORM:
				mine = new StartFormFragment(tab, app_id);
				break;
			case TAB_URL:
				mine = new WorkFlowInitUrlFragment();
				break;
			case TAB_SCHEDULE_FORM:
				mine = new ScheduleFormFragment(tab, app_id, com_workflow_mobileconfig_include_options);
				break;
			// Kinds without their own case, such as TAB_OFD_DOC, TAB_OFD_FORM and TAB_DOCAIP's
			// neighbours, get a text fragment.
			default:
				mine = new WorkFlowTextFragment(app_id);
		}
		return mine;
	}

	/**
	 * 是否有节点表单
	 */
	public boolean isTabForm() {
		return mChildIndex.contains(ChildType.TAB_FORM);
	}

	/**
	 * 获取tab第一个表单的位置
	 */
	public int tabFormCount() {
		// Example: kinds [TAB_TEXT, TAB_FORM, TAB_FLOW] return 1. The result is also 0 when no
		// form tab exists, so isTabForm tells that case apart from a form at position 0.
		int num = 0;
		for (int i = 0; i < mChildIndex.size(); i++) {
			if (mChildIndex.get(i) == ChildType.TAB_FORM) {
				return i;
			}
		}
		return num;
	}

	@Override
	public int getCount() {
		return mChildIndex.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Fragment pages match their root view; the PDF signing page matches when the object is
		// the view itself.
		if(object instanceof  Fragment){
			return ((Fragment)object).getView() == view;
		}else {
			return object==view;
		}

	}
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The PDF signing page's object is a View, so casting it to Fragment or passing it to the
		// fragment-based superclass is skipped.
		if(ChildType.TAB_PDF_SIGN!=mChildIndex.get(position)){
			currentFragment = (Fragment) object;
			if(currentFragment instanceof WorkFlowFormDetailFragment){
				// The form fragment that becomes the visible page is registered as the form
				// callback listener on the shared ComponentInit instance.
				ComponentInit.getInstance().setmCallbackFormListener((WorkFlowFormDetailFragment)currentFragment);
			}
			super.setPrimaryItem(container, position, object);
		}
    }
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The superclass handles fragment pages; the view-backed PDF signing page is never handed
		// to it for removal.
		if(ChildType.TAB_PDF_SIGN!=mChildIndex.get(position)){
			super.destroyItem(container, position, object);
		}
	}
	public void setPdfSignFile(File file){
		// Checked in instantiateItem each time the signing page is created, so a file set later
		// applies only to pages instantiated after that.
		this.pdfSignFile=file;
	}
	public File getPdfSignFile(){
		return  pdfSignFile;
	}
}
