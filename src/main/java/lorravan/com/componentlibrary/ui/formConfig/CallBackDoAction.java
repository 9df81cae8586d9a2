/*
 * Declares one callback that receives an AuthorInfo list together with a TextView, so an
 * implementer can act on both.
 */
package lorravan.com.componentlibrary.ui.formConfig;

import android.widget.TextView;

import lorravan.com.componentlibrary.entity.AuthorInfo;

import java.util.ArrayList;

/**
 * desc：有查阅人情况下回调
 */
public interface CallBackDoAction {
    void callHandle_doAction_hasAuthor(ArrayList<AuthorInfo> listAuthorInfo, TextView tv_doaction_confirm);
}
