package com.welbefen.kit.internal.core.http;

public class KeyStoreUtils {
}
