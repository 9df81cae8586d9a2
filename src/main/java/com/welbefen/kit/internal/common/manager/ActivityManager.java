package com.welbefen.kit.internal.common.manager;

public class ActivityManager {}
