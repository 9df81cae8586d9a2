/*
 * Test plugin that runs the base start and then opens ShowParamsActivity showing the app id and
 * the two parameter strings it was launched with.
 */
package com.welbefen.kit.plugin.test;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;

public class TestPlugin extends MXPlugin {
    /**
     * Intent extra key under which the parameters travel; ShowParamsActivity reads the same key.
     */
    public static String TEST_PARAMS = "test_params";
    @Override
    public void start(Context context, MXAppInfo appInfo, String params, String extParams) {
        super.start(context, appInfo, params, extParams);

        TestParams testParams = new TestParams();
        testParams.setParams(params);
        testParams.setAppId(appInfo.getAppID());
        testParams.setExtParams(extParams);

        Intent intent = new Intent(context,ShowParamsActivity.class);
        intent.putExtra(TEST_PARAMS,testParams);
        context.startActivity(intent);
    }
}
