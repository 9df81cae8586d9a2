package com.welbefen.kit.internal.common.assist;

public class AnimateFirstDisplayListener {}
