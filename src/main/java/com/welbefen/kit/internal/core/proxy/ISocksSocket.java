package com.welbefen.kit.internal.core.proxy;

public interface ISocksSocket {
}
