/*
 * Shows a platform AlertDialog with one button that the user cannot cancel. The shorter overloads
 * fill in a null listener and the button text "确定" and then call the full version.
 */
package lorravan.com.componentlibrary.recordVideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogFractory {
   

    public static void showSingleButtonDialog(Context context, String content) {
        showSingleButtonDialog(context, content, null);
    }

    public static void showSingleButtonDialog(Context context, String content, final View.OnClickListener onClickListener) {
        showSingleButtonDialog(context, content, "确定", onClickListener);
    }

    public static void showSingleButtonDialog(Context context, String content, String buttonText, final View.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        // Joining with "" turns a null content into the text "null" instead of passing null on.
        builder.setMessage("" + content);
        builder.setPositiveButton("" + buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is given null instead of a View, so it must not use its argument;
                // the dialog closes on its own after the click.
                if (onClickListener != null)
                    onClickListener.onClick(null);
            }
        });
        builder.show();

    }
   
}
