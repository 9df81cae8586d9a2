package com.lorravan.proxy.plugin;

/**
 * 功能类应用：和客户端自带应用一样按应用代码打开
 */
public class FunctionPlugin extends ClentAppPlugin {
}
