/*
 * Shows a full-width bottom popup asking to confirm a deletion: the caller's listener handles the
 * confirm view, the cancel view dismisses, and a release above the content area dismisses too.
 * setMessage fills the title and both labels after construction.
 */
package lorravan.com.componentlibrary.client.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;

public class DeleteUserPopupWindow extends PopupWindow {

    private TextView but_delete;
    private TextView txt_cancel;
    private TextView txt_title;
    private View mMenuView;

    public DeleteUserPopupWindow(Context context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.ht_frament_pop_delete_user, null);
        //确认
        but_delete = (TextView) mMenuView.findViewById(R.id.but_delete);
        //取消
        txt_cancel = (TextView) mMenuView.findViewById(R.id.txt_cancel);
        txt_title = (TextView) mMenuView.findViewById(R.id.txt_title);
        // Cancel only dismisses; the caller's listener is attached to the confirm view alone, so
        // the popup stays open after confirm unless that listener dismisses it.
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //取消按钮
                dismiss();
            }
        });
        // 设置按钮监听
        but_delete.setOnClickListener(itemsOnClick);
        // 设置弹出窗体的内容
        setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the touch y in mMenuView coordinates with the top of the pop_layout
                // child; a release at y 120 when that top is 300 lies above the content and
                // dismisses.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true keeps the gesture on the root view so its ACTION_UP arrives here.
                return true;
            }
        });

    }

    /**
     * The three strings go to the title, confirm and cancel views in that order.
     */
    public void setMessage(String title, String queren, String clean) {
        txt_title.setText(title);
        but_delete.setText(queren);
        txt_cancel.setText(clean);
    }


}
