/*
 * Reuses the news screen against the learning corner endpoint, taking the group, plugin mode and
 * title from the intent extras mx_data, plugin and title_name.
 */
package com.welbefen.kit.ui.news.activity;

public class MXTabNewsActivity extends MXNewsActivity {

    private String requestUrl = "/api/v2/learning/corner";

    @Override
    public String getNewsRequestUrl() {

        return requestUrl;
    }

    @Override
    public String getgroupParams() {

       return  getIntent().getStringExtra("mx_data");
    }

    @Override
    public boolean isPlugin() {
        return getIntent().getBooleanExtra("plugin",false);
    }

    @Override
    public String getTitleName() {

        return getIntent().getStringExtra("title_name");
    }
}
