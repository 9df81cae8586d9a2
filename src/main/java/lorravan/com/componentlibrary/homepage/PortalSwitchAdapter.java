/*
 * Backs a list of portals, one row per EmpPortal showing its name, with one row marked selected.
 * The selected position is held in selectIndex, which starts at -1, so no row is marked until
 * selectIndex(int) is called. That call stores the position and redraws the list, and getView
 * compares each row's position with it to set the selected state on both the name view and the
 * flag view.
 */
package lorravan.com.componentlibrary.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.entity.EmpPortal;

import java.util.List;

/**
 * 门户切换列表：每行一个门户名称，当前门户那行标为选中
 */
public class PortalSwitchAdapter extends BaseAdapter {
    private final Context context;
    private final List<EmpPortal> portals;
    /**
     * -1 matches no position, so every row draws unselected until a position is set.
     */
    private int selectIndex = -1;

    /**
     * @param current 当前门户(由 selectIndex 标出)
     */
    public PortalSwitchAdapter(Context context, List<EmpPortal> portals, EmpPortal current, List<EmpPortal> allPortals) {
        this.context = context;
        this.portals = portals;
    }

    public void selectIndex(int index) {
        selectIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of throwing.
        return portals == null ? 0 : portals.size();
    }

    @Override
    public EmpPortal getItem(int position) {
        return portals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is passed in, and its child views are
        // looked up again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_portal_switch, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView flag = (TextView) convertView.findViewById(R.id.tv_select_flag);
        name.setText(portals.get(position).getPortal_name());
        // The selected state is set to true or false on every bind, so a recycled row that was
        // selected before is cleared.
        name.setSelected(position == selectIndex);
        flag.setSelected(position == selectIndex);
        return convertView;
    }
}
