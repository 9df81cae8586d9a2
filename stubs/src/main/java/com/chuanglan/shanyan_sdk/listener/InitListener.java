/*
 * Plain stand-in for the carrier one-key sign-in SDK (com.chuanglan.shanyan_sdk): the listener that
 * receives a code and a result text.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
