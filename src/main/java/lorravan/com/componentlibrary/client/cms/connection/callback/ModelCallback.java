/*
 * Callback for a split batched response: successful entries arrive through handleResponse and
 * failed ones through handleErrorResponse, each as a list of YCResponse.
 */
package lorravan.com.componentlibrary.client.cms.connection.callback;

import lorravan.com.componentlibrary.client.cms.connection.YCResponse;

import java.util.List;

/**
 * 批量请求拆开后的成功和失败返回
 */
public interface ModelCallback {

    void handleResponse(List<YCResponse> responses);

    void handleErrorResponse(List<YCResponse> responses);
}
