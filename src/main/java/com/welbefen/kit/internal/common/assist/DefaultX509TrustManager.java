package com.welbefen.kit.internal.common.assist;

public class DefaultX509TrustManager {}
