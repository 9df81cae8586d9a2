package com.welbefen.kit.internal.common;

public class EditAccountChangeItemActivity {}
