package com.welbefen.kit.internal.core.proxy;

public class WebViewProxy {
}
