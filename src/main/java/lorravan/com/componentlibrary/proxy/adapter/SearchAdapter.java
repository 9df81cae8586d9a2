/*
 * Shows dictionary search results or the search history, highlighting the keyword inside each
 * name. Type 1 adds a delete link per row that hands the entry to the ISearchDelete callback.
 * setData swaps the list and redraws the rows, while the keyword stays the one given to the
 * constructor.
 */
package lorravan.com.componentlibrary.proxy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.entity.Dics;
import lorravan.com.componentlibrary.proxy.activity.SearchActivity;
import lorravan.com.componentlibrary.unit.KeyWordUtil;

import java.util.List;

/**
 * 字典搜索的结果或搜索历史：名称里的关键字高亮；历史(type 1)每行带删除
 */
public class SearchAdapter extends BaseAdapter {
    /**
     * Can be replaced through setData; the other fields are fixed at construction.
     */
    private List<Dics> dics;
    /**
     * Highlighting always uses this keyword, even after setData provides new results.
     */
    private final String keyword;
    private final Context context;
    private final int type;
    private final SearchActivity.ISearchDelete searchDelete;

    public SearchAdapter(List<Dics> dics, String keyword, Context context) {
        // This constructor gives type 0 and no delete callback, so rows have no delete link.
        this(dics, keyword, context, 0, null);
    }

    public SearchAdapter(List<Dics> dics, String keyword, Context context, int type, SearchActivity.ISearchDelete searchDelete) {
        this.dics = dics;
        this.keyword = keyword;
        this.context = context;
        this.type = type;
        this.searchDelete = searchDelete;
    }

    public void setData(List<Dics> dics) {
        this.dics = dics;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dics.size();
    }

    @Override
    public Dics getItem(int position) {
        return dics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Dics dic = dics.get(position);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(context);
        // Matches of the keyword in the name are colored #297BFB by KeyWordUtil.
        name.setText(KeyWordUtil.matcherSearchTitle(Color.parseColor("#297BFB"), dic.getName(), keyword));
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // With type 1, searchDelete must be non-null, or tapping delete throws.
        if (type == 1) {
            TextView delete = new TextView(context);
            delete.setText("删除");
            // A focusable child inside a ListView row would block the row's own item clicks, so
            // the delete link is made non-focusable.
            delete.setFocusable(false);
            delete.setOnClickListener(v -> searchDelete.searchDelete(dic));
            row.addView(delete);
        }
        return row;
    }
}
