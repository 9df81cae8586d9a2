/*
 * Shows an AlertDialog whose content is a loading layout with one text view. The text starts as
 * the loading string resource, and callers can change it before or after the dialog is created.
 */
package lorravan.com.componentlibrary.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;

public class LoadingDialog  extends AlertDialog {
    private TextView tips_loading_msg;
    private String message = null;
    private int layoutResId = R.layout.view_tips_loading;

    public LoadingDialog(Context context) {
        super(context);
        message = context.getResources().getString(R.string.loading);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        tips_loading_msg = (TextView) findViewById(R.id.tips_loading_msg);
        tips_loading_msg.setText(message);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
    }

    /**
     * 修改数据
     * @param value
     */
    public void setValue(String value){
        // Before onCreate runs the view is still null, so the text is only stored in message and
        // is applied once onCreate finds the view.
        if(tips_loading_msg!=null){
            tips_loading_msg.setText(value);
        }
        this.message = value;
    }
}
