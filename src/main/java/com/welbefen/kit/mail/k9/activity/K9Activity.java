package com.welbefen.kit.mail.k9.activity;

import android.graphics.drawable.ColorDrawable;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;

/**
 * Base of the mail screens. They run with the platform action bar; most hide it and show their
 * own title bar.
 */
public class K9Activity extends BaseActivity {

    /**
     * Gives the action bar the kit's title bar colour.
     */
    protected void initActionBar() {
        if (getActionBar() != null) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mx_title_bar_color)));
        }
    }
}
