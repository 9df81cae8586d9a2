package com.welbefen.kit.internal.core.http;

public class MXTls12SocketFactory {
}
