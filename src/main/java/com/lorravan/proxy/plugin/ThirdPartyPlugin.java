package com.lorravan.proxy.plugin;

/**
 * 第三方应用：和原生应用一样启动已安装的安卓包
 */
public class ThirdPartyPlugin extends NativePlugin {
}
