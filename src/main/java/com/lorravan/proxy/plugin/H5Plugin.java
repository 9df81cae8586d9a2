package com.lorravan.proxy.plugin;

/**
 * H5 应用，无对应页面时在插件容器(H5UniversalActivity)里打开：和客户端自带应用一样按应用代码打开
 */
public class H5Plugin extends ClentAppPlugin {
}
