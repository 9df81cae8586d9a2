package com.welbefen.kit.internal.circle;

import android.view.View;

import com.welbefen.kit.internal.common.bean.WBPersonPO;

import java.util.List;

/**
 * Told by the new-message bottom bar of an attached file's view and of the people picked.
 */
public interface NewMessageBottomBarListener {

    void onSelectedFile(View attachedView);

    void onSelectedContact(List<WBPersonPO> selectedContact);
}
