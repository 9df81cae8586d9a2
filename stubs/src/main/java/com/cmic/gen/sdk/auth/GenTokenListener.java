/*
 * Plain stand-in for the carrier authentication SDK (com.cmic.gen.sdk): receives the result of a
 * request with the request code that the caller gave.
 */
package com.cmic.gen.sdk.auth;

import org.json.JSONObject;

public interface GenTokenListener {
    void onGetTokenComplete(int requestCode, JSONObject result);
}
