/*
 * Carries extra request headers and a list of allowed hosts. isUrlInWhiteList checks a URL's host,
 * and optionally its port, against each entry.
 */
package com.welbefen.kit.internal.common.bean;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExtParam implements Serializable {

    HashMap<String, String> headers = new HashMap<String, String>();

    List<String> whiteList = new ArrayList<String>();

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    public void setWhiteList(List<String> whiteList) {
        this.whiteList = whiteList;
    }

    public boolean isUrlInWhiteList(String urlStr) {
        if (this.whiteList == null || this.whiteList.isEmpty()) {
            return true;
        }

        Uri urlUri = Uri.parse(urlStr);
        for (String whiteHost : this.whiteList) {
            if (TextUtils.isEmpty(whiteHost)) {
                continue;
            }
            if (!whiteHost.startsWith("http")) {
                whiteHost = "http://" + whiteHost;
            }
            Uri whiteUri = Uri.parse(whiteHost);
            if (urlUri.getHost() == null) {
                return false;
            }
            if (urlUri.getHost().equals(whiteUri.getHost())) {
                if (whiteUri.getPort() == -1 || urlUri.getPort() == whiteUri.getPort()) {
                    return true;
                }
            }
        }
        return false;
    }
}
