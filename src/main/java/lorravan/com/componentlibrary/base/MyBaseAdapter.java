/*
 * Base list adapter that holds the caller's list by reference. Count and items read that list
 * directly, so changes to it show after notifyDataSetChanged, and subclasses supply only getView.
 */
package lorravan.com.componentlibrary.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表数据适配器基类：持有数据和上下文，子类只写 getView
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    private List<T> datas;
    private Context context;

    public MyBaseAdapter(List<T> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow positions, not items.
        return position;
    }
}
