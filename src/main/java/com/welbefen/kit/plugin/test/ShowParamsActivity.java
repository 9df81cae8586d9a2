/*
 * Displays the app id, params and extra params that TestPlugin passes in as a serialized
 * TestParams extra.
 */
package com.welbefen.kit.plugin.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welbefen.kit.R;

public class ShowParamsActivity extends Activity {

    private TextView appid;
    private TextView params;
    private TextView extParams;
    private TestParams testParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_testparams);
        // Must run before initView, which reads testParams to fill the three text views.
        handleIntentData();
        initView();
    }

    private void initView() {

        appid = (TextView)this.findViewById(R.id.tv_appid);
        params = (TextView)this.findViewById(R.id.tv_params);
        extParams = (TextView)this.findViewById(R.id.tv_extparams);


        appid.setText(testParams.getAppId());
        params.setText(testParams.getParams());
        extParams.setText(testParams.getExtParams());
    }

    private void handleIntentData() {
        // The key is shared with TestPlugin; if the extra is absent, testParams is null.
        testParams = (TestParams)getIntent().getSerializableExtra(TestPlugin.TEST_PARAMS);
    }
}
