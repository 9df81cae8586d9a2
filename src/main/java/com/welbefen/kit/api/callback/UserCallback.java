package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXUser;

import java.util.List;

/**
 * Receives one picked or looked-up user, or the users of a multiple pick.
 */
public interface UserCallback extends MXApiCallback {

    void onResult(MXUser user);

    void onResult(List<MXUser> users);
}
