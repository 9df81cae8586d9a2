package com.welbefen.kit.internal.common.util;

public class WBSysUtils {}
