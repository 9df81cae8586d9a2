/*
 * A full-width bottom popup holding a phased seek bar for choosing a web font size. Each selected
 * position is sent to the caller's Handler as message what 5, carrying the matching entry of the
 * font-size string array. setHandler must be called before the user can pick a position, since the
 * listener uses the handler directly.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.phasedseekbar.PhasedInteractionListener;
import com.welbefen.kit.ui.widget.phasedseekbar.PhasedListener;
import com.welbefen.kit.ui.widget.phasedseekbar.PhasedSeekBar;

public class WebviewBottomPopMenu extends PopupWindow {

    private Context mContext;

    private View contentView = null;
    private Handler handler = null;
    private String[] sizeArray;

    public WebviewBottomPopMenu(Context context) {
        super(context);
        mContext = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.mx_webview_bottom_menu, null);

        // Seek bar positions index this array, so the bar should have no more positions than the
        // array has entries.
        sizeArray = mContext.getResources().getStringArray(R.array.mx_font_size_web);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // PopupWindow needs a background drawable on older platform versions for outside touches
        // to dismiss it.
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_webview_bottom_panel));
        PhasedSeekBar psb = (PhasedSeekBar) contentView.findViewById(R.id.psb_hor);
        psb.setListener(new PhasedListener() {

            @Override
            public void onPositionSelected(int position) {
                // The message's obj is the size string at that position; the receiving handler
                // must react to what 5.
                Message msg = handler.obtainMessage(5, sizeArray[position]);
                handler.sendMessage(msg);
            }
        });
        psb.setInteractionListener(new PhasedInteractionListener() {
            @Override
            public void onInteracted(int x, int y, int position,
                                     MotionEvent motionEvent) {
                // Only logs the interaction; the font change comes from onPositionSelected.
                Log.d("PSB", String.format("onInteracted %d %d %d %d",
                        x, y, position, motionEvent.getAction()));
            }
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
