/*
 * Shows a popup of quick-comment actions built from string-array resources and sends every tap to
 * one CircleMessageEventListener. The constructor keeps a prepared content view. init() then fills
 * that view's item container from the visible-items array and sets up the "more" container from
 * the more-items array. Each visible entry names another typed array that describes one row, which
 * generateItemView either builds or skips. The like state is read while rows are built, so setLike
 * must be called before init() to change the like row's label.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.CircleMessageEventListener;
import com.welbefen.kit.ui.widget.MXVariableTextView;

public class ReplyPopupWindow extends PopupWindow {

    /**
     * Shared by every item row and by the more container; each tap dismisses the popup before
     * calling it.
     */
    private CircleMessageEventListener onCommentItemClickListener;
    private View                       itemsLayout;
    private boolean                    like = false;

    public ReplyPopupWindow(View contentView, int width, int height,
            CircleMessageEventListener onClickListener) {
        super(contentView, width, height);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        // Together with outside-touchable, a non-null background lets touches outside the popup
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        onCommentItemClickListener = onClickListener;
        itemsLayout = contentView;

    }

    public void init() {
        addItems(itemsLayout);
    }

    /**
     * Visible rows are inserted at their array index, so they keep resource order; an entry that
     * yields no view leaves no row.
     */
    private void addItems(View itemsLayout) {
        View view = null;
        Context ctx = itemsLayout.getContext();
        Resources res = ctx.getResources();

        String[] visible_items = res.getStringArray(R.array.circle_quick_comment_visible);
        String[] more_items = res.getStringArray(R.array.circle_quick_comment_more);

        LinearLayout layout = (LinearLayout) itemsLayout.findViewById(R.id.mx_circle_items_container);
        LinearLayout moreContainer = (LinearLayout) itemsLayout
                .findViewById(R.id.more_container);

        for (int i = 0; i < visible_items.length; i++) {
            String id = visible_items[i];
            // Each visible entry is a resource name resolved to an array id; a name that does not
            // resolve gives 0, and generateItemView's catch turns that into a skipped row.
            int resID = res.getIdentifier(id, "array", ctx.getPackageName());
            view = generateItemView(ctx, resID);
            if (view != null) {
                layout.addView(view, i);
            }
        }

        // view holds only the last iteration's result, so the trailing divider is hidden only when
        // the final entry produced a row; with no more-items the more container is removed from
        // layout.
        if (more_items.length == 0) {
            moreContainer.setVisibility(View.GONE);
            if (view != null) {
                view.findViewById(R.id.mx_circle_comment_item_divider).setVisibility(View.INVISIBLE);
            }
        } else {
            moreContainer.setVisibility(View.VISIBLE);
            // Tapping the more container dismisses first and passes the container view itself to
            // the listener, without setting an id or parameter.
            moreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    onCommentItemClickListener.onClick(v);
                }
            });
        }

    }

    /**
     * Builds one row from a typed array of three or four entries: id string, label, icon drawable
     * and an optional parameter string. It returns null when the length is outside 3..4, when the
     * entry is the share item and the circle manager hides the share icon, or when any resource
     * lookup throws.
     */
    private View generateItemView(Context ctx, int resId) {
        try {

            TypedArray ta = ctx.getResources().obtainTypedArray(resId);
            if (ta.length() < 3 || ta.length() > 4) {
                return null;
            }
            final String id = ta.getString(0);
            final String text = ta.getString(1);
            Drawable drawable = ta.getDrawable(2);
            final String parameter = ta.length() > 3 ? ta.getString(3) : null;
            if (TextUtils.equals(id, ctx.getResources().getString(R.string.circle_quick_comment_id_share))
                    && !MXUIEngine.getInstance().getCircleManager().isShowShareIcon()) {
                return null;
            }
            int dimension = (int) ctx.getResources().getDimension(R.dimen.mx_reply_popupwindow_height);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View v = inflater.inflate(R.layout.mx_circle_comment_item, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dimension));
            MXVariableTextView tv = (MXVariableTextView) v.findViewById(R.id.mx_circle_item_text);
            // When like is set, the like entry shows the unlike label instead of its own text.
            if (like && ctx.getString(R.string.circle_quick_comment_id_like).equals(id)) {
                tv.setText(ctx.getString(R.string.mx_work_circle_message_item_unlike));
            } else {
                tv.setText(text);
            }
            tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            // The row id comes from entry 0 read as a resource reference, or -1 when it is not
            // one.
            v.setId(ta.getResourceId(0, -1));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // id and parameter are pushed onto the shared listener only for entries with a
                    // fourth element; otherwise the listener keeps whatever values an earlier tap
                    // set.
                    if (null != parameter) {
                        onCommentItemClickListener.setId(id);
                        onCommentItemClickListener.setParameter(parameter);
                    }
                    onCommentItemClickListener.onClick(v);
                }
            });

            return v;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Affects only rows built after the call, that is, by a later init().
     */
    public void setLike(boolean like) {
        this.like = like;
    }
}
