package com.welbefen.kit.api.callback;

/**
 * 获取位置提供者
 *
 */
public interface MXLocationProvider {
    /**
     * get location content
     * 
     * @param callback
     *            callback
     * @throws Exception
     *             exception
     */
    void getLocationContent(MXCommonCallBack callback) throws Exception;
}
