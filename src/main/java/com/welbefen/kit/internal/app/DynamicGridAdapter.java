package com.welbefen.kit.internal.app;

public class DynamicGridAdapter {
}
