package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXAppInfo;

import java.util.List;

/**
 * Receives the apps of the app center.
 */
public interface AppInfoCallback extends MXApiCallback {

    void onResult(List<MXAppInfo> list);
}
