/*
 * Renders each RouteInfo as a plain TextView. Rows with a route ID are bold black route headings.
 * Rows without one are indented gray lines of names under the route above. The list is kept by
 * reference, not copied, so a change to it shows only when the host list view redraws.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lorravan.com.componentlibrary.entity.RouteInfo;
import lorravan.com.componentlibrary.unit.DensityUtil;

import java.util.List;

/**
 * 多路由选人列表：routeID 不为空的行是路由（可选人的路由加“选择人员”提示），
 * routeID 为空的行是其上方路由已选人员的名单。
 */
public class MuliteRouteSelectPeopleAdapter extends BaseAdapter {
    private final Context context;
    private final List<RouteInfo> routes;

    public MuliteRouteSelectPeopleAdapter(Context context, List<RouteInfo> routes) {
        this.context = context;
        this.routes = routes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView index routes directly, so they expect a
        // position only while getCount is above zero.
        return routes == null ? 0 : routes.size();
    }

    @Override
    public Object getItem(int position) {
        return routes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled TextView is reused. Both branches below reset padding, typeface, color and
        // text, so no styling carries over from the row it showed before.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        RouteInfo route = routes.get(position);
        // Name rows double this base padding on the left to indent under their route and halve it
        // on top to sit close to it. Route rows halve the bottom instead.
        int padding = DensityUtil.dip2px(context, 12);
        if (route.getRouteID() == null) {
            textView.setPadding(padding * 2, padding / 2, padding, padding);
            textView.setTypeface(Typeface.DEFAULT);
            textView.setTextColor(Color.GRAY);
            textView.setText(route.getRouteName());
        } else {
            textView.setPadding(padding, padding, padding, padding / 2);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setTextColor(Color.BLACK);
            // The hint is added only when isAllowSelectUser is true; other routes show just their
            // name.
            textView.setText(route.isAllowSelectUser() ? route.getRouteName() + "（点击选择人员）" : route.getRouteName());
        }
        return textView;
    }
}
