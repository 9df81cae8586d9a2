package com.lorravan.proxy.plugin;

/**
 * 应用分类：和客户端自带应用一样按应用代码打开
 */
public class ApplicationClassify extends ClentAppPlugin {
}
