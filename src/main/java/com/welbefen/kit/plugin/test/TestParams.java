/*
 * Holds the app id and the two parameter strings TestPlugin was started with. The class is
 * Serializable, so it can be put in an Intent or Bundle as one value. Nothing is checked, and each
 * field stays null until its setter runs.
 */
package com.welbefen.kit.plugin.test;

import java.io.Serializable;

/**
 * What TestPlugin received when it was started, handed to ShowParamsActivity.
 */
public class TestParams implements Serializable {

    private String appId;

    private String params;

    private String extParams;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }
}
