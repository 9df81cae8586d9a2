/*
 * Uses ClentAppPlugin's opening path but always maps the app to ApplicationAllEnum.WEB, whatever
 * its app code.
 */
package com.lorravan.proxy.plugin;

import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;

/**
 * 网页应用：在 InitWebView 里打开应用版本的地址
 */
public class WebPlugin extends ClentAppPlugin {

    @Override
    protected ApplicationAllEnum getApplicationEnum(AppInfo appInfo) {
        return ApplicationAllEnum.WEB;
    }
}
