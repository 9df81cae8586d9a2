package lorravan.com.componentlibrary.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's own dialogs; the dialog listeners receive it.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
