/*
 * Carries new refresh and access tokens plus a list of per-entry results. Each H5RefreshResult
 * keeps success as a String, not a boolean.
 */
package lorravan.com.componentlibrary.entity;

import java.util.List;

public class H5RefreshTokenResult {

    public String refreshToken;
    public String accessToken;
    public List<H5RefreshResult> refreshResult;

    public static class H5RefreshResult {
        public String success;
        public String msg;
        public String cisCode;
    }
}
