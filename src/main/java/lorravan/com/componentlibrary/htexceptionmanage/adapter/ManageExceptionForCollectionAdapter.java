/*
 * Supplies pager pages from an ordered list of tab kinds. The list fixes the page count, and each
 * position becomes a form or a text fragment the first time it is requested. Built fragments are
 * remembered per position through weak references. While a fragment is still alive it is handed
 * back again; once it has been collected it is rebuilt.
 */
package lorravan.com.componentlibrary.htexceptionmanage.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import lorravan.com.componentlibrary.base.BaseFragment;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.htexceptionmanage.fragment.ManageExceptionFormFragment;
import lorravan.com.componentlibrary.htexceptionmanage.fragment.ManageExceptionTextFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManageExceptionForCollectionAdapter extends FragmentPagerAdapter {




    /**
     * Keyed by page position. Weak values let fragments be garbage collected, and a cleared entry
     * stays in the map until getItem overwrites it.
     */
    private HashMap<Integer, WeakReference<BaseFragment>> mFragments = new HashMap<Integer, WeakReference<BaseFragment>>();

    private List<ChildType> mChildIndex = new ArrayList<ChildType>();
    private Context mContext;
    public String app_id;

    private FragmentManager mFm;

    public enum ChildType {
        TAB_FORM, TAB_TEXT
    }

    public static String[] Type = {};


    public ManageExceptionForCollectionAdapter(Context context, FragmentManager fm,           List<ChildType> mChildIndex ) {

        super(fm);
        // Copies the caller's list, so later edits to that list change neither the page count nor
        // the page kinds.
        this.mChildIndex.addAll(mChildIndex);

        // Only the application context is kept, so the adapter does not hold a shorter-lived
        // context such as an activity.
        this.mContext = context.getApplicationContext();
        this.mFm = fm;

    }






    @Override
    public Fragment getItem(int position) {


        // reuse a fragment that is still alive
        if (mFragments.containsKey(position)) {
            WeakReference<BaseFragment> reference = mFragments.get(position);
            if (reference.get() != null) {
                return reference.get();
            }
        }

        // Reached when no entry exists for the position or its fragment was collected. For
        // example, with [TAB_FORM, TAB_TEXT], position 1 yields a new ManageExceptionTextFragment.
        BaseFragment module = makeModule(position);
        if (module != null) {
            WeakReference<BaseFragment> reference = new WeakReference<BaseFragment>(module);
            mFragments.put(position, reference);
        }
        return module;



    }

    private BaseFragment makeModule(int position) {
        MyBaseFragment fragment = null;
        // The position must fall within the list; a position at or past its size throws
        // IndexOutOfBoundsException.
        ChildType type = mChildIndex.get(position);
        switch (type) {
            case TAB_FORM:
                fragment = new ManageExceptionFormFragment();
                break;
            case TAB_TEXT:

                fragment = new ManageExceptionTextFragment();
                break;
        }



        return fragment;
    }


    @Override
    public int getCount() {
        return mChildIndex.size();
    }
}
