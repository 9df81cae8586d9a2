/*
 * Lists several workflow routes with check boxes for multiple selection. It reuses the next-person
 * dialog layout, hiding its search box and its select-all row. The list is backed by a
 * MyRouteBaseAdapter over a copy of the routes, and a row tap is passed to the adapter. Confirm,
 * cancel and clear go to their listeners, and clear falls back to clearSelect when no clear
 * listener is set.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.entity.RouteInfo;

import java.util.Arrays;
import java.util.Vector;

/**
 * Route picker of a workflow step that allows several routes: the routes are listed with check
 * boxes; confirm, cancel and clear go to the listeners.
 */
public class MyNextRouteDialog extends BaseDialog implements View.OnClickListener {

    private final String titleStr;
    private final Vector<RouteInfo> routes;
    private final DialogConfirmListener onConfirmListener;
    private final DialogCancelListener onCancelListener;
    private final DialogClearListener onClearListener;
    private MyRouteBaseAdapter adapter;

    public MyNextRouteDialog(Context context, String title, RouteInfo[] routeInfos, DialogConfirmListener onConfirmListener,
                             DialogCancelListener onCancelListener, DialogClearListener onClearListener, int theme) {
        super(context, theme);
        this.titleStr = title;
        // The array is copied into a Vector here, so later changes to the caller's array do not
        // reach the list; an empty array gives an empty list.
        this.routes = new Vector<>(Arrays.asList(routeInfos));
        this.onConfirmListener = onConfirmListener;
        this.onCancelListener = onCancelListener;
        this.onClearListener = onClearListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared layout: the search field and the select-all row below belong to the person
        // picker, so they are hidden here.
        setContentView(R.layout.nextperson_dialog);
        ((TextView) findViewById(R.id.nextcodedialog_title)).setText(titleStr);
        findViewById(R.id.searchEt).setVisibility(View.GONE);
        findViewById(R.id.line_SelectfromAllusers).setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.listview_person);
        adapter = new MyRouteBaseAdapter(getContext(), routes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap anywhere on the row goes to the adapter by position.
                adapter.setListItemCheck(position);
            }
        });
        Button confirm = (Button) findViewById(R.id.nextpersondialog_btn_confirm);
        Button cancel = (Button) findViewById(R.id.nextpersondialog_btn_cancel);
        Button clear = (Button) findViewById(R.id.nextpersondialog_btn_clear);
        confirm.setText(R.string.confirm);
        cancel.setText("取消");
        clear.setText(R.string.clear);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        clear.setOnClickListener(this);
    }

    /**
     * Positions of the checked routes.
     */
    public Integer[] getSelectIndexArr() {
        // The adapter is created in onCreate, so this and clearSelect work only after the dialog
        // has been shown.
        return adapter.getCheckValues();
    }

    /**
     * Unchecks every route.
     */
    public void clearSelect() {
        // Hands the same route list back to the adapter to reset it.
        adapter.setData(routes);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id because all three buttons share this handler; the dialog does
        // not dismiss itself.
        int id = v.getId();
        if (id == R.id.nextpersondialog_btn_confirm) {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(this);
            }
        } else if (id == R.id.nextpersondialog_btn_cancel) {
            if (onCancelListener != null) {
                onCancelListener.onCancel(this);
            }
        } else if (id == R.id.nextpersondialog_btn_clear) {
            if (onClearListener != null) {
                onClearListener.onClear();
            } else {
                // Without a clear listener the dialog clears its own selection.
                clearSelect();
            }
        }
    }
}
