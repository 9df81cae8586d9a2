/*
 * Finds the first response in the list whose interface name equals the request code, and returns
 * null when none matches.
 */
package lorravan.com.componentlibrary.client.cms.Manager;

import lorravan.com.componentlibrary.client.cms.connection.YCResponse;

import java.util.List;

public class BaseManager {
    public YCResponse getResponse(String strRequestCode, List<YCResponse> ycResponseList) {
        for (YCResponse ycResponse : ycResponseList) {
            if (ycResponse.getInterfaceName().equals(strRequestCode)) {
                return ycResponse;
            }
        }
        return null;
    }
}
