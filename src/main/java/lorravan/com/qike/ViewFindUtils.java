/*
 * Caches the child views found under a parent view in a SparseArray kept as the parent's tag, so
 * that repeated lookups skip findViewById; find always does a fresh lookup with no cache.
 */
package lorravan.com.qike;

import android.util.SparseArray;
import android.view.View;

/**
 * 类名称：ViewFindUtils
 * 类描述：缓存获取到的控件，减少 findviewbyid
 */
public class ViewFindUtils {
    /**
     * 从 view 的 tag 中缓存的控件里获取，没有则查找并缓存
     */
    public static <T extends View> T hold(View v, int ids) {
        // The tag must be unset or already hold this cache, because a tag of any other type fails
        // the cast.
        SparseArray<View> holder = (SparseArray<View>) v.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            v.setTag(holder);
        }
        View childView = holder.get(ids);
        if (childView == null) {
            childView = v.findViewById(ids);
            // A missing id is stored as null, so the search runs again on every later call.
            holder.put(ids, childView);
        }
        return (T) childView;
    }
    public static <T extends View> T find(View v, int ids) {

        return (T) v.findViewById(ids);
    }
}
