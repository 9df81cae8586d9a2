package com.lorravan.proxy.plugin;

/**
 * 定制开发的应用：和客户端自带应用一样按应用代码打开
 */
public class CustomDevelopmentPlugin extends ClentAppPlugin {
}
